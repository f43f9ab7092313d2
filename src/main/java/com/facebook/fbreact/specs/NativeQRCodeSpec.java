/*
 * Declares the abstract native module, named by NAME, with a single asynchronous method,
 * scanQRCode. It takes only a Callback, so its result can reach JavaScript only through that
 * callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeQRCodeSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this value for bridge registration.
   */
  public static final String NAME = "QRCode";

  public NativeQRCodeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void scanQRCode(Callback callback);
}
