/*
 * Declares the CountryCode native module contract, whose one method takes a countryData map and
 * answers through a Callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCountryCodeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CountryCode";

  public NativeCountryCodeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Asynchronous; the subclass reports the selected code through the callback, which may be
   * invoked at most once per call.
   */
  @ReactMethod
  public abstract void selectCountryCode(ReadableMap countryData, Callback callback);
}
