/*
 * Declares what JavaScript may call on the "Screen" native module, while a concrete subclass
 * supplies the brightness work. Reads come both as a blocking call that returns the number and as
 * a callback-based call.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeScreenSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Screen";

  public NativeScreenSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void resetScreenBrightness();

  @ReactMethod
  public abstract void setScreenBrightness(double brightness, Callback callback);

  /**
   * Runs on the JS thread and hands its result straight back, so a slow implementation stalls
   * JavaScript until it returns.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getScreenBrightnessSync();

  @ReactMethod
  public abstract void getScreenBrightness(Callback callback);

  @ReactMethod
  public abstract void adjustScreenBrightnessForQRCode();
}
