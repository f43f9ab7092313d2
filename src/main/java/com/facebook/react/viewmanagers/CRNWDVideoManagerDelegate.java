/*
 * Binds a video view manager implementing CRNWDVideoManagerInterface to React Native: loop and url
 * props are set by name, other props go to BaseViewManagerDelegate, and the stop and play commands
 * are relayed without arguments.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNWDVideoManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNWDVideoManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNWDVideoManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "loop":
        // A null loop becomes false; a non-Boolean value throws ClassCastException at the unboxing
        // cast.
        mViewManager.setLoop(view, value == null ? false : (boolean) value);
        break;
      case "url":
        mViewManager.setUrl(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // args is unused, and any command name other than stop or play is ignored.
    switch (commandName) {
      case "stop":
        mViewManager.stop(view);
        break;
      case "play":
        mViewManager.play(view);
        break;
    }
  }
}
