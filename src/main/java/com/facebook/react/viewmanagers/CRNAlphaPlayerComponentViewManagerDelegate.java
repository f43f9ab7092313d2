/*
 * Routes the crnParamData prop and the play command for an alpha player view to a manager
 * implementing CRNAlphaPlayerComponentViewManagerInterface; other props go to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for CRNAlphaPlayerComponentViewManagerInterface. This helps simplifies the
 * setting of properties and calling view commands.
 */
public class CRNAlphaPlayerComponentViewManagerDelegate<
        T extends View,
        U extends
            BaseViewManager<T, ? extends LayoutShadowNode> & CRNAlphaPlayerComponentViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public CRNAlphaPlayerComponentViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "crnParamData":
        // The prop is passed on as a raw String; null clears it, and any other non-String type
        // throws ClassCastException.
        mViewManager.setCrnParamData(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // Only play is handled; it reads one string from index 0, and any other command name is
    // ignored.
    switch (commandName) {
      case "play":
      mViewManager.play(
          view,
          args.getString(0)
          );
      break;
    }
  }
}
