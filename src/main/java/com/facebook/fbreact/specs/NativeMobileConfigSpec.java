/*
 * Exposes one configuration lookup to JavaScript under NAME, both asynchronously through a
 * Callback and as a blocking call returning the String.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeMobileConfigSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "MobileConfig";

  public NativeMobileConfigSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getMobileConfig(String key, Callback callback);

  /**
   * Blocks the JS thread; the Sync suffix is needed because React Native rejects overloaded method
   * names.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getMobileConfigSync(String key);
}
