package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * Commands only: set the destination, select a hotel tab (both one string) and dispose the view.
 */
public interface CRNHotelFlutterListViewManagerInterface<T extends View> {
  void setDestinationParam(T view, String value);
  void selectHotelTab(T view, String value);
  void disposeView(T view);
}
