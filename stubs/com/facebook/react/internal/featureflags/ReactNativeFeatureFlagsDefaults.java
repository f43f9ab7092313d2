/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.internal.featureflags;

public class ReactNativeFeatureFlagsDefaults implements ReactNativeFeatureFlagsProvider {
  @Override public boolean enableBridgelessArchitecture() { return false; }
  @Override public boolean enableFabricRenderer() { return false; }
  @Override public boolean useTurboModules() { return false; }
  @Override public boolean useFabricInterop() { return false; }
  @Override public boolean useTurboModuleInterop() { return false; }
  @Override public boolean enableEventEmitterRetentionDuringGesturesOnAndroid() { return false; }
}
