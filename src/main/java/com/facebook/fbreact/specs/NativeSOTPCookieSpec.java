/*
 * Declares the abstract native module, named by NAME, for reading and setting a cookie. Only
 * getSOTPCookieSync is a blocking method that returns a value. Every other method is asynchronous
 * and reports back through a Callback or not at all.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeSOTPCookieSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "SOTPCookie";

  public NativeSOTPCookieSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getSOTPCookie(Callback responseCallback);

  /**
   * This method blocks the JavaScript thread and returns the map directly, while getSOTPCookie
   * delivers the same kind of result through a callback.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getSOTPCookieSync();

  @ReactMethod
  public abstract void setSOTPCookie(ReadableMap options, Callback responseCallback);

  @ReactMethod
  public abstract void setSOTPCookieForDomainList(ReadableMap options, Callback responseCallback);

  /**
   * Despite its suffix, this is an ordinary asynchronous method with no callback, so JavaScript
   * gets no completion signal from it.
   */
  @ReactMethod
  public abstract void setSOTPCookieForDomainListSync(ReadableMap options);

  @ReactMethod
  public abstract void setSOTPCookieForServiceCodeList(ReadableMap options, Callback responseCallback);

  /**
   * Like setSOTPCookieForDomainListSync, this method is asynchronous and returns nothing, unlike
   * its callback-taking counterpart above.
   */
  @ReactMethod
  public abstract void setSOTPCookieForServiceCodeListSync(ReadableMap options);
}
