/*
 * Declares the "WorkletsModule" native module contract, with one blocking call that takes a name
 * and returns a boolean.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeWorkletsModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "WorkletsModule";

  public NativeWorkletsModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocking, so JavaScript gets the boolean in the same call, before its next statement runs.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean installTurboModule(String name);
}
