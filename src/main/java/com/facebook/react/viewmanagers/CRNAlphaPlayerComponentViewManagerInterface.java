/*
 * Declares the prop setter and the play handler that the alpha player delegate invokes.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface CRNAlphaPlayerComponentViewManagerInterface<T extends View> {
  void setCrnParamData(T view, String value);
  void play(T view, String value);
}
