/*
 * Declares the picker setters that CRNPickerManagerDelegate calls, one per prop, with T as the
 * managed view type.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface CRNPickerManagerInterface<T extends View> {
  void setNormalTextColor(T view, @Nullable String value);
  void setNormalTextSize(T view, int value);
  void setSelectTextColor(T view, @Nullable String value);
  void setSelectTextSize(T view, int value);
  void setSelected(T view, int value);
  void setWrapSelector(T view, boolean value);
  void setItems(T view, @Nullable ReadableArray value);
  void setDummy(T view, @Nullable ReadableMap value);
  void setEnabled(T view, boolean value);
  void setAccessibilityLabel(T view, @Nullable String value);
}
