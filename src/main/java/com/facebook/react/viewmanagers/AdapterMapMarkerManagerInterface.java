/*
 * Declares the setters and the updateAttributes command handler that
 * AdapterMapMarkerManagerDelegate calls on a marker view manager; the int props receive values the
 * delegate has already truncated from doubles.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface AdapterMapMarkerManagerInterface<T extends View> {
  void setDirections(T view, int value);
  void setAccessibilityDescription(T view, String value);
  void setIdentify(T view, String value);
  void setOffset(T view, String value);
  void setZIndexNew(T view, int value);
  void setCoordinatePoint(T view, String value);
  void updateAttributes(T view, String value);
  void setAnimation(T view, int value);
  void setPoiCollided(T view, boolean value);
}
