/*
 * Declares the BirthdayPicker native module contract. Both methods take a params map and report
 * the chosen value through a Callback, and the subclass implements them.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeBirthdayPickerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "BirthdayPicker";

  public NativeBirthdayPickerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Asynchronous from JS; React Native permits the callback to be invoked at most once, so each
   * call yields at most one result.
   */
  @ReactMethod
  public abstract void selectDate(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void selectDateAll(ReadableMap params, Callback callback);
}
