/* Stand-in for Yoga as React Native uses it (no native layout engine): the measure types shadow nodes use. */
package com.facebook.yoga;

public interface YogaMeasureFunction {
  long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
