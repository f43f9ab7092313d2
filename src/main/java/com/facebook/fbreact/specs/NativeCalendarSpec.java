/*
 * Declares the Calendar native module contract. A concrete subclass implements all seventeen
 * methods. Every method takes a single ReadableMap named data, and all but setTab also take a
 * Callback, so results reach JS asynchronously. The methods cover showing and dismissing the
 * calendar, updating confirm and time-selection text, and managing events directly or by URL.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCalendarSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Calendar";

  public NativeCalendarSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Pattern shared by the methods below: input in data, outcome through the callback, which may be
   * invoked at most once per call.
   */
  @ReactMethod
  public abstract void showSelectTips(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void updateConfirmTopInfo(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void updateConfirmButtonText(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void updateConfirmDescribeInfo(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void updateTimeSelectInfo(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void showCalendar(ReadableMap data, Callback callback);

  /**
   * addEvent, updateEvent, removeEvent and isEventExist take the event in data; the ByURL variants
   * further down have the same signature.
   */
  @ReactMethod
  public abstract void addEvent(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void updateEvent(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void addEventByURL(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void removeEvent(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void removeEventByURL(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void isEventExist(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void dismissCalendar(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void refreshCalendarWithParas(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void abroadHolidaysRequest(ReadableMap data, Callback callback);

  @ReactMethod
  public abstract void coverCalendarPageAction(ReadableMap data, Callback callback);

  /**
   * The only method with no callback, so JS cannot observe when the tab change is applied.
   */
  @ReactMethod
  public abstract void setTab(ReadableMap data);
}
