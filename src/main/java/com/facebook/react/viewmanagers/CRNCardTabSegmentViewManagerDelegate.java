/*
 * Converts bridged props for a card tab segment view into the types of
 * CRNCardTabSegmentViewManagerInterface: a boolean, two ints truncated from Double, and a map and
 * an array passed through as ReadableMap and ReadableArray. Unknown names go to the base delegate,
 * and the view has no commands.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for CRNCardTabSegmentViewManagerInterface. This helps simplifies the setting of
 * properties and calling view commands.
 */
public class CRNCardTabSegmentViewManagerDelegate<
        T extends View,
        U extends
            BaseViewManager<T, ? extends LayoutShadowNode> & CRNCardTabSegmentViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public CRNCardTabSegmentViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "shouldSelectedBottomCorner":
        // null becomes false, and a non-Boolean value throws on unboxing.
        mViewManager.setShouldSelectedBottomCorner(
            view, value == null ? false : (boolean) value);
        break;
      case "dummy":
        // The map and array props are cast without a null check, so null reaches the manager as
        // null.
        mViewManager.setDummy(view, (ReadableMap) value);
        break;
      case "contents":
        mViewManager.setContents(view, (ReadableArray) value);
        break;
      case "tabBluredView":
        mViewManager.setTabBluredView(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "currentIndex":
        // currentIndex is truncated, so 2.0 becomes index 2 and a null value selects index 0.
        mViewManager.setCurrentIndex(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

}
