/*
 * Declares the "RNSVGSvgViewModule" native module contract, with one call taking a numeric tag,
 * options and a callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeSvgViewModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNSVGSvgViewModule";

  public NativeSvgViewModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * All three arguments are nullable, so a subclass must cope with JavaScript passing null. The
   * tag arrives as a boxed Double because JS numbers are doubles.
   */
  @ReactMethod
  public abstract void toDataURL(@Nullable Double tag, @Nullable ReadableMap options, @Nullable Callback callback);
}
