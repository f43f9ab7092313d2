/*
 * Declares the CitySelector native module contract. Both methods take a params map and report the
 * selection through a Callback, and a concrete subclass implements them.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCitySelectorSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CitySelector";

  public NativeCitySelectorSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Asynchronous; the result arrives only through the callback, which React Native allows to be
   * invoked at most once.
   */
  @ReactMethod
  public abstract void openCitySelector(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void openCitySelectorSimpleFloat(ReadableMap params, Callback callback);
}
