/*
 * Declares the abstract native module, named by NAME, with three asynchronous capture methods.
 * Each one returns void and hands its result to JavaScript only through its Callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeScreenShotSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ScreenShot";

  public NativeScreenShotSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * reactTag is a double because JavaScript numbers cross the bridge as doubles, so an
   * implementation must convert it to an integer before using it as a view tag.
   */
  @ReactMethod
  public abstract void captureComponentShot(double reactTag, Callback callback);

  @ReactMethod
  public abstract void captureLongScroolView(Callback callback);

  @ReactMethod
  public abstract void captureScreenShot(Callback callback);
}
