/*
 * Setters that the message box delegate calls; iconColor is a nullable Integer so a null prop can
 * pass through unconverted.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNMessageBoxManagerInterface<T extends View> {
  void setBoxType(T view, @Nullable String value);
  void setIconColor(T view, @Nullable Integer value);
  void setMoreMenuData(T view, @Nullable String value);
}
