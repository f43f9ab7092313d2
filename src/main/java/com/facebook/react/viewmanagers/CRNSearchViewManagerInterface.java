/*
 * Declares the two nullable string setters that CRNSearchViewManagerDelegate calls for the search
 * view's props.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CRNSearchViewManagerInterface<T extends View> {
  void setSearchPlaceholder(T view, @Nullable String value);
  void setRightStyleType(T view, @Nullable String value);
}
