/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

public class ViewProps {
  public static final String WIDTH = "width";
  public static final String HEIGHT = "height";
  public static final String OPACITY = "opacity";
  public static final String BACKGROUND_COLOR = "backgroundColor";
  public static final String TEST_ID = "testID";
  public static final String NATIVE_ID = "nativeID";
  public static final String ACCESSIBILITY_LABEL = "accessibilityLabel";
}
