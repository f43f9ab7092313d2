/*
 * Declares the abstract native module, named by NAME, with send and cancel for tasks plus cache
 * access. getCacheResponse is the only blocking method, and it returns a map directly. send
 * answers through a Promise, cancel receives both a Callback and a Promise, and removeCache
 * returns nothing to JavaScript.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeSOTPSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "SOTP";

  public NativeSOTPSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * The Promise is the last parameter, and the implementation decides whether to answer through
   * callback, resolver or both.
   */
  @ReactMethod
  public abstract void cancel(String taskId, Callback callback, Promise resolver);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getCacheResponse(ReadableMap options);

  @ReactMethod
  public abstract void removeCache(ReadableMap options);

  /**
   * The caller awaits resolver for the outcome.
   */
  @ReactMethod
  public abstract void send(ReadableMap options, Promise resolver);
}
