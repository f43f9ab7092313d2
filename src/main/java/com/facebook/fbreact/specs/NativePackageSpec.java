/*
 * Declares the abstract native module, named by NAME, that looks up data for a package name.
 * JavaScript can take the result in one of two ways. getPackageInfo runs asynchronously and passes
 * its result to onSuccess. getPackageInfoSync blocks the JavaScript thread and returns the map
 * directly.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativePackageSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Package";

  public NativePackageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getPackageInfo(String packageName, Callback onSuccess);

  /**
   * Being a blocking synchronous method, it holds the JavaScript thread until the implementation
   * returns the map, so slow work here stalls JavaScript.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getPackageInfoSync(String packageName);
}
