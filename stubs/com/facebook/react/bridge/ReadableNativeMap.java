/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

/** Without the native bridge it holds its values as the plain collection it extends. */
public class ReadableNativeMap extends JavaOnlyMap {
  public ReadableNativeMap() {}

  /** The map as JSON text, as the native map gives it (modules parse it so). */
  @Override
  public String toString() {
    return new org.json.JSONObject(toHashMap()).toString();
  }
}
