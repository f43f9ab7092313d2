package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * Props carry JSON strings: the sticky header indices and the scroll position {x, y}; scrollTo
 * is a command taking x and y.
 */
public interface ScrollableViewManagerInterface<T extends View> {
  void setStickyHeaderIndices(T view, String value);
  void setScrollPosition(T view, String value);
  void scrollTo(T view, double x, double y);
}
