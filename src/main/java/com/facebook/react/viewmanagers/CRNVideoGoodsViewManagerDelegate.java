/*
 * Links a view manager implementing CRNVideoGoodsViewManagerInterface to React Native:
 * crnParamData is set as a String through setProperty, and the cleanScreen and channelMethod
 * commands are relayed with their first argument.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNVideoGoodsViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNVideoGoodsViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNVideoGoodsViewManagerDelegate(U viewManager) {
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
      case "cleanScreen":
        // Reads args as a list whose first element is a string, so callers must send at least one
        // argument; any unmatched command name is ignored.
        mViewManager.cleanScreen(view, args.getString(0));
        break;
      case "channelMethod":
        mViewManager.channelMethod(view, args.getString(0));
        break;
    }
  }
}
