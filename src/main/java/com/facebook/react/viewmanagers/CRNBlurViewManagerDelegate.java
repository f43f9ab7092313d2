/*
 * Converts bridged prop values for a blur view into the Java types of CRNBlurViewManagerInterface
 * and calls the matching setter, passing unknown names to the base delegate. Numbers arrive as
 * Double and colors go through ColorPropConverter with the view's context. The view has no
 * commands.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for CRNBlurViewManagerInterface. This helps simplifies the setting of properties
 * and calling view commands.
 */
public class CRNBlurViewManagerDelegate<
        T extends View,
        U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNBlurViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public CRNBlurViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "downsampleFactor":
        // A null value becomes 0.f, which widens to 0.0 for the double parameter; otherwise the
        // Double passes without loss.
        mViewManager.setDownsampleFactor(
            view, value == null ? 0.f : ((Double) value).doubleValue());
        break;
      case "reducedTransparencyFallbackColor":
        // overlayColor uses the same conversion, and the result is passed on as a boxed Integer,
        // matching the interface.
        mViewManager.setReducedTransparencyFallbackColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "blurRadius":
        mViewManager.setBlurRadius(view, value == null ? 0.f : ((Double) value).doubleValue());
        break;
      case "viewRef":
        mViewManager.setViewRef(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "overlayColor":
        mViewManager.setOverlayColor(
            view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "blurType":
        // Unlike the other props, blurType has no null check, so a null value stays null after the
        // cast.
        mViewManager.setBlurType(view, (String) value);
        break;
      case "blurAmount":
        mViewManager.setBlurAmount(view, value == null ? 0.f : ((Double) value).doubleValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

}
