/*
 * Declares the "ServerPush" native module contract for JavaScript: a status read offered both as a
 * blocking call and through a callback, plus a call that returns nothing to JS.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeServerPushSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ServerPush";

  public NativeServerPushSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocks the JS thread until the subclass builds the map, and the returned WritableMap reaches
   * JavaScript as a plain object.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getConnectionStatusSync();

  @ReactMethod
  public abstract void checkConnection();

  @ReactMethod
  public abstract void getConnectionStatus(Callback callback);
}
