/*
 * Passes an HTML text view's html and configNew props to its manager as strings, keeping null as
 * null. Every other prop goes to the base delegate, and no commands are handled.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNHtmlTextManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNHtmlTextManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNHtmlTextManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "configNew":
        // Each call carries a single prop, so the manager receives configNew and html in separate
        // calls.
        mViewManager.setConfigNew(view, value == null ? null : (String) value);
        break;
      case "html":
        mViewManager.setHtml(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
