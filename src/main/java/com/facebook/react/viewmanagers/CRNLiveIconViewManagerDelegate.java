/*
 * Passes a live icon view's iconConfig prop to its manager as a string, keeping null as null. All
 * other props go to the base delegate, and no commands are handled here.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNLiveIconViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNLiveIconViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNLiveIconViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "iconConfig":
        // The cast runs after the null check, so a non-string iconConfig throws ClassCastException
        // instead of arriving as null.
        mViewManager.setIconConfig(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
