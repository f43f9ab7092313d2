/*
 * Turns a text input component's props and commands into typed calls on its view manager.
 * setProperty unboxes each bridge value and uses a fixed default when JS sends null or clears the
 * prop. receiveCommand forwards named commands, and most of them pass the string in args slot 0.
 * Unmatched prop names go to the base delegate, and unmatched command names are ignored.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNDestTextInputManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNDestTextInputManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNDestTextInputManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "fontSize":
        // Bridge numbers arrive as Double, so they are narrowed here. A null value gives the
        // default font size of 16f.
        mViewManager.setFontSize(view, value == null ? 16f : ((Double) value).floatValue());
        break;
      case "textColor":
        mViewManager.setTextColor(view, value == null ? null : (String) value);
        break;
      case "editable":
        // A null value leaves the field editable (true), and scrollEnabled below uses the same
        // default.
        mViewManager.setEditable(view, value == null ? true : (boolean) value);
        break;
      case "maxLength":
        // intValue truncates, so 12.7 becomes 12, and a null value gives 0.
        mViewManager.setMaxLength(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "minViewH":
        // Both height bounds fall back to 0f when unset.
        mViewManager.setMinViewH(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "maxViewH":
        mViewManager.setMaxViewH(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "scrollEnabled":
        mViewManager.setScrollEnabled(view, value == null ? true : (boolean) value);
        break;
      case "textInit":
        mViewManager.setTextInit(view, value == null ? null : (String) value);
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
      case "focus":
        mViewManager.focus(view);
        break;
      case "blur":
        mViewManager.blur(view);
        break;
      case "appendTextAndScrollToBottom":
        // These commands read args.getString(0) directly, so callers must pass at least one string
        // argument.
        mViewManager.appendTextAndScrollToBottom(view, args.getString(0));
        break;
      case "resetAttrbuteTextAndScrollToBottom":
        mViewManager.resetAttrbuteTextAndScrollToBottom(view, args.getString(0));
        break;
      case "addCtag":
        mViewManager.addCtag(view, args.getString(0));
        break;
      case "parseAttributedContentWithCtag":
        mViewManager.parseAttributedContentWithCtag(view, args.getString(0));
        break;
      case "getTopicCount":
        mViewManager.getTopicCount(view, args.getString(0));
        break;
      case "clear":
        mViewManager.clear(view);
        break;
    }
  }
}
