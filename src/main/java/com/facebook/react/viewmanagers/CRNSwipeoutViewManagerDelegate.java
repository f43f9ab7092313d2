/*
 * Maps the swipeout row's autoClose, maxRightSpacing and open props by name onto a view manager
 * implementing CRNSwipeoutViewManagerInterface, sending other names to BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNSwipeoutViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNSwipeoutViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNSwipeoutViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "autoClose":
        mViewManager.setAutoClose(view, value == null ? false : (boolean) value);
        break;
      case "maxRightSpacing":
        // The int 0 and the Double are unified by numeric promotion, so the expression is a
        // double: null gives 0.0 and 24.5 stays 24.5.
        mViewManager.setMaxRightSpacing(view, value == null ? 0 : (Double) value);
        break;
      case "open":
        mViewManager.setOpen(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
