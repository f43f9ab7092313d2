/*
 * Declares the props and commands for the V3 map view manager, each taking the target view of type
 * T first, and every method returns void. It opens with methods of its own, covering scroll and
 * gesture flags, scale-bar placement, screenshot capture and annotation adds with extra arguments,
 * then repeats most of CRNMapProxyViewManagerInterface. The two interfaces share no supertype, and
 * a few same-named methods differ in parameters, so a class implementing both must supply each
 * signature separately.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface CRNMapViewV3ManagerInterface<T extends View> {
  void setScrollEnabled(T view, boolean value);
  void setNeedFitAllAnnotations(T view, boolean value);
  void setShowOperateLayer(T view, boolean value);
  /**
   * Overloaded: one form takes two ints and the other a nullable string. An implementation must
   * provide both, and the differing argument counts keep calls from being ambiguous.
   */
  void setScaleBarPoint(T view, int x, int y);
  void setScaleBarPoint(T view, @Nullable String cmd);
  void setChangeCenterWithDoubleTouchPointEnabled(T view, boolean value);
  void setLineWidthAdjustment(T view, boolean value);
  void setGestureZoomAnimationEnabled(T view, boolean value);
  void setAnnotationAnimationTypeString(T view, @Nullable String cmd);
  /**
   * Returns void, so whatever this call produces must leave by another route; the nullable string
   * is its only input besides the view.
   */
  void captureScreenShot(T view, @Nullable String cmd);
  /**
   * These unsuffixed setters coexist with setProductName2 and setCustomMapStyleID2 below, all four
   * taking a nullable string, so an implementation needs four distinct methods.
   */
  void setProductName(T view, @Nullable String cmd);
  void setCustomMapStyleID(T view, @Nullable String cmd);
  /**
   * The three WithCallback methods mirror addMapAnnotationsForProxyView,
   * addMapAnnotationsForProxyViewV2WithPadding and addMapAnnotationsForProxyViewAutoScale below,
   * each with one extra trailing nullable string. The padding and auto-scale forms keep their
   * boolean in place.
   */
  void addMapAnnotationsForProxyViewWithCallback(T view, @Nullable String cmd, @Nullable String cmd2);
  void addMapAnnotationsForProxyViewWithPaddingWithCallback(T view, @Nullable String cmd, @Nullable String cmd2, boolean value, @Nullable String cmd3);
  void addMapAnnotationsForProxyViewAutoScaleWithCallback(T view, @Nullable String cmd, boolean value, @Nullable String cmd2);
  /**
   * From here the list follows CRNMapProxyViewManagerInterface in largely the same order, with the
   * differences noted below.
   */
  void setMapTouchable(T view, boolean value);
  void setInitialProps(T view, @Nullable String value);
  void setOverlookEnabled(T view, boolean value);
  void setRotateEnabled(T view, boolean value);
  /**
   * Minimum and maximum zoom are separate float setters, so this contract does not keep one below
   * the other.
   */
  void setMinZoomLevel(T view, float value);
  void setMaxZoomLevel(T view, float value);
  void setProductName2(T view, @Nullable String value);
  void setCustomMapStyleID2(T view, @Nullable String value);
  void setCustomeMapRegionForProxyView(T view, @Nullable String cmd, boolean animated);
  /**
   * Takes only the view here, whereas CRNMapProxyViewManagerInterface adds a nullable string, so a
   * class implementing both needs both overloads.
   */
  void resumeMap(T view);
  void startPolylineAnimation(T view, boolean reverse);
  void stopPolylineAnimation(T view);
  void setAddAnnotationWithAnimation(T view, boolean sceneStart);
  /**
   * Returns void despite the get prefix, and the nullable string is its only input besides the
   * view.
   */
  void getCurrentCenterProxyView(T view, @Nullable String cmd);
  void removeHeatMapForProxyView(T view);
  void updateAnnotationForProxyView(T view, @Nullable String cmd);
  void removeMapAnnotationForProxyView(T view, @Nullable String cmd);
  void moveAnnotationStartForProxyView(T view, @Nullable String cmd, @Nullable String cmd2);
  void addMoveableAnnotationForProxyView(T view, @Nullable String cmd);
  void deleteMoveableAnnotation(T view);
  void clearRouteOverlayForProxyView(T view);
  void drawHeatMapForProxyView(T view, @Nullable String cmd, @Nullable String cmd2);
  void showCardsAnnotationsForProxyView(T view, @Nullable String cmd);
  void removeAllMapAnnotationsForProxyView(T view);
  void addMapAnnotationsAndUserLocationForProxyViewV2WithPadding(T view, @Nullable String cmd, @Nullable String cmd2, boolean value, @Nullable String cmd3);
  void refreshCurrentUserLocationActionForProxyView(T view);
  void drawPolylineForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, float value2, boolean dotted, boolean value3);
  void removeMapAnnotationsForProxyView(T view, @Nullable String cmd);
  /**
   * Sits directly after removeMapAnnotationsForProxyView here but near the end in
   * CRNMapProxyViewManagerInterface. Java matches by signature, so the position has no effect.
   */
  void isMoveableAnnotationExist(T view, @Nullable String cmd);
  void clearPolygonWithIdForProxyView(T view, @Nullable String cmd);
  void clearPolyLineWithLineIdForProxyView(T view, @Nullable String cmd);
  void clearAllPolyLineForProxyView(T view);
  void clearCircleForProxyView(T view, @Nullable String cmd);
  void currentZoomLevelForProxyView(T view, @Nullable String cmd);
  /**
   * Parameters keep the base polyline order of two strings, an int, a float, dotted and a boolean.
   * This method then adds a line id string, and the next adds a display priority int as well.
   */
  void drawPolylineWithLineIdForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, float value2, boolean dotted, boolean value3, @Nullable String cmd3);
  void drawPolylineWithLineIdAndDisplayPriorityForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, float value2, boolean dotted, boolean animated, @Nullable String cmd3, int displayPriority);
  /**
   * The animation variants omit the float and the dotted flag.
   */
  void drawPolylineWithAnimationForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, boolean animated);
  void drawPolylineWithAnimationAndLineIdForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, boolean animated, @Nullable String cmd3);
  void drawPolylineWithAnimationAndLineIdDisplayPriorityForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, boolean animated, @Nullable String cmd3, int displayPriority);
  void drawPolylinesWithLineIdAndDisplayPriorityForProxyView(T view, @Nullable String cmd, boolean animated);
  void sortPolylineByDisplayPriority(T view);
  /**
   * Takes three nullable strings and an extra boolean before its ints, unlike the two strings of
   * drawArclineForProxyView.
   */
  void drawArcline(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3, boolean value, int value2, int value3, boolean dotted, boolean animated);
  void drawArclineForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, boolean dotted, boolean animated);
  void drawCircleForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, float value, int value2, int value3, int value4);
  /**
   * Route versions grow by appending: V2 adds an int, a float and a boolean to V1, and V3 adds
   * autoZoom and a paths string.
   */
  void drawRouteForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value);
  void drawRouteForProxyViewV2(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, float value3, boolean value4);
  void drawRouteForProxyViewV3(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, float value3, boolean value4, boolean autoZoom, @Nullable String paths);
  void drawRouteWithoutChangeScaleForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, float value3, boolean value4);
  void drawRouteWithWayPointsForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3, int value, int value2, float value3, boolean value4, boolean animated, @Nullable String cmd4);
  void drawPolygonForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, int value3, boolean value4, boolean autoZoom);
  void drawPolygonWithIdForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, int value3, boolean value4, boolean value5, @Nullable String cmd3);
  void addMapAnnotationsForProxyViewAutoScale(T view, @Nullable String cmd, boolean sceneStart);
  void addMapAnnotationsForProxyView(T view, @Nullable String cmd);
  void addMapAnnotationsForProxyViewV2(T view, @Nullable String cmd);
  void addMapAnnotationsForProxyViewV2WithPadding(T view, @Nullable String cmd, @Nullable String cmd2, boolean autoZoom);
  void calculateRouteDistanceForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, @Nullable String cmd3);
  void calculateRouteETAForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, @Nullable String cmd3);
  void navigateForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void getScaleBarSizeForProxyView(T view, @Nullable String cmd);
  void getMiddleCoordinateOfAnnotation(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void setCenterCoordinateForProxyView(T view, @Nullable String cmd, float value, boolean animated);
  void setCenterCoordinateForProxyViewV2(T view, @Nullable String cmd, boolean animated);
  void setCenterCoordinateAnnotationForProxyView(T view, @Nullable String cmd, boolean animatedMove);
  void getCurrentZoomLevelForProxyView(T view, @Nullable String cmd);
  void scaleMapAnnotationsForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, boolean animated);
  void getVisibleMapWidthForProxyView(T view, @Nullable String cmd);
  void getVisibleMapHeightForProxyView(T view, @Nullable String cmd);
  void existAnnotationsForProxyView(T view, @Nullable String cmd);
  /**
   * Takes a float here, while CRNMapProxyViewManagerInterface declares setShownZoom with an int,
   * so a class implementing both needs both overloads.
   */
  void setShownZoom(T view, float value);
  void registerMapStyleForProxyView(T view, @Nullable String cmd);
  void enableCustomMapStyleForProxyView(T view);
  void disableCustomMapStyleForProxyView(T view);
  void regionToFitMapAnnotations(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void zoomToFitMapAnnotationForProxyView(T view, boolean animated);
  void zoomToFitMapAnnotationWithUserLoacationForProxyView(T view, boolean animated);
  void showsUserLocationForProxyView(T view, boolean value);
  void showCalloutViewWithModelForProxyView(T view, @Nullable String cmd, @Nullable String cmd2);
  void removeCalloutViewForProxyView(T view);
  void districtSearchCity(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void showHeatMapForProxyView(T view, boolean value);
  /**
   * setForbiddenGestures, which sits between showHeatMapForProxyView and this method in
   * CRNMapProxyViewManagerInterface, is not declared here.
   */
  void convertCoordinateForProxyView(T view, @Nullable String cmd, @Nullable String cmd2);
  void convertCoordinatesForProxyView(T view, @Nullable String cmd, @Nullable String cmd2);
  void setShowUserLocationDirection(T view, boolean value);
  void setShowMapType(T view, int value);
  void setUseDirectionModeForNav(T view, boolean value);
  void setUseDirectionModeWithTrafficForNav(T view, boolean value);
  void setShowNavigationButton(T view, boolean value);
  void getRegion(T view, @Nullable String cmd);
  void disableCompass(T view);
  void getAnnotationListInScreen(T view, @Nullable String cmd);
  void getCenterCoordinateForProxyView(T view, @Nullable String cmd);
  /**
   * switchMap, which precedes this method in CRNMapProxyViewManagerInterface, has no counterpart
   * here.
   */
  void unSelectAnnotationForProxyView(T view, @Nullable String cmd);
  void setShownAnnotationList(T view, @Nullable String cmd);
  void indoorLocate(T view, @Nullable String cmd);
  void showIndoorMapWithAnnotation(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void switchBaseIndoorMapFloor(T view, @Nullable String cmd, @Nullable String cmd2);
  void addMapAnnotationForProxyView(T view, @Nullable String cmd);
  /**
   * setMapReferenceCoordinate, which comes between addMapAnnotationForProxyView and this method in
   * CRNMapProxyViewManagerInterface, is absent here.
   */
  void selectAnnotationForProxyView(T view, @Nullable String cmd);
  void selectAnnotationWithoutCallbackForProxyView(T view, @Nullable String cmd);
  void isAnnotationInArea(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void isAnnotationInScreen(T view, @Nullable String cmd, @Nullable String cmd2);
  /**
   * The list ends here, and setResetSelectedAnnotationOnMapTouch, the proxy interface's last
   * method, is not declared.
   */
  void calcMeterBetweenCoordinate(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
}
