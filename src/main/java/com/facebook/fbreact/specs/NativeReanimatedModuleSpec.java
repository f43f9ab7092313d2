/*
 * Declares the abstract native module, named by NAME, with one blocking method,
 * installTurboModule. It returns a boolean straight to the JavaScript caller.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeReanimatedModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ReanimatedModule";

  public NativeReanimatedModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * The JavaScript thread is held until this boolean is returned.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean installTurboModule();
}
