/*
 * Routes React Native props and commands to a custom scroll view's manager. Every prop falls
 * through to the base delegate. The two commands tell the manager that loading or refreshing has
 * finished.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNCustomScrollViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNCustomScrollViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNCustomScrollViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    // This component has no props of its own, so every name goes to BaseViewManagerDelegate, which
    // handles the shared view props.
    switch (propName) {
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(
    @NonNull T view,
    String commandName,
    @Nullable ReadableArray args) {
    // Neither command reads args, and command names not listed here have no effect.
    switch (commandName) {
      case "setLoadDone":
        mViewManager.setLoadDone(view);
        break;
      case "setRefreshDone":
        mViewManager.setRefreshDone(view);
        break;
    }
  }
}
