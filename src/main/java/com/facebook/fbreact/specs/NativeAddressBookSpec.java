/*
 * Declares the one-method AddressBook native module, whose subclass answers through a Callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeAddressBookSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "AddressBook";

  public NativeAddressBookSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Takes no input from JS; the only way to return a result is the callback, which React Native
   * allows to be invoked at most once per call.
   */
  @ReactMethod
  public abstract void selectContact(Callback callback);
}
