/*
 * Declares the AlertDialog native module contract. A concrete subclass implements all five
 * methods, and each one takes a ReadableMap of input plus a Callback for the outcome, so all five
 * calls are asynchronous from JS. Four of the methods are location-permission checks that share
 * this same shape and differ only in what the subclass checks.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeAlertDialogSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "AlertDialog";

  public NativeAlertDialogSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Whether the dialog appears at all is left to the implementation; JS learns the outcome only
   * through the callback.
   */
  @ReactMethod
  public abstract void showSwitchCityDialogIfNeeded(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void checkLocationPermission(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void checkLocationPermissionTimeRestrict(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void checkLocationPermissionIsAccuracy(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void checkLocationAccuracy(ReadableMap data, Callback callback);
}
