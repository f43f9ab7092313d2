/*
 * Declares the Collector native module contract. Both methods take a data map and return nothing,
 * and a concrete subclass implements them.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCollectorSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Collector";

  public NativeCollectorSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Fire-and-forget; collectEventV2 below has the identical signature, and the subclass decides
   * how the two differ.
   */
  @ReactMethod
  public abstract void collectEvent(ReadableMap data);

  @ReactMethod
  public abstract void collectEventV2(ReadableMap data);
}
