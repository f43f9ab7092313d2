/*
 * Dispatches the three scroll-footer props by name to a view manager implementing
 * CRNScrollFooterViewManagerInterface, converting null to false or 0 and forwarding any other name
 * to BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNScrollFooterViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNScrollFooterViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNScrollFooterViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "enable":
        mViewManager.setEnable(view, value == null ? false : (boolean) value);
        break;
      case "touchOffFactor":
        // The cast to double unboxes a Double, so a value of another boxed type throws
        // ClassCastException; the ternary yields 0.0 for null.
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
