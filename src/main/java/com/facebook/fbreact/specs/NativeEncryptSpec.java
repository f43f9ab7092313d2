/*
 * Gives JavaScript three string operations under NAME. Each has an asynchronous form answering
 * through a Callback and a Sync form that blocks the JS thread and returns the String directly.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeEncryptSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Encrypt";

  public NativeEncryptSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void base64(String input, Callback callback);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String base64Sync(String input);

  @ReactMethod
  public abstract void MD5(String input, Callback callback);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String MD5Sync(String input);

  @ReactMethod
  public abstract void encrypt(String input, String key, Callback callback);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String encryptSync(String input, String key);
}
