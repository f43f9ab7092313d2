/*
 * Maps the payment button's buttonStyle, buttonType and cornerRadius props by name onto a view
 * manager implementing CTPKPaymentButtonManagerInterface, forwarding any other prop to
 * BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CTPKPaymentButtonManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CTPKPaymentButtonManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CTPKPaymentButtonManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "buttonStyle":
        mViewManager.setButtonStyle(view, value == null ? null : (String) value);
        break;
      case "buttonType":
        mViewManager.setButtonType(view, value == null ? null : (String) value);
        break;
      case "cornerRadius":
        // Null maps to Float.NaN rather than 0, so a missing radius stays distinguishable from a
        // radius of zero; otherwise the Double is narrowed, so 8.0 becomes 8.0f.
        mViewManager.setCornerRadius(view, value == null ? Float.NaN : ((Double) value).floatValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
