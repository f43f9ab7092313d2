/*
 * Declares the abstract native module that JavaScript reaches under the name held in NAME. A
 * subclass implements open and dismiss. Both are asynchronous bridge methods that return void and
 * report back solely through the Promise argument.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeModuleMaterialTimePickerSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * This is the registration name returned by getName, and JavaScript looks the module up by this
   * exact string.
   */
  public static final String NAME = "RNCMaterialTimePicker";

  public NativeModuleMaterialTimePickerSpec(ReactApplicationContext reactContext) {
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
