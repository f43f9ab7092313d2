/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.internal.featureflags;

public class ReactNativeNewArchitectureFeatureFlagsDefaults extends ReactNativeFeatureFlagsDefaults {
  @Override public boolean enableBridgelessArchitecture() { return true; }
  @Override public boolean enableFabricRenderer() { return true; }
  @Override public boolean useTurboModules() { return true; }
  @Override public boolean useTurboModuleInterop() { return true; }
}
