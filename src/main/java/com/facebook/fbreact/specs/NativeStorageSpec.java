/*
 * Declares the "Storage" native module contract: JavaScript saves, loads, lists and removes
 * entries, each described by a parameter map. Loading is offered both as a blocking call and
 * through a callback.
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

public abstract class NativeStorageSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Storage";

  public NativeStorageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getAllKeyValues(ReadableMap params, Callback callback);

  /**
   * Returns nothing to JavaScript, so callers get no completion or error signal from this call.
   */
  @ReactMethod
  public abstract void save(ReadableMap params);

  /**
   * Blocks the JS thread and returns the loaded data directly as a JS object.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap loadSync(ReadableMap params);

  @ReactMethod
  public abstract void remove(ReadableMap params);

  @ReactMethod
  public abstract void load(ReadableMap params, Callback callback);
}
