/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

/** A value read lazily from a map under one key. */
public class DynamicFromMap implements Dynamic {
  private ReadableMap mMap;
  private String mName;

  private DynamicFromMap(ReadableMap map, String name) {
    mMap = map;
    mName = name;
  }

  public static DynamicFromMap create(ReadableMap map, String name) {
    return new DynamicFromMap(map, name);
  }

  @Override public boolean isNull() { return mMap == null || mMap.isNull(mName); }
  @Override public ReadableType getType() { return mMap.getType(mName); }
  @Override public boolean asBoolean() { return mMap.getBoolean(mName); }
  @Override public double asDouble() { return mMap.getDouble(mName); }
  @Override public int asInt() { return mMap.getInt(mName); }
  @Override public String asString() { return mMap.getString(mName); }
  @Override public ReadableMap asMap() { return mMap.getMap(mName); }
  @Override public ReadableArray asArray() { return mMap.getArray(mName); }
  @Override public void recycle() { mMap = null; mName = null; }
}
