/*
 * Passes a video view's url and loop props to its manager and forwards the play and stop commands.
 * url keeps null as null, loop turns null into false, and other props go to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNHGIFVideoManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNHGIFVideoManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNHGIFVideoManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "url":
        // A cleared url reaches setUrl as null, so the manager has to handle a missing source.
        mViewManager.setUrl(view, value == null ? null : (String) value);
        break;
      case "loop":
        // When no value is sent, looping is off.
        mViewManager.setLoop(view, value == null ? false : (boolean) value);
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
    // Both commands ignore args, and unknown names are dropped.
    switch (commandName) {
      case "play":
        mViewManager.play(view);
        break;
      case "stop":
        mViewManager.stop(view);
        break;
    }
  }
}
