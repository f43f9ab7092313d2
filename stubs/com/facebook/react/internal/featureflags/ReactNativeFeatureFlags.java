/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.internal.featureflags;

/** The flags in force; a provider may override them once, before any is read. */
public class ReactNativeFeatureFlags {
  private static ReactNativeFeatureFlagsProvider sProvider = new ReactNativeFeatureFlagsDefaults();
  private static boolean sOverridden;

  public static synchronized void override(ReactNativeFeatureFlagsProvider provider) {
    if (sOverridden) throw new IllegalStateException("Feature flags cannot be overridden more than once");
    sProvider = provider;
    sOverridden = true;
  }

  public static synchronized void dangerouslyReset() {
    sProvider = new ReactNativeFeatureFlagsDefaults();
    sOverridden = false;
  }

  public static boolean enableBridgelessArchitecture() { return sProvider.enableBridgelessArchitecture(); }
  public static boolean enableFabricRenderer() { return sProvider.enableFabricRenderer(); }
  public static boolean useTurboModules() { return sProvider.useTurboModules(); }
  public static boolean useFabricInterop() { return sProvider.useFabricInterop(); }
  public static boolean useTurboModuleInterop() { return sProvider.useTurboModuleInterop(); }
  public static boolean enableEventEmitterRetentionDuringGesturesOnAndroid() { return sProvider.enableEventEmitterRetentionDuringGesturesOnAndroid(); }
}
