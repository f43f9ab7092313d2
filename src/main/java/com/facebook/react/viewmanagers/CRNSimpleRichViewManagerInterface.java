/*
 * Declares the three nullable string setters that CRNSimpleRichViewManagerDelegate calls, one per
 * prop.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CRNSimpleRichViewManagerInterface<T extends View> {
  void setSelectMenus(T view, @Nullable String value);
  void setTextFragments(T view, @Nullable String value);
  void setPressString(T view, @Nullable String value);
}
