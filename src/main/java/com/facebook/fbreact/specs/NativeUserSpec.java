/*
 * Declares the "User" native module contract, the largest here. JavaScript reaches account and
 * client data through four blocking calls that return maps, and through asynchronous calls that
 * take a parameter map; most of these reply via a callback. Some reads come in both forms, such as
 * getUserInfoSync beside getUserInfo.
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

public abstract class NativeUserSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "User";

  public NativeUserSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Blocks the JS thread. getUserInfo offers a callback form that also accepts parameters.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getUserInfoSync();

  @ReactMethod
  public abstract void getUserInfo(ReadableMap params, Callback callback);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getClientInfo();

  /**
   * Returns nothing to JavaScript, as do logOutByLoginCheck, finishedLogin and writeUserInfo, so
   * callers get no completion signal.
   */
  @ReactMethod
  public abstract void taskHandler(ReadableMap params);

  /**
   * Returns a map rather than a boolean, built while the JS thread waits.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap isTask(ReadableMap params);

  /**
   * Blocking like isTask, and it also takes a parameter map, unlike getUserInfoSync and
   * getClientInfo.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getOwnershipVerifyInfo(ReadableMap params);

  @ReactMethod
  public abstract void nonMemberUserLogin(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void userLogin(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void logOutByLoginCheck(ReadableMap params);

  @ReactMethod
  public abstract void finishedLogin(ReadableMap params);

  @ReactMethod
  public abstract void bindThirdParty(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void checkRealName(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void verifyBindPhone(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void writeUserInfo(ReadableMap params);

  @ReactMethod
  public abstract void bindWechat(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void slideCheck(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void callNative(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void deeplinkWithCallback(ReadableMap params, Callback callback);
}
