/*
 * Offers JavaScript, under NAME, open and close calls that each take a params map and answer
 * through a Callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeLocationGuideSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "LocationGuide";

  public NativeLocationGuideSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Asynchronous: JS learns the outcome only when the subclass invokes callback.
   */
  @ReactMethod
  public abstract void closeLocationGuide(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void openLocationGuide(ReadableMap params, Callback callback);
}
