/*
 * Routes the crnParamData prop and five camera commands to a manager implementing
 * CRNCameraViewManagerInterface; other props go to the base delegate. Every command reads a single
 * string from argument index 0.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for CRNCameraViewManagerInterface. This helps simplifies the setting of
 * properties and calling view commands.
 */
public class CRNCameraViewManagerDelegate<
        T extends View,
        U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNCameraViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public CRNCameraViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "crnParamData":
        // null is forwarded as null, and a non-String throws ClassCastException.
        mViewManager.setCrnParamData(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // Command names are matched exactly, so any unlisted name, including a different
    // capitalization, is ignored.
    switch (commandName) {
      case "switchCamera":
      mViewManager.switchCamera(
          view,
          args.getString(0)
          );
      break;
      case "viewAppear":
      // viewAppear and viewDisappear are separate commands, so the JavaScript side must send each
      // one; this delegate does not pair them.
      mViewManager.viewAppear(
          view,
          args.getString(0)
          );
      break;
      case "takePhoto":
      mViewManager.takePhoto(
          view,
          args.getString(0)
          );
      break;
      case "switchFlash":
      mViewManager.switchFlash(
          view,
          args.getString(0)
          );
      break;
      case "viewDisappear":
      mViewManager.viewDisappear(
          view,
          args.getString(0)
          );
      break;
    }
  }
}
