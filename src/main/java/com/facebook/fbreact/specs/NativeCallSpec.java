/*
 * Declares the Call native module contract. Both methods take a phoneData map, return nothing to
 * JS and are implemented by a concrete subclass.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCallSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Call";

  public NativeCallSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Fire-and-forget: there is no callback, so failures are not reported back to JS.
   */
  @ReactMethod
  public abstract void makeCall(ReadableMap phoneData);

  @ReactMethod
  public abstract void consultWidget(ReadableMap phoneData);
}
