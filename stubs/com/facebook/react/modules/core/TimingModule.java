/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.modules.core;


public class TimingModule extends com.facebook.react.bridge.BaseJavaModule {
  public static final String NAME = "Timing";

  @Override
  public String getName() {
    return NAME;
  }
}
