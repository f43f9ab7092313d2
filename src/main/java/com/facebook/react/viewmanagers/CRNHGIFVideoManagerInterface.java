/*
 * Holds the calls made by CRNHGIFVideoManagerDelegate: a nullable url, a loop flag, and play and
 * stop without arguments.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNHGIFVideoManagerInterface<T extends View> {
  void setUrl(T view, @Nullable String value);
  void setLoop(T view, boolean value);
  void play(T view);
  void stop(T view);
}
