/*
 * Declares the "Wendao" native module contract: JavaScript edits white and black lists with map
 * parameters and calls canShowWendaoSync for a boolean.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeWendaoSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Wendao";

  public NativeWendaoSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Dispatched asynchronously and returning nothing, as are the other list calls. Only
   * canShowWendaoSync blocks and returns a value.
   */
  @ReactMethod
  public abstract void addWhiteListSync(ReadableMap params);

  @ReactMethod
  public abstract void addBlackListSync(ReadableMap params);

  @ReactMethod
  public abstract void removeWhiteListSync(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean canShowWendaoSync();

  @ReactMethod
  public abstract void addNextPageToWhiteListSync();
}
