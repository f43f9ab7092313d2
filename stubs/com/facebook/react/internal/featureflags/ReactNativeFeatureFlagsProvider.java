/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.internal.featureflags;

public interface ReactNativeFeatureFlagsProvider {
  boolean enableBridgelessArchitecture();

  boolean enableFabricRenderer();

  boolean useTurboModules();

  boolean useFabricInterop();

  boolean useTurboModuleInterop();

  boolean enableEventEmitterRetentionDuringGesturesOnAndroid();
}
