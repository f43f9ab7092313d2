/*
 * Declares the "URL" native module contract: several ways for JavaScript to open a URL string,
 * with optional biz text, a preload key, an options map or a callback, plus a callback-based
 * check. Only the callback variants report anything back to JavaScript.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeURLSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "URL";

  public NativeURLSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * biz may be null, so subclasses must handle its absence.
   */
  @ReactMethod
  public abstract void openURL(String url, @Nullable String biz);

  @ReactMethod
  public abstract void openURLWithDefaultBrowser(String url);

  @ReactMethod
  public abstract void openURLWithCallback(String url, @Nullable String biz, Callback callback);

  @ReactMethod
  public abstract void openURLWithPreloadKey(String url, @Nullable String biz, String key);

  @ReactMethod
  public abstract void openURLWithExtend(String url, ReadableMap options);

  /**
   * The answer reaches JavaScript only through the callback.
   */
  @ReactMethod
  public abstract void canOpenURL(String url, Callback callback);
}
