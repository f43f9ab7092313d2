/*
 * Declares the "TripTime" native module contract, with one blocking call that maps a string key to
 * a number.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeTripTimeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "TripTime";

  public NativeTripTimeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Returns a double because JavaScript numbers are doubles. The call blocks the JS thread until
   * it returns.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getTimeStampSync(String key);
}
