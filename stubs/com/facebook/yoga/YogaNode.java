/* Stand-in for Yoga as React Native uses it (no native layout engine): the measure types shadow nodes use. */
package com.facebook.yoga;

/** A layout node; it holds the measure function its shadow node set. */
public class YogaNode {
  private YogaMeasureFunction mMeasureFunction;

  public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    mMeasureFunction = measureFunction;
  }

  public long measure(float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
    return mMeasureFunction == null ? 0 : mMeasureFunction.measure(this, width, widthMode, height, heightMode);
  }
}
