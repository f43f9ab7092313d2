/*
 * Declares the cleanScreen and channelMethod commands, each taking one nullable string, plus the
 * crnParamData setter used by CRNVideoGoodsViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CRNVideoGoodsViewManagerInterface<T extends View> {
  void cleanScreen(T view, @Nullable String data);
  void channelMethod(T view, @Nullable String data);
  void setCrnParamData(T view, @Nullable String value);
}
