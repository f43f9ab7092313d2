/*
 * Routes the search view's two string props by name to a view manager implementing
 * CRNSearchViewManagerInterface, passing other names to BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNSearchViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNSearchViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNSearchViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "searchPlaceholder":
        mViewManager.setSearchPlaceholder(view, value == null ? null : (String) value);
        break;
      case "rightStyleType":
        // Casting null to String yields null, so a cleared rightStyleType arrives as null,
        // matching the @Nullable parameter.
        mViewManager.setRightStyleType(view, (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
