/*
 * Declares the CRNEvent native module contract for registering, removing and sending named events.
 * A concrete subclass implements all three methods.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRNEventSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CRNEvent";

  public NativeCRNEventSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * jsLocation is the value removeEventListener later receives, so callers must keep it in order
   * to unregister.
   */
  @ReactMethod
  public abstract void addEventListener(String name, String jsLocation, Callback callback);

  /**
   * Takes only jsLocation and no event name, so the listener is identified by that value alone.
   */
  @ReactMethod
  public abstract void removeEventListener(String jsLocation);

  /**
   * Fire-and-forget: there is no callback or return value.
   */
  @ReactMethod
  public abstract void sendEvent(String name, ReadableMap info);
}
