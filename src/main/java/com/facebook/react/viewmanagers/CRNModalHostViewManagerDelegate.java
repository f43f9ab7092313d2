/*
 * Dispatches modal host props by name to the view manager. It replaces null with a default for the
 * primitive-typed ones and sends unknown names to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNModalHostViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNModalHostViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNModalHostViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "animationType":
        mViewManager.setAnimationType(view, value == null ? null : (String) value);
        break;
      case "identifier":
        // The value must be a Double or the cast throws. It is then narrowed to float, and null
        // becomes 0.0F.
        mViewManager.setIdentifier(view, value == null ? 0.0F : ((Double) value).floatValue());
        break;
      case "transparent":
        // The cast unboxes a Boolean, and testing for null first yields false instead of a
        // NullPointerException from unboxing.
        mViewManager.setTransparent(view, value == null ? false : (boolean) value);
        break;
      case "visible":
        mViewManager.setVisible(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
