/*
 * Declares the "TripHome" native module contract, exposing one blocking read that returns a map to
 * JavaScript.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeTripHomeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "TripHome";

  public NativeTripHomeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Runs on the JS thread, and its WritableMap becomes a plain JS object returned directly, so a
   * slow implementation stalls JavaScript.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getHomeCityInfo();
}
