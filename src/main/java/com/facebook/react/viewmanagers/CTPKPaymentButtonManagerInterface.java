/*
 * Declares the setters CTPKPaymentButtonManagerDelegate calls; setCornerRadius takes a primitive
 * float and receives Float.NaN when the prop value is null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

public interface CTPKPaymentButtonManagerInterface<T extends View> {
  void setButtonStyle(T view, @Nullable String value);
  void setButtonType(T view, @Nullable String value);
  void setCornerRadius(T view, float value);
}
