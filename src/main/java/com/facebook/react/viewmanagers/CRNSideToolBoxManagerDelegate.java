/*
 * Forwards the single configNew prop, as a nullable String, to a view manager implementing
 * CTPKPaymentButtonManagerInterface's sibling CRNSideToolBoxManagerInterface; every other prop
 * name goes to BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNSideToolBoxManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNSideToolBoxManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNSideToolBoxManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "configNew":
        mViewManager.setConfigNew(view, value == null ? null : (String) value);
        break;
      default:
        // The base delegate handles prop names common to all views; without this branch they would
        // be dropped.
        super.setProperty(view, propName, value);
    }
  }
}
