/*
 * Declares the "VideoSplitUpload" native module contract: JavaScript compresses a video, adds
 * upload tasks and cancels the current compression or upload. Each call takes a parameter map and
 * replies through a callback. All four run asynchronously.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeVideoSplitUploadSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "VideoSplitUpload";

  public NativeVideoSplitUploadSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void compressVideo(ReadableMap params, Callback callback);

  /**
   * Compression and upload each have their own cancel call, and each replies through its own
   * callback.
   */
  @ReactMethod
  public abstract void cancelCurrentVideoCompress(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void cancelCurrentVideoUpload(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void addVideoUploadTask(ReadableMap params, Callback callback);
}
