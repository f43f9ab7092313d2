/*
 * Declares the abstract native module that JavaScript reaches under the name held in NAME. A
 * concrete subclass supplies open and dismiss. Neither method returns a value, so results and
 * errors reach JavaScript only by settling the Promise passed in.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeModuleMaterialDatePickerSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this key, so changing it changes the name JavaScript has to use.
   */
  public static final String NAME = "RNCMaterialDatePicker";

  public NativeModuleMaterialDatePickerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void open(ReadableMap params, Promise promise);

  @ReactMethod
  public abstract void dismiss(Promise promise);
}
