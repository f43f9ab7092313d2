package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * Props of the swipe-out row: close when another opens, the widest right spacing, and open.
 */
public interface CRNSwipeoutViewManagerInterface<T extends View> {
  void setAutoClose(T view, boolean value);
  void setMaxRightSpacing(T view, double value);
  void setOpen(T view, boolean value);
}
