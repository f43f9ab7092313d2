/*
 * Routes two string props and two string commands for a calendar view to a manager implementing
 * CRNCalendarViewManagerInterface; other props go to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for CRNCalendarViewManagerInterface. This helps simplifies the setting of
 * properties and calling view commands.
 */
public class CRNCalendarViewManagerDelegate<
        T extends View,
        U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNCalendarViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public CRNCalendarViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "crnParamData":
        // Both string props pass null through unchanged and throw ClassCastException on a
        // non-String value.
        mViewManager.setCrnParamData(view, value == null ? null : (String) value);
        break;
      case "crnSomeConfigs":
        // crnSomeConfigs is set through its own setter as a prop, while refreshSomeConfigs below
        // carries its value as a command argument instead.
        mViewManager.setCrnSomeConfigs(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // Each command reads one string from index 0; names other than refreshSomeConfigs and
    // channelData are ignored.
    switch (commandName) {
      case "refreshSomeConfigs":
      mViewManager.refreshSomeConfigs(
          view,
          args.getString(0)
          );
      break;
      case "channelData":
      mViewManager.channelData(
          view,
          args.getString(0)
          );
      break;
    }
  }
}
