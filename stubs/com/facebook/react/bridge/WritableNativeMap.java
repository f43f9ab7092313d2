/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

/** Without the native bridge it holds its values as the plain collection it extends. */
public class WritableNativeMap extends ReadableNativeMap {
  public WritableNativeMap() {}
}
