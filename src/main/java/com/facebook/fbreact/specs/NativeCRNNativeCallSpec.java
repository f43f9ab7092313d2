/*
 * Declares the CRNNativeCall native module contract, a generic dispatcher in which every method
 * addresses its target by a type and a methodName string and passes a parameters map. A concrete
 * subclass implements the routing. One entry point answers through a Callback; the other two are
 * both marked blocking-synchronous and return a WritableMap directly.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRNNativeCallSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CRNNativeCall";

  public NativeCRNNativeCallSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void callNativeWithCallback(
      String type, String methodName, ReadableMap parameters, Callback callback);

  /**
   * Despite the name differing from callNativeSync, this method is also annotated as
   * blocking-synchronous, so it holds up JS until it returns.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap callNative(
      String type, String methodName, ReadableMap parameters);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap callNativeSync(
      String type, String methodName, ReadableMap parameters);
}
