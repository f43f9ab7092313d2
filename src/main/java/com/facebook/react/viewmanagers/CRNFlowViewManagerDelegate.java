/*
 * Connects a flow view component to its view manager. Two string config props pass through with
 * null kept as null. receiveCommand forwards scroll and configuration commands, each taking its
 * single argument from args slot 0. Two commands read that slot as a boolean and the rest read it
 * as a string, and unlisted names are ignored.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNFlowViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNFlowViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNFlowViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "configNew":
        // configNew and updateConfig arrive in separate setProperty calls, one prop per call.
        mViewManager.setConfigNew(view, value == null ? null : (String) value);
        break;
      case "updateConfig":
        mViewManager.setUpdateConfig(view, value == null ? null : (String) value);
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
      case "trySetParentScrollHolderRef":
        // Each case reads only index 0, so extra args are ignored, and callers must supply at
        // least one element of the expected type.
        mViewManager.trySetParentScrollHolderRef(view, args.getString(0));
        break;
      case "parentDidScroll":
        mViewManager.parentDidScroll(view, args.getString(0));
        break;
      case "updateSyncScrollConfig":
        mViewManager.updateSyncScrollConfig(view, args.getString(0));
        break;
      case "updateSpecificConfig":
        mViewManager.updateSpecificConfig(view, args.getString(0));
        break;
      case "contentScrollToTop":
        mViewManager.contentScrollToTop(view, args.getString(0));
        break;
      case "setEnableFlowViewScroll":
        // Unlike the string payloads of the other commands, these two read a boolean from args.
        mViewManager.setEnableFlowViewScroll(view, args.getBoolean(0));
        break;
      case "setEnableFlowViewScrollCallback":
        mViewManager.setEnableFlowViewScrollCallback(view, args.getBoolean(0));
        break;
      case "updateFlowStickToTopStatus":
        mViewManager.updateFlowStickToTopStatus(view, args.getString(0));
        break;
      case "setFlowViewWidth":
        mViewManager.setFlowViewWidth(view, args.getString(0));
        break;
      case "stopScroll":
        mViewManager.stopScroll(view, args.getString(0));
        break;
    }
  }
}
