/*
 * Declares the prop setter and the boolean forbiddenScroll handler that the asset-select delegate
 * calls.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface CRNAssetSelectViewManagerInterface<T extends View> {
  void setCrnParamData(T view, String value);
  void forbiddenScroll(T view, boolean value);
}
