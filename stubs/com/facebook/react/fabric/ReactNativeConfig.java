/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.fabric;

public interface ReactNativeConfig {
  ReactNativeConfig DEFAULT_CONFIG = new ReactNativeConfig() {
    @Override public boolean getBool(String param) { return false; }
    @Override public long getInt64(String param) { return 0; }
    @Override public String getString(String param) { return ""; }
    @Override public double getDouble(String param) { return 0; }
  };

  boolean getBool(String param);

  long getInt64(String param);

  String getString(String param);

  double getDouble(String param);
}
