/*
 * Declares the methods CRNVideoPlayerViewManagerDelegate calls: one per command, each taking the
 * view and, except reset, a nullable string payload, plus the crnParamData setter.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CRNVideoPlayerViewManagerInterface<T extends View> {
  void play(T view, @Nullable String data);
  /**
   * reset is the only command without a data parameter, matching the delegate, which passes it no
   * argument.
   */
  void reset(T view);
  void pause(T view, @Nullable String data);
  void replay(T view, @Nullable String data);
  void switchToForegroundPlay(T view, @Nullable String data);
  void switchToBackgroundPause(T view, @Nullable String data);
  void showProgressInEmbed(T view, @Nullable String data);
  void seekto(T view, @Nullable String data);
  void hideLockMenuInEmbed(T view, @Nullable String data);
  void channelMethod(T view, @Nullable String data);
  void enterFullScreen(T view, @Nullable String data);
  void exitFullScreen(T view, @Nullable String data);
  void onBackPressed(T view, @Nullable String data);
  void changeMute(T view, @Nullable String data);
  void release(T view, @Nullable String data);
  void rate(T view, @Nullable String data);
  void setCrnParamData(T view, @Nullable String value);
}
