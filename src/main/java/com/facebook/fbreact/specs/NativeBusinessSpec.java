/*
 * Declares the contract of the Business native module, a grab bag of unrelated entry points that a
 * concrete subclass implements. Most methods are asynchronous: they take a ReadableMap and either
 * answer through a Callback or return nothing to JS. Three methods are marked blocking-synchronous
 * and return their value directly, which stalls the JS thread until they finish. The wake-up data
 * and city-mapping lookups each come as a Sync and a Callback pair with the same input.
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

public abstract class NativeBusinessSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Business";

  public NativeBusinessSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void doBusinessJob(ReadableMap requestInfo, Callback callback);

  /**
   * No callback, so JS is not told when or whether the download completes.
   */
  @ReactMethod
  public abstract void preDownloadPackage(ReadableMap packageInfo);

  /**
   * Blocking call that returns a String directly to JS; controller is passed through as a map.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String preloadRunCRNApplication(String packageName, ReadableMap controller);

  @ReactMethod
  public abstract void openAlipay(ReadableMap info, Callback callback);

  @ReactMethod
  public abstract void logGoogleRemarking(ReadableMap eventContent);

  @ReactMethod
  public abstract void getCurrentServerTime(Callback callback);

  @ReactMethod
  public abstract void checkPackageFeature(ReadableMap packageRequest, Callback callback);

  @ReactMethod
  public abstract void checkUpdate(Callback callback);

  @ReactMethod
  public abstract void chooseRegion(ReadableMap businessData, Callback callback);

  @ReactMethod
  public abstract void showAccountBindAlertIfNeed(ReadableMap loginInfo, Callback callback);

  @ReactMethod
  public abstract void showRateView(ReadableMap style);

  /**
   * Sync variant of getWakeUpData below; it returns the map instead of calling back.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getWakeUpDataSync();

  @ReactMethod
  public abstract void getWakeUpData(Callback callback);

  /**
   * Sync variant of getCurrentCityMapping below, taking the same cityMap argument.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getCurrentCityMappingSync(ReadableMap cityMap);

  @ReactMethod
  public abstract void getCurrentCityMapping(ReadableMap cityMap, Callback callback);

  /**
   * Write side of the city mapping; it gives no callback, so a following read cannot confirm the
   * write through this method.
   */
  @ReactMethod
  public abstract void setCityMapping(ReadableMap cityMap);

  @ReactMethod
  public abstract void pullMessageBoxUnreadMessage(ReadableMap info);

  @ReactMethod
  public abstract void doFeedback(ReadableMap options);
}
