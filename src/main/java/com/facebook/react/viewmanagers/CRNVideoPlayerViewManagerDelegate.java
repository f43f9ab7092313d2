/*
 * Bridges a video player view manager implementing CRNVideoPlayerViewManagerInterface to React
 * Native. setProperty forwards crnParamData as a String and sends other prop names to
 * BaseViewManagerDelegate. receiveCommand maps sixteen command names to methods of the same name;
 * reset takes no data, while each of the other fifteen receives the first element of args as a
 * string.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class CRNVideoPlayerViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & CRNVideoPlayerViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public CRNVideoPlayerViewManagerDelegate(U viewManager) {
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
      case "play":
        // All commands except reset read args.getString(0), so the caller must supply at least one
        // argument; its string format is left to the manager.
        mViewManager.play(view, args.getString(0));
        break;
      case "reset":
        // reset never reads args, so it may be sent with an empty list.
        mViewManager.reset(view);
        break;
      case "pause":
        mViewManager.pause(view, args.getString(0));
        break;
      case "replay":
        mViewManager.replay(view, args.getString(0));
        break;
      case "switchToForegroundPlay":
        mViewManager.switchToForegroundPlay(view, args.getString(0));
        break;
      case "switchToBackgroundPause":
        mViewManager.switchToBackgroundPause(view, args.getString(0));
        break;
      case "showProgressInEmbed":
        mViewManager.showProgressInEmbed(view, args.getString(0));
        break;
      case "seekto":
        mViewManager.seekto(view, args.getString(0));
        break;
      case "hideLockMenuInEmbed":
        mViewManager.hideLockMenuInEmbed(view, args.getString(0));
        break;
      case "channelMethod":
        mViewManager.channelMethod(view, args.getString(0));
        break;
      case "enterFullScreen":
        mViewManager.enterFullScreen(view, args.getString(0));
        break;
      case "exitFullScreen":
        mViewManager.exitFullScreen(view, args.getString(0));
        break;
      case "onBackPressed":
        mViewManager.onBackPressed(view, args.getString(0));
        break;
      case "changeMute":
        mViewManager.changeMute(view, args.getString(0));
        break;
      case "release":
        mViewManager.release(view, args.getString(0));
        break;
      case "rate":
        mViewManager.rate(view, args.getString(0));
        break;
    }
  }
}
