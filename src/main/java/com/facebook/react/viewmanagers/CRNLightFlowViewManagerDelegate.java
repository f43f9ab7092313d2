/*
 * Connects a light flow view to its manager. The config prop passes as a string with null kept as
 * null, and one command scrolls the view to a visible state using the string in args slot 0. Other
 * props go to the base delegate, and other commands are ignored.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNLightFlowViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNLightFlowViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNLightFlowViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "config":
        mViewManager.setConfig(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(
    @NonNull T view,
    String commandName,
    @Nullable ReadableArray args) {
    switch (commandName) {
      case "scrollLightFlowViewToVisibleState":
        // Only index 0 is read, so this command needs at least one string argument.
        mViewManager.scrollLightFlowViewToVisibleState(view, args.getString(0));
        break;
    }
  }
}
