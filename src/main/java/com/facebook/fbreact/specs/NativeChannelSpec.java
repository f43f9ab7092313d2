/*
 * Declares the Channel native module, whose single blocking method returns a WritableMap directly
 * to JS.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeChannelSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Channel";

  public NativeChannelSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocking-synchronous, so JS receives the map as the call's return value without a callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getConstantsV2();
}
