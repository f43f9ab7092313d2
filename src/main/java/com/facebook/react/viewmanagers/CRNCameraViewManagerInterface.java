/*
 * Declares the prop setter and the five single-String command handlers that the camera delegate
 * invokes on its view manager.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface CRNCameraViewManagerInterface<T extends View> {
  void setCrnParamData(T view, String value);
  void switchCamera(T view, String value);
  void viewAppear(T view, String value);
  void takePhoto(T view, String value);
  void switchFlash(T view, String value);
  void viewDisappear(T view, String value);
}
