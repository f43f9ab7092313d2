/*
 * Holds the typed setters and command handlers called by CRNFlowViewManagerDelegate. Setters may
 * receive null. Command handlers get the first element of the command's args, which is a String
 * for most commands and a boolean for the two setEnableFlowViewScroll variants.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNFlowViewManagerInterface<T extends View> {
  void setUpdateConfig(T view, @Nullable String value);
  void setConfigNew(T view, @Nullable String value);
  void trySetParentScrollHolderRef(T view, String message);
  void parentDidScroll(T view, String message);
  void updateSyncScrollConfig(T view, String message);
  void updateSpecificConfig(T view, String message);
  void contentScrollToTop(T view, String message);
  void setEnableFlowViewScroll(T view, boolean message);
  void setEnableFlowViewScrollCallback(T view, boolean message);
  void updateFlowStickToTopStatus(T view, String message);
  void setFlowViewWidth(T view, String message);
  void stopScroll(T view, String message);
}
