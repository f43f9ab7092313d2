/*
 * Holds the setters called by CRNHtmlTextManagerDelegate, and both take a nullable string.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNHtmlTextManagerInterface<T extends View> {
  void setHtml(T view, @Nullable String value);
  void setConfigNew(T view, @Nullable String value);
}
