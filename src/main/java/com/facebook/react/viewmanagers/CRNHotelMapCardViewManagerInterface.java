/*
 * Holds the calls made by CRNHotelMapCardViewManagerDelegate: a nullable style string, two string
 * parameter commands, and disposeView with no argument.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNHotelMapCardViewManagerInterface<T extends View> {
  void setStyle(T view, @Nullable String value);
  void changeMapCardParam(T view, String message);
  void initMapCardParam(T view, String message);
  void disposeView(T view);
}
