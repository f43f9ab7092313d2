/*
 * Declares one setter per gradient property for the delegate to call; the float and boolean
 * setters always get a value, while the map and array setters may receive null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface BVLinearGradientManagerInterface<T extends View> {
  void setAngle(T view, float value);
  void setUseAngle(T view, boolean value);
  void setAngleCenter(T view, @Nullable ReadableMap value);
  void setStartPoint(T view, @Nullable ReadableMap value);
  void setEndPoint(T view, @Nullable ReadableMap value);
  void setColors(T view, @Nullable ReadableArray value);
  void setLocations(T view, @Nullable ReadableArray value);
}
