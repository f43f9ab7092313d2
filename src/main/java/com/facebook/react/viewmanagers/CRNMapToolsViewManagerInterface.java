/*
 * Declares the three setters that CRNMapToolsViewManagerDelegate calls, each taking the view and a
 * nullable bridge array or map.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface CRNMapToolsViewManagerInterface<T extends View> {
  void setActionItems(T view, @Nullable ReadableArray value);
  void setDummy(T view, @Nullable ReadableMap value);
  void setToolItems(T view, @Nullable ReadableArray value);
}
