/*
 * Declares the JavaScript-facing contract of the ABTest native module, and a concrete subclass
 * supplies every method. React Native routes each JS call to these methods by the name getName
 * returns. The three callback methods answer later through a Callback. The two Sync methods block
 * the calling JS thread and hand a WritableMap straight back, so their implementations hold up JS
 * for as long as they run.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeABTestSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Registry key for the module; JS looks the module up by this exact string, so changing it
   * breaks existing callers.
   */
  public static final String NAME = "ABTest";

  public NativeABTestSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getABTestingInfo(String expName, ReadableMap reqParams, Callback callback);

  @ReactMethod
  public abstract void doManualABTestExpr(String expName, String expr, Callback callback);

  @ReactMethod
  public abstract void getMultiABTestingInfo(ReadableArray expNameArray, Callback callback);

  /**
   * Sync counterpart of getABTestingInfo with the same arguments, but the result is returned
   * rather than passed to a callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getABTestingInfoSync(String expName, ReadableMap reqParams);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getMultiABTestingInfoSync(ReadableArray expNameArray);
}
