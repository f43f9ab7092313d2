/*
 * Declares the blur view setters: the two color setters take a boxed Integer, while the numeric
 * props take the int or double that CRNBlurViewManagerDelegate converts them to.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface CRNBlurViewManagerInterface<T extends View> {
  void setReducedTransparencyFallbackColor(T view, Integer value);
  void setOverlayColor(T view, Integer value);
  void setViewRef(T view, int value);
  void setDownsampleFactor(T view, double value);
  void setBlurType(T view, String value);
  void setBlurAmount(T view, double value);
  void setBlurRadius(T view, double value);
}
