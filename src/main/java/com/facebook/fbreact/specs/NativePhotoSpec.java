/*
 * Declares the abstract native module, named by NAME, for image editing, taking photos, picking
 * images or videos and recording video. Each of its seven methods takes an options map and a
 * Callback and returns void. Results therefore reach JavaScript only when the implementation
 * invokes that callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativePhotoSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "Photo";

  public NativePhotoSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * imageEdit and imageMultiEdit share a signature, and only their implementations can tell them
   * apart.
   */
  @ReactMethod
  public abstract void imageEdit(ReadableMap args, Callback callBackMethod);

  @ReactMethod
  public abstract void imageMultiEdit(ReadableMap args, Callback callBackMethod);

  @ReactMethod
  public abstract void performTakePhoto(ReadableMap photoOptions, Callback callback);

  @ReactMethod
  public abstract void selectImage(ReadableMap options, Callback callBackMethod);

  @ReactMethod
  public abstract void selectImageAndVideo(ReadableMap options, Callback callBackMethod);

  @ReactMethod
  public abstract void selectVideo(ReadableMap options, Callback callBackMethod);

  @ReactMethod
  public abstract void videoRecord(ReadableMap options, Callback callBackMethod);
}
