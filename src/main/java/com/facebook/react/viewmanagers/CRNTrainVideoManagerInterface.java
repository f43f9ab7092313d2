/*
 * Declares the three command methods and the crnParamData setter that CRNTrainVideoManagerDelegate
 * calls.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CRNTrainVideoManagerInterface<T extends View> {
  void releaseAdr(T view);
  void stop(T view);
  void play(T view);
  void setCrnParamData(T view, @Nullable String value);
}
