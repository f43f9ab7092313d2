/*
 * Declares the CRNSSEClient native module contract, which a concrete subclass implements. Two
 * methods return nothing, so any data produced after the call cannot reach JS through them.
 * callNativeSSESync blocks and returns a map.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRNSSEClientSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CRNSSEClient";

  public NativeCRNSSEClientSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Void with no callback or promise, so JS gets no direct result from this call.
   */
  @ReactMethod
  public abstract void createSSE(String stringify, ReadableMap layout);

  @ReactMethod
  public abstract void callNativeSSE(ReadableMap layout);

  /**
   * Blocking variant taking the same layout map as callNativeSSE, but returning a WritableMap.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap callNativeSSESync(ReadableMap layout);
}
