/*
 * Declares the "VR" native module contract, with a single asynchronous call taking a parameter map
 * and a callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeVRSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "VR";

  public NativeVRSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The bridge dispatches this asynchronously, so JavaScript learns the outcome only if the
   * subclass invokes the callback.
   */
  @ReactMethod
  public abstract void showVRBrower(ReadableMap params, Callback callback);
}
