/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

import android.view.View;

public interface BaseViewManagerInterface<T extends View> {
  void setBackgroundColor(T view, int backgroundColor);

  void setOpacity(T view, float opacity);

  void setTestId(T view, String testId);

  void setNativeId(T view, String nativeId);

  void setAccessibilityLabel(T view, String accessibilityLabel);
}
