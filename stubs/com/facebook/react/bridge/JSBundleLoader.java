/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

/** Names the bundle a host would load; nothing is executed without a JS engine. */
public abstract class JSBundleLoader {
  public static JSBundleLoader createFileLoader(final String fileName) {
    return createFileLoader(fileName, fileName, false);
  }

  public static JSBundleLoader createFileLoader(
      final String fileName, final String assetUrl, final boolean loadSynchronously) {
    return new JSBundleLoader() {
      @Override
      public String loadScript() {
        return assetUrl;
      }
    };
  }

  /** Returns the source URL of the bundle. */
  public abstract String loadScript();
}
