/*
 * Abstract base for React view managers of LorbeTecView types, requiring each one to apply an
 * orderKey string to a view.
 */
package com.lorbetec;

import com.lorbetec.views.LorbeTecView.LorbeTecView;
import com.facebook.react.views.view.ReactViewManager;

public abstract class LorbeTecViewManagerSpec<T extends LorbeTecView> extends ReactViewManager {

  public abstract void setOrderKey(T view, String orderKey);
}
