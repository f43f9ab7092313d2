/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.runtime;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.fabric.ReactNativeConfig;

import java.util.List;

public interface ReactHostDelegate {
  String getJsMainModulePath();

  BindingsInstaller getBindingsInstaller();

  List<ReactPackage> getReactPackages();

  JSBundleLoader getJsBundleLoader();

  JSRuntimeFactory getJsRuntimeFactory();

  ReactPackageTurboModuleManagerDelegate.Builder getTurboModuleManagerDelegateBuilder();

  void handleInstanceException(Exception error);

  ReactNativeConfig getReactNativeConfig();
}
