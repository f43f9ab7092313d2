/*
 * Routes props by name to the map tools view manager. setProperty matches actionItems, dummy and
 * toolItems, casts each value to the bridge type its setter expects, and hands every other name to
 * the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNMapToolsViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNMapToolsViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNMapToolsViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "actionItems":
        // A value of any other type throws ClassCastException here, while null passes through as
        // null.
        mViewManager.setActionItems(view, value == null ? null : (ReadableArray) value);
        break;
      case "dummy":
        mViewManager.setDummy(view, (ReadableMap) value);
        break;
      case "toolItems":
        mViewManager.setToolItems(view, value == null ? null : (ReadableArray) value);
        break;
      default:
        // Unlisted names go to BaseViewManagerDelegate, so adding a case above takes that name
        // away from it.
        super.setProperty(view, propName, value);
    }
  }
}
