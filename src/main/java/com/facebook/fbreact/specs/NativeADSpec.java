/*
 * Declares the JS contract of the Ad native module. A concrete subclass implements every method,
 * and each one receives its arguments as a ReadableMap. Four of the methods report back through a
 * Callback; adMonitor returns nothing to JS.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeADSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Ad";

  public NativeADSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Fire-and-forget: there is no callback, so JS cannot learn whether the data was handled.
   */
  @ReactMethod
  public abstract void adMonitor(ReadableMap data);

  @ReactMethod
  public abstract void adJumpScheme(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void getAdDeviceInfo(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void getPluginName(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void adDownLoad(ReadableMap data, Callback callback);
}
