package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * Props carry JSON strings: the sticky header indices, the scroll position {x, y} and the content
 * inset; scrollTo is a command taking the position as a JSON string.
 */
public interface ScrollableViewManagerInterface<T extends View> {
  void setStickyHeaderIndices(T view, String value);
  void setScrollPosition(T view, String value);
  void setContentInset(T view, String value);
  void scrollTo(T view, String scrollPosition);
}
