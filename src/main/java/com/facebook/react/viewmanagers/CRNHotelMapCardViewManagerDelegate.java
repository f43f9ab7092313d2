/*
 * Connects a hotel map card view to its manager. The style prop arrives as a string with null kept
 * as null. Three commands are forwarded: two carry a string from args slot 0 and disposeView
 * carries none. Unknown props go to the base delegate, and unknown commands are ignored.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNHotelMapCardViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNHotelMapCardViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNHotelMapCardViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "style":
        mViewManager.setStyle(view, value == null ? null : (String) value);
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
      case "changeMapCardParam":
        // Both parameter commands read only args.getString(0), so the payload must be a string in
        // the first slot.
        mViewManager.changeMapCardParam(view, args.getString(0));
        break;
      case "initMapCardParam":
        mViewManager.initMapCardParam(view, args.getString(0));
        break;
      case "disposeView":
        mViewManager.disposeView(view);
        break;
    }
  }
}
