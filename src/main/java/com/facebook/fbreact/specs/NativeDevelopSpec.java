/*
 * Declares, for a subclass to implement, a native module that JavaScript looks up by the name in
 * NAME; the bridge exposes registryIconFont to JS because it is marked @ReactMethod.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeDevelopSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Develop";

  public NativeDevelopSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Asynchronous: nothing returns to JS directly, so any result must go back through callback.
   */
  @ReactMethod
  public abstract void registryIconFont(ReadableMap params, Callback callback);
}
