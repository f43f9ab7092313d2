/*
 * Holds the calls made by CRNLightFlowViewManagerDelegate: a nullable config string and a scroll
 * command taking one string.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNLightFlowViewManagerInterface<T extends View> {
  void setConfig(T view, @Nullable String value);
  void scrollLightFlowViewToVisibleState(T view, String message);
}
