/*
 * Setters that the modal host delegate calls; identifier, transparent and visible are primitives,
 * so the delegate supplies 0.0F or false for null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNModalHostViewManagerInterface<T extends View> {
  void setAnimationType(T view, @Nullable String value);
  void setIdentifier(T view, float value);
  void setTransparent(T view, boolean value);
  void setVisible(T view, boolean value);
}
