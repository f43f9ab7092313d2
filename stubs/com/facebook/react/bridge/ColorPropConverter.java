/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

import android.content.Context;

/** Colours come from JS as numbers (ARGB). */
public class ColorPropConverter {
  public static Integer getColor(Object value, Context context) {
    if (value == null) return null;
    if (value instanceof Double) return ((Double) value).intValue();
    if (value instanceof Number) return ((Number) value).intValue();
    throw new IllegalArgumentException("ColorValue: the value must be a number: " + value);
  }

  public static Integer getColor(Object value, Context context, int defaultInt) {
    Integer color = getColor(value, context);
    return color == null ? defaultInt : color;
  }
}
