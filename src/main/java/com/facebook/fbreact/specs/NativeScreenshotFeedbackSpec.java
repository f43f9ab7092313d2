/*
 * Declares the single call JavaScript can make on the "ScreenshotFeedback" native module, leaving
 * its behaviour to a concrete subclass.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeScreenshotFeedbackSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ScreenshotFeedback";

  public NativeScreenshotFeedbackSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Asynchronous bridge call: the options arrive as a JS object mapped to a ReadableMap, and any
   * outcome goes back through the callback.
   */
  @ReactMethod
  public abstract void disableScreenshotFeedback(ReadableMap config, Callback callback);
}
