package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * One prop: the live icon's configuration as a JSON string.
 */
public interface CRNLiveIconViewManagerInterface<T extends View> {
  void setIconConfig(T view, String value);
}
