/*
 * Declares two share entry points that JavaScript can call on the "Share" native module. Each
 * takes a JS object of parameters and replies asynchronously through a callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeShareSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Share";

  public NativeShareSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The result reaches JavaScript only when the subclass invokes the callback.
   */
  @ReactMethod
  public abstract void customShare(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void oneShare(ReadableMap params, Callback callback);
}
