/*
 * Declares the "Toast" native module contract: JavaScript shows or hides using a config map, and
 * one show variant also reports back through a callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeToastSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Toast";

  public NativeToastSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Returns nothing to JavaScript; showWithCallback is the variant for callers that need to hear
   * back.
   */
  @ReactMethod
  public abstract void show(ReadableMap config);

  @ReactMethod
  public abstract void showWithCallback(ReadableMap config, Callback callback);

  @ReactMethod
  public abstract void hide(ReadableMap config);
}
