/*
 * Maps prop names sent from React Native to the typed setters of a loading view manager, turning a
 * null value into a default before the call.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * Routes the loading view's props; null resets the flags to false and the text to null.
 */
public class CRNLoadingViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNLoadingViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNLoadingViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "needBack":
        // The cast unboxes a Boolean, so a value of any other type throws ClassCastException.
        mViewManager.setNeedBack(view, value == null ? false : (boolean) value);
        break;
      case "loadingText":
        mViewManager.setLoadingText(view, value == null ? null : (String) value);
        break;
      case "clearBgColor":
        mViewManager.setClearBgColor(view, value == null ? false : (boolean) value);
        break;
      case "centerText":
        mViewManager.setCenterText(view, value == null ? false : (boolean) value);
        break;
      default:
        // Unlisted props go to the base delegate's handling of common view props.
        super.setProperty(view, propName, value);
    }
  }
}
