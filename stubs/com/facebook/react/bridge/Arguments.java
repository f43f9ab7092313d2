/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableMap makeNativeMap(Map<String, Object> objects) {
    WritableNativeMap map = new WritableNativeMap();
    map.merge(JavaOnlyMap.from(objects));
    return map;
  }

  public static WritableArray fromList(List<?> list) {
    WritableNativeArray array = new WritableNativeArray();
    // Values of any other type, such as a Bundle, are silently skipped here. React Native's
    // fromList turns a Bundle into a map and throws on an unknown type.
    for (Object value : list) {
      Object wrapped = JavaOnlyMap.wrap(value);
      if (wrapped == null) array.pushNull();
      else if (wrapped instanceof Boolean) array.pushBoolean((Boolean) wrapped);
      else if (wrapped instanceof Double) array.pushDouble((Double) wrapped);
      else if (wrapped instanceof String) array.pushString((String) wrapped);
      else if (wrapped instanceof ReadableMap) array.pushMap((ReadableMap) wrapped);
      else if (wrapped instanceof ReadableArray) array.pushArray((ReadableArray) wrapped);
    }
    return array;
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableNativeMap map = new WritableNativeMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof Bundle) map.putMap(key, fromBundle((Bundle) value));
      else map.putValue(key, JavaOnlyMap.wrap(value));
    }
    return map;
  }
}
