/*
 * Holds the typed prop setters called by CRNEmptyStateViewManagerDelegate. Every value may be
 * null, and setBackgroundColor receives the color already converted to an Integer.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNEmptyStateViewManagerInterface<T extends View> {
  void setStateType(T view, @Nullable String value);
  void setTipMessage(T view, @Nullable String value);
  void setButtonText(T view, @Nullable String value);
  void setClickText(T view, @Nullable String value);
  void setBackgroundColor(T view, @Nullable Integer value);
  void setBackgroundStyle(T view, @Nullable String value);
}
