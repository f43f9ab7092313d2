/*
 * Declares the CitySelectorV2 native module, which has one callback-based method, and a concrete
 * subclass supplies it.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCitySelectorV2Spec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Differs from the CitySelector module name, so both modules can be registered side by side
   * without a name clash.
   */
  public static final String NAME = "CitySelectorV2";

  public NativeCitySelectorV2Spec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void openCitySelector(ReadableMap options, Callback callback);
}
