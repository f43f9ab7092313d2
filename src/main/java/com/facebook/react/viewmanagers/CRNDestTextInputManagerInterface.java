/*
 * Declares the typed setters and command handlers that CRNDestTextInputManagerDelegate calls. An
 * implementing view manager receives props that are already unboxed and command payloads as plain
 * strings.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNDestTextInputManagerInterface<T extends View> {
  /**
   * Setters receive the delegate's defaults for null props: 16f for font size, true for editable
   * and scrollEnabled, and 0 for the length and height limits.
   */
  void setFontSize(T view, float value);
  void setTextColor(T view, @Nullable String value);
  void setEditable(T view, boolean value);
  void setMaxLength(T view, int value);
  void setMinViewH(T view, float value);
  void setMaxViewH(T view, float value);
  void setScrollEnabled(T view, boolean value);
  void setTextInit(T view, @Nullable String value);
  void focus(T view);
  void blur(T view);
  void appendTextAndScrollToBottom(T view, String message);
  void resetAttrbuteTextAndScrollToBottom(T view, String message);
  void addCtag(T view, String message);
  void parseAttributedContentWithCtag(T view, String message);
  void getTopicCount(T view, String message);
  void clear(T view);
}
