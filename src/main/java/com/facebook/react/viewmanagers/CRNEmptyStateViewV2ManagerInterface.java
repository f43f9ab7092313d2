/*
 * Holds the typed prop setters called by CRNEmptyStateViewV2ManagerDelegate. String values may be
 * null, while setDarkMode always gets a boolean, which is false when the prop is unset.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNEmptyStateViewV2ManagerInterface<T extends View> {
  void setStateType(T view, @Nullable String value);
  void setTipMessage(T view, @Nullable String value);
  void setClickText(T view, @Nullable String value);
  void setButtonText(T view, @Nullable String value);
  void setTipSubMessage(T view, @Nullable String value);
  void setHighlightText(T view, @Nullable String value);
  void setDarkMode(T view, boolean value);
  void setBizType(T view, @Nullable String value);
}
