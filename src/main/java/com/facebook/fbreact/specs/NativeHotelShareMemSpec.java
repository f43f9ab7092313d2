/*
 * Offers JavaScript, under NAME, one key lookup in two forms: a blocking call that returns the
 * String and an asynchronous one that answers through callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeHotelShareMemSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "HotelShareMem";

  public NativeHotelShareMemSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocks the JS thread until the value is returned.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getShareMemDataSync(String key);

  @ReactMethod
  public abstract void getShareMemData(String key, Callback callback);
}
