/*
 * Declares the "ZipPlugin" native module contract: unzip and gzip each come as a blocking call
 * returning a string and as a callback-based call, all keyed by a path string.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeZipPluginSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ZipPlugin";

  public NativeZipPluginSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Holds the JS thread until the subclass returns, so a slow operation freezes JavaScript; unzip
   * is the callback alternative.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String unzipSync(String path);

  @ReactMethod
  public abstract void unzip(String path, Callback callback);

  @ReactMethod
  public abstract void gzip(String path, Callback callback);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String gzipSync(String path);
}
