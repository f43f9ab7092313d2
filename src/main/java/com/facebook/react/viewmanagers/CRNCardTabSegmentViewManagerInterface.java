/*
 * Declares the card tab segment setters; contents and dummy receive the bridge's ReadableArray and
 * ReadableMap directly, without conversion by the delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface CRNCardTabSegmentViewManagerInterface<T extends View> {
  void setShouldSelectedBottomCorner(T view, boolean value);
  void setDummy(T view, ReadableMap value);
  void setContents(T view, ReadableArray value);
  void setTabBluredView(T view, int value);
  void setCurrentIndex(T view, int value);
}
