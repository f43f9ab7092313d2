/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

import com.facebook.react.bridge.Dynamic;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaNode;

/** A shadow node holding its tag, context, style size and measure function. */
public class LayoutShadowNode {
  private final YogaNode mYogaNode = new YogaNode();
  private int mReactTag;
  private ThemedReactContext mThemedContext;
  private boolean mNodeUpdated = true;
  private float mStyleWidth = Float.NaN;
  private float mStyleHeight = Float.NaN;

  public LayoutShadowNode() {}

  public int getReactTag() {
    return mReactTag;
  }

  public void setReactTag(int reactTag) {
    mReactTag = reactTag;
  }

  public ThemedReactContext getThemedContext() {
    return mThemedContext;
  }

  public void setThemedContext(ThemedReactContext themedContext) {
    mThemedContext = themedContext;
  }

  public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    mYogaNode.setMeasureFunction(measureFunction);
  }

  /** Runs the measure function, as a layout pass would. */
  public long measure(float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
    return mYogaNode.measure(width, widthMode, height, heightMode);
  }

  public void markUpdated() {
    mNodeUpdated = true;
  }

  public boolean hasUpdates() {
    return mNodeUpdated;
  }

  public void markUpdateSeen() {
    mNodeUpdated = false;
  }

  public void dirty() {
    markUpdated();
  }

  public void setWidth(Dynamic width) {
    mStyleWidth = width.isNull() ? Float.NaN : (float) width.asDouble();
  }

  public void setHeight(Dynamic height) {
    mStyleHeight = height.isNull() ? Float.NaN : (float) height.asDouble();
  }

  public float getStyleWidth() {
    return mStyleWidth;
  }

  public float getStyleHeight() {
    return mStyleHeight;
  }

  public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {}
}
