/*
 * Declares the "RNSVGImageModule" native module contract, whose only call takes a URI string and
 * settles a Promise.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeSvgImageModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNSVGImageModule";

  public NativeSvgImageModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * The Promise maps to a JS promise, so the subclass must resolve or reject it, or the awaiting
   * JavaScript never continues.
   */
  @ReactMethod
  public abstract void getBase64String(String uri, Promise promise);
}
