/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

/** Hands the value on to the resolve callback, or a {code, message} map to the reject callback. */
public class PromiseImpl implements Promise {
  private final Callback mResolve;
  private final Callback mReject;

  public PromiseImpl(Callback resolve, Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(Object value) {
    if (mResolve != null) mResolve.invoke(value);
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, throwable == null ? null : throwable.getMessage(), throwable);
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    reject(code, message, throwable, null);
  }

  @Override
  public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
    if (mReject == null) return;
    WritableNativeMap error = new WritableNativeMap();
    error.putString("code", code);
    error.putString("message", message != null ? message : "Error not specified.");
    if (userInfo != null) error.putMap("userInfo", userInfo);
    mReject.invoke(error);
  }
}
