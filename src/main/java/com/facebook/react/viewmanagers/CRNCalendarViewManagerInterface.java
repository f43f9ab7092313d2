/*
 * Declares the two prop setters and two command handlers the calendar delegate calls, each taking
 * a single String.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface CRNCalendarViewManagerInterface<T extends View> {
  void setCrnParamData(T view, String value);
  void setCrnSomeConfigs(T view, String value);
  void refreshSomeConfigs(T view, String value);
  void channelData(T view, String value);
}
