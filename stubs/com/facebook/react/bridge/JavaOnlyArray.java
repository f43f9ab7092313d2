/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array held as a plain ArrayList; numbers are kept as Double, as JS numbers are. */
public class JavaOnlyArray implements WritableArray {
  private final List<Object> mBackingList = new ArrayList<>();

  public JavaOnlyArray() {}

  /**
   * Each value is wrapped by JavaOnlyMap.wrap, so an Integer becomes a Double and a List becomes a
   * bridge array. React Native's JavaOnlyArray.of and from keep the values as given.
   */
  public static JavaOnlyArray of(Object... values) {
    JavaOnlyArray array = new JavaOnlyArray();
    for (Object value : values) array.mBackingList.add(JavaOnlyMap.wrap(value));
    return array;
  }

  public static JavaOnlyArray from(List<?> list) {
    JavaOnlyArray array = new JavaOnlyArray();
    if (list != null) for (Object value : list) array.mBackingList.add(JavaOnlyMap.wrap(value));
    return array;
  }

  @Override public int size() { return mBackingList.size(); }
  @Override public boolean isNull(int index) { return mBackingList.get(index) == null; }
  @Override public boolean getBoolean(int index) { return (Boolean) mBackingList.get(index); }
  @Override public double getDouble(int index) { return ((Number) mBackingList.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) mBackingList.get(index)).intValue(); }
  @Override public long getLong(int index) { return ((Number) mBackingList.get(index)).longValue(); }
  @Override public String getString(int index) { return (String) mBackingList.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) mBackingList.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) mBackingList.get(index); }
  @Override public ReadableType getType(int index) { return JavaOnlyMap.typeOf(mBackingList.get(index)); }

  @Override
  public Dynamic getDynamic(int index) {
    // The value is copied into a one-entry map, so the Dynamic is a snapshot that does not see
    // later changes to this array. React Native's Dynamic reads from the array itself.
    JavaOnlyMap holder = new JavaOnlyMap();
    holder.putValue("v", mBackingList.get(index));
    return DynamicFromMap.create(holder, "v");
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : mBackingList) result.add(JavaOnlyMap.unwrap(value));
    return result;
  }

  @Override public void pushNull() { mBackingList.add(null); }
  @Override public void pushBoolean(boolean value) { mBackingList.add(value); }
  @Override public void pushDouble(double value) { mBackingList.add(value); }
  @Override public void pushInt(int value) { mBackingList.add((double) value); }
  @Override public void pushLong(long value) { mBackingList.add((double) value); }
  @Override public void pushString(String value) { mBackingList.add(value); }
  @Override public void pushArray(ReadableArray array) { mBackingList.add(array); }
  @Override public void pushMap(ReadableMap map) { mBackingList.add(map); }

  @Override
  public boolean equals(Object o) {
    return o instanceof JavaOnlyArray && mBackingList.equals(((JavaOnlyArray) o).mBackingList);
  }

  @Override
  public int hashCode() {
    return mBackingList.hashCode();
  }

  @Override
  public String toString() {
    return mBackingList.toString();
  }
}
