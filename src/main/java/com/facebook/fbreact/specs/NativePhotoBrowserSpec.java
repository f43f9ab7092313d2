/*
 * Declares the abstract native module, named by NAME, for opening and updating a photo browser
 * from JavaScript. All of its methods are asynchronous, return void and take no Promise or
 * Callback, so nothing is handed back to the JavaScript caller.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativePhotoBrowserSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "PhotoBrowser";

  public NativePhotoBrowserSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void addPhotos(ReadableMap params);

  /**
   * The parameter is a ReadableMap rather than a Callback, so it arrives as plain data and is not
   * a function the native side can invoke.
   */
  @ReactMethod
  public abstract void closePhotoBrowser(ReadableMap callback);

  @ReactMethod
  public abstract void insertFrontPhotos(ReadableArray directs, ReadableArray indexes);

  /**
   * index is a double because JavaScript numbers cross the bridge as doubles, so an implementation
   * that needs an integer position must convert it. callback is a data map, not an invocable
   * function.
   */
  @ReactMethod
  public abstract void show(ReadableArray photos, ReadableArray current, double index, ReadableMap callback);

  @ReactMethod
  public abstract void showNewGalleryBrowser(ReadableMap params);

  /**
   * This method takes the same arguments, with the same types, as show.
   */
  @ReactMethod
  public abstract void showWithScrollCallback(ReadableArray photos, ReadableArray current, double index, ReadableMap callback);
}
