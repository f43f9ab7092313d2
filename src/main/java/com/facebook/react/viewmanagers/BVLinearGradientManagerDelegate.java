/*
 * Routes each property update by name to the matching typed setter on the view manager, unboxing
 * or casting the raw value first; any name not handled here falls through to the base delegate for
 * the common view properties.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class BVLinearGradientManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & BVLinearGradientManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public BVLinearGradientManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "angle":
        // A null angle becomes 0; a non-null value must be a Double or the cast throws.
        mViewManager.setAngle(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "useAngle":
        // A cleared useAngle becomes false.
        mViewManager.setUseAngle(view, value == null ? false : (boolean) value);
        break;
      case "angleCenter":
        // Map and array props are passed as they are, so a cleared prop reaches the setter as
        // null.
        mViewManager.setAngleCenter(view, (ReadableMap) value);
        break;
      case "startPoint":
        mViewManager.setStartPoint(view, (ReadableMap) value);
        break;
      case "endPoint":
        mViewManager.setEndPoint(view, (ReadableMap) value);
        break;
      case "colors":
        mViewManager.setColors(view, (ReadableArray) value);
        break;
      case "locations":
        mViewManager.setLocations(view, (ReadableArray) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
