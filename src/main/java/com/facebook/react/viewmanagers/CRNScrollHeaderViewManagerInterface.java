package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * Props of the pull-to-refresh header: whether it is enabled, the drag damping factor and the
 * height that triggers it.
 */
public interface CRNScrollHeaderViewManagerInterface<T extends View> {
  void setEnable(T view, boolean value);
  void setTouchOffFactor(T view, double value);
  void setThresholdHeight(T view, double value);
}
