/*
 * Dispatches the scroll-header props enable, touchOffFactor and thresholdHeight by name to a view
 * manager implementing CRNScrollHeaderViewManagerInterface; any other name goes to
 * BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNScrollHeaderViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNScrollHeaderViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNScrollHeaderViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "enable":
        // A null enable becomes false, and a null touchOffFactor or thresholdHeight becomes 0.0,
        // so these setters never see null.
        mViewManager.setEnable(view, value == null ? false : (boolean) value);
        break;
      case "touchOffFactor":
        // (double) value unboxes a Double; a boxed Integer here would throw ClassCastException.
        mViewManager.setTouchOffFactor(view, value == null ? 0 : (double) value);
        break;
      case "thresholdHeight":
        mViewManager.setThresholdHeight(view, value == null ? 0 : (double) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
