/*
 * Maps React Native prop names and commands to a scrollable view manager. Every prop here arrives
 * as a string, with null forwarded as null, and one command is routed.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * Routes the three JSON-string props and the scrollTo command.
 */
public class ScrollableViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & ScrollableViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public ScrollableViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "stickyHeaderIndices":
        // A string cast means any non-string value throws ClassCastException.
        mViewManager.setStickyHeaderIndices(view, value == null ? null : (String) value);
        break;
      case "scrollPosition":
        mViewManager.setScrollPosition(view, value == null ? null : (String) value);
        break;
      case "contentInset":
        mViewManager.setContentInset(view, value == null ? null : (String) value);
        break;
      default:
        // Other props fall through to the base delegate.
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(@NonNull T view, String commandName, @Nullable ReadableArray args) {
    // Only scrollTo is handled. Any other command name is ignored without error, and the base
    // class is not consulted.
    switch (commandName) {
      case "scrollTo":
        // The first argument is passed on as the position's JSON string.
        mViewManager.scrollTo(view, args.getString(0));
        break;
    }
  }
}
