/*
 * Maps the boxType, iconColor and moreMenuData props onto the message box view manager, converting
 * each raw value first and passing any other name to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNMessageBoxManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNMessageBoxManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNMessageBoxManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "boxType":
        mViewManager.setBoxType(view, value == null ? null : (String) value);
        break;
      case "iconColor":
        // Colors go through ColorPropConverter with the view's context, yielding a boxed color
        // int. A null value skips conversion and is passed on as null.
        mViewManager.setIconColor(view, value == null ? null : ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "moreMenuData":
        mViewManager.setMoreMenuData(view, value == null ? null : (String) value);
        break;
      default:
        // Names without a case here fall to BaseViewManagerDelegate.
        super.setProperty(view, propName, value);
    }
  }
}
