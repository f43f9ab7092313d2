/*
 * Declares the "VideoPlayer" native module contract: six asynchronous calls, each taking a
 * parameter map and a callback, covering preloading, video queries and showing a player. None
 * blocks the JS thread, so every result reaches JavaScript through its callback.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeVideoPlayerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "VideoPlayer";

  public NativeVideoPlayerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void startPreload(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void fetchVideoMute(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void fetchVideoFristFrameImage(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void audioSessionActive(ReadableMap params, Callback callback);

  /**
   * The callback is the caller's only signal that cancellation was handled.
   */
  @ReactMethod
  public abstract void cancelAllPreload(ReadableMap params, Callback callback);

  @ReactMethod
  public abstract void showVideoPlayer(ReadableMap params, Callback callback);
}
