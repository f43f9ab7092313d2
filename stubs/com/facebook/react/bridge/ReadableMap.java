/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface ReadableMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  long getLong(String name);

  String getString(String name);

  ReadableArray getArray(String name);

  ReadableMap getMap(String name);

  Dynamic getDynamic(String name);

  ReadableType getType(String name);

  Iterator<Map.Entry<String, Object>> getEntryIterator();

  ReadableMapKeySetIterator keySetIterator();

  HashMap<String, Object> toHashMap();
}
