/*
 * Declares the abstract native module that JavaScript reaches under the name held in NAME. A
 * concrete subclass must supply open and dismiss. Both return void, so their outcome reaches the
 * caller only through the Promise argument, which lets JavaScript await them.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeModuleDatePickerSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this string. JavaScript must look the module up by exactly this name.
   */
  public static final String NAME = "RNCDatePicker";

  public NativeModuleDatePickerSpec(ReactApplicationContext reactContext) {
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
