/*
 * Declares the one setter CRNSideToolBoxManagerDelegate calls for configNew, which may receive
 * null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CRNSideToolBoxManagerInterface<T extends View> {
  void setConfigNew(T view, @Nullable String value);
}
