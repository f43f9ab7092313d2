/*
 * Connects a video view manager implementing CRNTrainVideoManagerInterface to React Native:
 * setProperty forwards crnParamData as a String, and receiveCommand turns the command names
 * releaseAdr, stop and play into argument-less calls.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNTrainVideoManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNTrainVideoManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNTrainVideoManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "crnParamData":
        mViewManager.setCrnParamData(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    switch (commandName) {
      case "releaseAdr":
        mViewManager.releaseAdr(view);
        break;
      case "stop":
        mViewManager.stop(view);
        break;
      case "play":
        mViewManager.play(view);
        break;
    }
  }
}
