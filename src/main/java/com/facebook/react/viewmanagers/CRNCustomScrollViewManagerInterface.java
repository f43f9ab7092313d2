package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * No props; setLoadDone and setRefreshDone are commands without arguments.
 */
public interface CRNCustomScrollViewManagerInterface<T extends View> {
  void setLoadDone(T view);
  void setRefreshDone(T view);
}
