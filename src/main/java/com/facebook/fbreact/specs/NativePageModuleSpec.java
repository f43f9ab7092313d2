/*
 * Declares the abstract native module, named by NAME, whose methods JavaScript calls for page
 * navigation, back handling, page lifecycle reports and render checks. Most of its methods are
 * asynchronous and return void. createPageViewIdentity and getRegisteredPageListSync are blocking
 * and return their data directly, so they stall the JavaScript thread while they run.
 * getRegisteredPageList and registerPage give their results through a Callback instead.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativePageModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Page";

  public NativePageModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void back(ReadableMap params);

  /**
   * This method blocks the JavaScript thread until the implementation returns the map.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap createPageViewIdentity();

  @ReactMethod
  public abstract void disableDefaultBack();

  @ReactMethod
  public abstract void disableNativeDragBack();

  @ReactMethod
  public abstract void disableRenderCheck();

  @ReactMethod
  public abstract void enableJSHandleBackEvent(boolean enable);

  @ReactMethod
  public abstract void enableNativeDragBack();

  /**
   * isPassed carries the outcome of the check, and params carries any extra data with it.
   */
  @ReactMethod
  public abstract void finishCustomRenderCheck(boolean isPassed, ReadableMap params);

  /**
   * This is the asynchronous counterpart of getRegisteredPageListSync, and it passes the list to
   * callback.
   */
  @ReactMethod
  public abstract void getRegisteredPageList(Callback callback);

  /**
   * This method blocks, returning the list as an array straight to the JavaScript caller.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableArray getRegisteredPageListSync();

  @ReactMethod
  public abstract void goHome();

  /**
   * Unlike pageDidMount and pageWillUnmount, this method accepts a null map, so implementations
   * must handle params being absent.
   */
  @ReactMethod
  public abstract void pageDidDisappear(@Nullable ReadableMap params);

  @ReactMethod
  public abstract void pageDidMount(ReadableMap params);

  @ReactMethod
  public abstract void pageWillUnmount(ReadableMap params);

  @ReactMethod
  public abstract void pop();

  @ReactMethod
  public abstract void popToPage(String pageName, ReadableMap options);

  @ReactMethod
  public abstract void registerPage(String name, Callback callback);

  @ReactMethod
  public abstract void reload(ReadableMap params);

  @ReactMethod
  public abstract void setPageName(ReadableMap viewInfo);

  @ReactMethod
  public abstract void startCheckPageRender(ReadableMap params);

  @ReactMethod
  public abstract void stopRenderCheck(ReadableMap params);
}
