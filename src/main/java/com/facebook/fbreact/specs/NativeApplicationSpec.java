/*
 * Declares the Application native module contract, which offers application data both
 * asynchronously and synchronously. A concrete subclass implements all three methods and registers
 * under getName.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeApplicationSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Application";

  public NativeApplicationSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocking call: JS waits on it and gets the map back directly instead of through a callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getConstantsV2();

  @ReactMethod
  public abstract void getApplicationInfo(Callback callback);

  /**
   * Sync twin of getApplicationInfo; it returns the map in place of invoking a callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getApplicationInfoSync();
}
