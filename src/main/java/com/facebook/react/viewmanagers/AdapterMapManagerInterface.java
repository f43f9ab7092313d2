/*
 * Declares the typed callbacks a map view manager must provide for AdapterMapManagerDelegate to
 * call: one prop setter and the command handlers, each receiving the target view first. Methods
 * with a commandId parameter receive the second string of the command's arguments, and the rest
 * take a single String, float or boolean value.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface AdapterMapManagerInterface<T extends View> {
  void setInitialProps(T view, String value);
  /**
   * value comes from argument index 0 and commandId from index 1 of the routeSearch command.
   */
  void routeSearch(T view, String value,String commandId);
  void showLocationMarker(T view, String value,String commandId);
  void getMapShot(T view, String value,String commandId);
  void fitBoundsWithPadding(T view, String value,String commandId);
  void removeMarkers(T view, String value,String commandId);
  void removeOverlays(T view, String value,String commandId);
  void districtSearch(T view, String value,String commandId);
  void setMapStyle(T view, String value);
  /**
   * The zoom setters receive a float, which the delegate narrows from the JavaScript double.
   */
  void setZoom(T view, float value);
  void setMaxZoom(T view, float value);
  void getBounds(T view, String value,String commandId);
  void getZoom(T view, String value,String commandId);
  void setMinZoom(T view, float value);
  void addFeatureLayers(T view, String value,String commandId);
  void setCenter2(T view, String value);
  void pointsToPixels(T view, String value,String commandId);
  void setClickablePoi(T view, boolean value);
  void setMapTypeId(T view, String value);
  void setPOI(T view, String value);
  void getCenter(T view, String value,String commandId);
  void setScaleControlPosition(T view, String value);
  void clearOverlays(T view, String value,String commandId);
  void setScaleControlEnabled(T view, boolean value);
  void addOverlays(T view, String value,String commandId);
  void enableRotate(T view, boolean value);
  void enableTilt(T view, boolean value);
  void setZoomAndCenter(T view, String value);
  void setScaleControl(T view, String value);
  void removeFeatureLayers(T view, String value,String commandId);
  void pixelsToPoints(T view, String value,String commandId);
}
