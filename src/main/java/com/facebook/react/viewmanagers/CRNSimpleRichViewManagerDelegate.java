/*
 * Passes the rich-text view's three string props, selectMenus, textFragments and pressString, by
 * name to a view manager implementing CRNSimpleRichViewManagerInterface; unrecognised names go to
 * BaseViewManagerDelegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNSimpleRichViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNSimpleRichViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNSimpleRichViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "selectMenus":
        // Each value is passed on unparsed as a String; null stays null, and a non-String value
        // throws ClassCastException at the cast.
        mViewManager.setSelectMenus(view, value == null ? null : (String) value);
        break;
      case "textFragments":
        mViewManager.setTextFragments(view, value == null ? null : (String) value);
        break;
      case "pressString":
        mViewManager.setPressString(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
