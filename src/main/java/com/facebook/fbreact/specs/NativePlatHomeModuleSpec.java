/*
 * Declares the abstract native module, named by NAME, with one blocking method, getContextInfo.
 * That method returns a map straight to JavaScript, so the JavaScript thread waits until the
 * implementation returns.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativePlatHomeModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * This is the module name returned by getName.
   */
  public static final String NAME = "PlatHomeModule";

  public NativePlatHomeModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getContextInfo();
}
