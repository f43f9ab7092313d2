/*
 * Declares the abstract native module, named by NAME, with two asynchronous methods.
 * isFileUploadSupported answers through a Promise. shouldStartLoadWithLockIdentifier receives a
 * boolean and an identifier and returns nothing.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNCWebViewModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNCWebViewModule";

  public NativeRNCWebViewModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * The Promise parameter is named resolve, and the implementation must settle it for the
   * JavaScript await to finish.
   */
  @ReactMethod
  public abstract void isFileUploadSupported(Promise resolve);

  /**
   * lockIdentifier arrives as a double because JavaScript numbers cross the bridge that way, so
   * matching it against an integer key requires converting it.
   */
  @ReactMethod
  public abstract void shouldStartLoadWithLockIdentifier(boolean result, double lockIdentifier);
}
