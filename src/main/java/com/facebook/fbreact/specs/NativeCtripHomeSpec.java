/*
 * Declares the CtripHome native module contract. Both methods are blocking-synchronous and return
 * their value directly to the JS caller, and a concrete subclass implements them.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCtripHomeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CtripHome";

  public NativeCtripHomeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getHomeCityInfoSync();

  /**
   * Blocking lookup keyed by abTestCode that returns a String straight to JS rather than through a
   * callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getABTestVersionSync(String abTestCode);
}
