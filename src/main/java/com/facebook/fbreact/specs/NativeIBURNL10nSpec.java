/*
 * Lists the largest set of operations here, reached from JavaScript under NAME. Most lookups exist
 * twice. One form takes a ReadableMap and answers through a Callback. The other is sync-prefixed,
 * marked isBlockingSynchronousMethod, blocks the JS thread and returns a String, double, boolean,
 * WritableMap or WritableArray directly. The bridge turns these into a JS string, number, boolean,
 * object or array. A subclass must implement every method, and since the names are the keys JS
 * calls, each must stay unique.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeIBURNL10nSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "IBURNL10n";

  public NativeIBURNL10nSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getLocalDateTimeString(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getLocalTimeDurationString(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getFormattedNumberString(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getFormattedNumberStrings(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getCurrentLocale(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getCurrentCurrency(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getFormattedCurrencyString(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getFormattedCurrencyStrings(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getCurrencyFormat(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getSpecialCurrencyString(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getTimeZoneOffset(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getPriceFormat(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getPriceFormatWithOptions(ReadableMap params, Callback callback);

  /**
   * trace and devTrace return nothing and take no callback, so they are one-way messages from JS.
   */
  @ReactMethod
  public abstract void trace(ReadableMap params);

  @ReactMethod
  public abstract void devTrace(ReadableMap params);

  @ReactMethod
  public abstract void getString(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void getStrings(ReadableMap params, Callback callback);

  /**
   * Takes the ids as a bare ReadableArray rather than a params map, matching
   * syncGetStringsWithAppids.
   */
  @ReactMethod
  public abstract void getStringsWithAppids(ReadableArray appIds, Callback callback);

  @ReactMethod
  public abstract void getHolidayList(ReadableMap params, Callback callback);

  /**
   * Parameterless, unlike getCurrentLocale, which takes a params map.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String syncGetCurrentLocale();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap syncGetCurrentCurrency();

  /**
   * Returns double because every JS number crosses the bridge as a double.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double syncGetTimeZoneOffset();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap syncGetStrings(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap syncGetStringsWithAppids(ReadableArray appIds);

  /**
   * The only method here returning a WritableArray, which reaches JS as an array.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableArray syncGetHolidayList(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap syncGetL10nInfos(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean syncIsStrictTaiwan();

  /**
   * Named sync but not marked blocking, so it is queued and returns nothing; JS cannot wait on its
   * effect.
   */
  @ReactMethod
  public abstract void syncUpdateCurrency(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String syncGetCountryFlag(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String syncGetL10nNumberString(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String syncGetL10nCurrencyString(ReadableMap params);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String syncGetL10nMeasurementString(ReadableMap params);
}
