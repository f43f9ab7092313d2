/*
 * Declares the abstract native module, named by NAME, with one method for JavaScript to call. post
 * receives a string key and a parameter map. It has no Promise, no Callback and no return value,
 * so the caller gets nothing back from it.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeNotificationSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * This is the module name returned by getName.
   */
  public static final String NAME = "Notification";

  public NativeNotificationSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void post(String key, ReadableMap param);
}
