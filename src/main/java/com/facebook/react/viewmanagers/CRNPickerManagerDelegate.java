/*
 * Maps picker props, delivered by name as untyped Objects, onto the typed setters of a view
 * manager implementing CRNPickerManagerInterface. setProperty converts each value to the setter's
 * type, substituting null, 0 or false for a missing value, and hands unknown names to
 * BaseViewManagerDelegate so common view props still apply.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNPickerManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNPickerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNPickerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "normalTextColor":
        mViewManager.setNormalTextColor(view, value == null ? null : (String) value);
        break;
      case "normalTextSize":
        // Numbers arrive as Double and intValue truncates toward zero, so 14.9 becomes 14; null
        // becomes 0.
        mViewManager.setNormalTextSize(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "selectTextColor":
        mViewManager.setSelectTextColor(view, value == null ? null : (String) value);
        break;
      case "selectTextSize":
        mViewManager.setSelectTextSize(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "selected":
        mViewManager.setSelected(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "wrapSelector":
        // A value that is not a Boolean throws ClassCastException at this unboxing cast; null
        // becomes false.
        mViewManager.setWrapSelector(view, value == null ? false : (boolean) value);
        break;
      case "items":
        // Casting null yields null, so a cleared items or dummy prop reaches the setter as null.
        mViewManager.setItems(view, (ReadableArray) value);
        break;
      case "dummy":
        mViewManager.setDummy(view, (ReadableMap) value);
        break;
      case "enabled":
        mViewManager.setEnabled(view, value == null ? false : (boolean) value);
        break;
      case "accessibilityLabel":
        mViewManager.setAccessibilityLabel(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
