/*
 * Exposes to JavaScript, under NAME, one blocking method whose subclass must return a height for
 * the given params.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeLightFlowViewPluginSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "LightFlowViewPlugin";

  public NativeLightFlowViewPluginSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocks the JS thread; the double reaches JS as a plain number.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getComponentHeight(ReadableMap params);
}
