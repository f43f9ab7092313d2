/*
 * Forwards commands for a hotel list view to its manager. The view defines no props of its own, so
 * setProperty leaves all of them to the base delegate. Two commands pass the string in args slot
 * 0, while disposeView takes no argument.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNHotelFlutterListViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNHotelFlutterListViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNHotelFlutterListViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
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
    switch (commandName) {
      case "setDestinationParam":
        // setDestinationParam and selectHotelTab need at least one string argument, and command
        // names not matched here are ignored.
        mViewManager.setDestinationParam(view, args.getString(0));
        break;
      case "selectHotelTab":
        mViewManager.selectHotelTab(view, args.getString(0));
        break;
      case "disposeView":
        mViewManager.disposeView(view);
        break;
    }
  }
}
