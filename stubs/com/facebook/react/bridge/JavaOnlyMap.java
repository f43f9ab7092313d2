/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map held as a plain LinkedHashMap; numbers are kept as Double, as JS numbers are. */
public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> mBackingMap = new LinkedHashMap<>();

  public JavaOnlyMap() {}

  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    // With an odd count, the last key is silently dropped, for example of("a", 1, "b") gives
    // {a=1.0}. React Native's JavaOnlyMap throws when keys and values do not pair up. Values are
    // also wrapped here, turning numbers into Double, which React Native does not do.
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      map.mBackingMap.put((String) keysAndValues[i], wrap(keysAndValues[i + 1]));
    }
    return map;
  }

  public static JavaOnlyMap from(Map<String, ?> map) {
    JavaOnlyMap result = new JavaOnlyMap();
    if (map != null) {
      for (Map.Entry<String, ?> entry : map.entrySet()) {
        result.mBackingMap.put(entry.getKey(), wrap(entry.getValue()));
      }
    }
    return result;
  }

  /** Java values as the bridge holds them: numbers as Double, maps and lists as readable ones. */
  @SuppressWarnings("unchecked")
  static Object wrap(Object value) {
    if (value instanceof Number && !(value instanceof Double)) return ((Number) value).doubleValue();
    if (value instanceof Map) return from((Map<String, ?>) value);
    if (value instanceof List) return JavaOnlyArray.from((List<?>) value);
    if (value instanceof Object[]) return JavaOnlyArray.of((Object[]) value);
    return value;
  }

  static Object unwrap(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    if (value instanceof ReadableArray) return ReadableType.Array;
    throw new IllegalArgumentException("Invalid value " + value + " for bridge");
  }

  @Override public boolean hasKey(String name) { return mBackingMap.containsKey(name); }
  @Override public boolean isNull(String name) { return mBackingMap.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) mBackingMap.get(name); }
  @Override public double getDouble(String name) { return ((Number) mBackingMap.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) mBackingMap.get(name)).intValue(); }
  @Override public long getLong(String name) { return ((Number) mBackingMap.get(name)).longValue(); }
  @Override public String getString(String name) { return (String) mBackingMap.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) mBackingMap.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) mBackingMap.get(name); }
  @Override public Dynamic getDynamic(String name) { return DynamicFromMap.create(this, name); }
  @Override public ReadableType getType(String name) { return typeOf(mBackingMap.get(name)); }

  @Override
  public Iterator<Map.Entry<String, Object>> getEntryIterator() {
    return mBackingMap.entrySet().iterator();
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = new ArrayList<>(mBackingMap.keySet()).iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
      result.put(entry.getKey(), unwrap(entry.getValue()));
    }
    return result;
  }

  void putValue(String key, Object value) { mBackingMap.put(key, value); }

  @Override public void putNull(String key) { mBackingMap.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { mBackingMap.put(key, value); }
  @Override public void putDouble(String key, double value) { mBackingMap.put(key, value); }
  @Override public void putInt(String key, int value) { mBackingMap.put(key, (double) value); }
  @Override public void putLong(String key, long value) { mBackingMap.put(key, (double) value); }
  @Override public void putString(String key, String value) { mBackingMap.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { mBackingMap.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { mBackingMap.put(key, value); }

  @Override
  public void merge(ReadableMap source) {
    Iterator<Map.Entry<String, Object>> it = source.getEntryIterator();
    while (it.hasNext()) {
      Map.Entry<String, Object> entry = it.next();
      mBackingMap.put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public WritableMap copy() {
    JavaOnlyMap copy = new JavaOnlyMap();
    copy.merge(this);
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JavaOnlyMap && mBackingMap.equals(((JavaOnlyMap) o).mBackingMap);
  }

  @Override
  public int hashCode() {
    return mBackingMap.hashCode();
  }

  @Override
  public String toString() {
    return mBackingMap.toString();
  }
}
