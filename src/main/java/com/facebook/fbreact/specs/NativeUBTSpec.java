/*
 * Declares the "UBT" native module contract: one read offered both as a blocking return value and
 * through a callback, each yielding a map.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeUBTSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "UBT";

  public NativeUBTSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocks the JS thread until the map is built; the callback form getCurrentPageInfo does not
   * hold JavaScript.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getCurrentPageInfoSync();

  @ReactMethod
  public abstract void getCurrentPageInfo(Callback callback);
}
