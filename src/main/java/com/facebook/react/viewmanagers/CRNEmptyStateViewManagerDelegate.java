/*
 * Maps an empty-state component's props onto its view manager and has no receiveCommand override,
 * so commands are left to BaseViewManagerDelegate. String props pass through with null kept as
 * null, and the color prop is converted before the call.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNEmptyStateViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNEmptyStateViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNEmptyStateViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "stateType":
        // Casting null to String yields null, so a cleared stateType reaches the manager as null,
        // just like the guarded string props.
        mViewManager.setStateType(view, (String) value);
        break;
      case "tipMessage":
        mViewManager.setTipMessage(view, value == null ? null : (String) value);
        break;
      case "buttonText":
        mViewManager.setButtonText(view, value == null ? null : (String) value);
        break;
      case "clickText":
        mViewManager.setClickText(view, value == null ? null : (String) value);
        break;
      case "backgroundColor":
        // ColorPropConverter turns the JS color value into an Integer color. The view's context is
        // passed so that platform color references can be resolved.
        mViewManager.setBackgroundColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "backgroundStyle":
        mViewManager.setBackgroundStyle(view, (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
