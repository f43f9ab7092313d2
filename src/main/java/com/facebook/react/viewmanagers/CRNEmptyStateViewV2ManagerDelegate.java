/*
 * Maps a second empty-state component's props onto its view manager. All props are strings passed
 * through unchanged, null included, except darkMode, which is unboxed to a boolean. Unknown names
 * go to the base delegate, and no commands are handled here.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNEmptyStateViewV2ManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNEmptyStateViewV2ManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNEmptyStateViewV2ManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "stateType":
        // The bare cast passes null through, which matches the explicit null checks on the other
        // string props.
        mViewManager.setStateType(view, (String) value);
        break;
      case "tipMessage":
        mViewManager.setTipMessage(view, value == null ? null : (String) value);
        break;
      case "clickText":
        mViewManager.setClickText(view, value == null ? null : (String) value);
        break;
      case "buttonText":
        mViewManager.setButtonText(view, value == null ? null : (String) value);
        break;
      case "tipSubMessage":
        mViewManager.setTipSubMessage(view, value == null ? null : (String) value);
        break;
      case "highlightText":
        mViewManager.setHighlightText(view, value == null ? null : (String) value);
        break;
      case "darkMode":
        // A null darkMode becomes false, so clearing the prop turns dark mode off.
        mViewManager.setDarkMode(view, value == null ? false : (boolean) value);
        break;
      case "bizType":
        mViewManager.setBizType(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
