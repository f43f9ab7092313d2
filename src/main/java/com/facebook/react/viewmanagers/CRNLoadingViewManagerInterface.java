package com.facebook.react.viewmanagers;

import android.view.View;

/**
 * Props of the CRN loading view: a back button, the loading text, a clear background and centred
 * text.
 */
public interface CRNLoadingViewManagerInterface<T extends View> {
  void setNeedBack(T view, boolean value);
  void setLoadingText(T view, String value);
  void setClearBgColor(T view, boolean value);
  void setCenterText(T view, boolean value);
}
