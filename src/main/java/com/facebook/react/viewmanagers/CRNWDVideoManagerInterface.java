/*
 * Declares the stop and play commands and the loop and url setters that CRNWDVideoManagerDelegate
 * calls.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CRNWDVideoManagerInterface<T extends View> {
  void stop(T view);
  void play(T view);
  void setLoop(T view, boolean value);
  void setUrl(T view, @Nullable String value);
}
