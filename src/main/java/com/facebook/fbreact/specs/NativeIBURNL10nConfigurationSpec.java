/*
 * Lets JavaScript reach configuration calls under NAME. Only syncGetConfigurationInfo is blocking
 * and returns a value; the other three are queued asynchronously.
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

public abstract class NativeIBURNL10nConfigurationSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "IBURNL10nConfiguration";

  public NativeIBURNL10nConfigurationSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap syncGetConfigurationInfo();

  /**
   * Fire-and-forget: with no callback or return, JS cannot learn whether the data sources were
   * accepted.
   */
  @ReactMethod
  public abstract void setDataSources(ReadableArray dataSources);

  @ReactMethod
  public abstract void getConfigurationInfo(ReadableMap params, Callback callback);

  /**
   * Despite its prefix it is not marked blocking, so JS gets no result and the call runs later,
   * off the JS thread.
   */
  @ReactMethod
  public abstract void syncEnableBatchSearch(boolean enable);
}
