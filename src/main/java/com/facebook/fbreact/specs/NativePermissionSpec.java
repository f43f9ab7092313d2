/*
 * Declares the abstract native module, named by NAME, for checking permissions, requesting them
 * and opening the system settings. All three methods are asynchronous and return void. Each one
 * reports back only through its Callback, so JavaScript has to wait for that callback to learn any
 * outcome.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativePermissionSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Permission";

  public NativePermissionSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * The permissions to check arrive as a map, and the answer goes to callback.
   */
  @ReactMethod
  public abstract void checkPermissions(ReadableMap permissions, Callback callback);

  @ReactMethod
  public abstract void requestPermissions(ReadableMap requests, Callback callback);

  @ReactMethod
  public abstract void gotoSystemSetting(Callback callback);
}
