/*
 * Declares the abstract native module that JavaScript reaches under the name held in NAME.
 * Subclasses implement open, which receives a parameter map, and dismiss. Each hands its result to
 * JavaScript through the Promise argument, since both return void.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeModuleTimePickerSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value, and the bridge registers the module under it.
   */
  public static final String NAME = "RNCTimePicker";

  public NativeModuleTimePickerSpec(ReactApplicationContext reactContext) {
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
