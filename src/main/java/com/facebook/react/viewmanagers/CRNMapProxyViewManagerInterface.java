/*
 * Declares the props and commands that a view manager for the map proxy view must implement, each
 * taking the target view of type T first and its arguments after. Every method returns void, so
 * anything a call yields has to leave by some route other than a return value. Text inputs are
 * nullable strings, while booleans, ints and floats are primitives that cannot carry null.
 * CRNMapViewV3ManagerInterface declares a near-copy of this list, but the two share no supertype
 * and a few same-named methods differ in parameters.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * T is bounded by View, so each implementation fixes one view class and the compiler checks that
 * every method receives that class.
 */
public interface CRNMapProxyViewManagerInterface<T extends View> {
  /**
   * Boolean and numeric parameters like this one are primitives. A caller working from a
   * possibly-null prop value must therefore choose a default first, as
   * CRNModalHostViewManagerDelegate does with false and 0.0F.
   */
  void setMapTouchable(T view, boolean value);
  void setInitialProps(T view, @Nullable String value);
  void setOverlookEnabled(T view, boolean value);
  void setRotateEnabled(T view, boolean value);
  /**
   * Minimum and maximum zoom are independent setters, so nothing in this contract keeps one below
   * the other.
   */
  void setMinZoomLevel(T view, float value);
  void setMaxZoomLevel(T view, float value);
  /**
   * The 2 suffix keeps these apart from setProductName and setCustomMapStyleID.
   * CRNMapViewV3ManagerInterface declares those alongside its own 2-suffixed copies, and this
   * interface omits them.
   */
  void setProductName2(T view, @Nullable String value);
  void setCustomMapStyleID2(T view, @Nullable String value);
  void setCustomeMapRegionForProxyView(T view, @Nullable String cmd, boolean animated);
  /**
   * Takes a nullable string here but only the view in CRNMapViewV3ManagerInterface, so a class
   * implementing both needs two overloads.
   */
  void resumeMap(T view, @Nullable String cmd);
  void startPolylineAnimation(T view, boolean reverse);
  void stopPolylineAnimation(T view);
  void setAddAnnotationWithAnimation(T view, boolean sceneStart);
  /**
   * Despite the get prefix it returns void, and the nullable string is its only input besides the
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
  /**
   * Order is two nullable strings, an int, a float, the dotted flag and a boolean. The LineId
   * variant appends a nullable string, and the DisplayPriority variant then appends an int.
   */
  void drawPolylineForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, float value2, boolean dotted, boolean value3);
  void removeMapAnnotationsForProxyView(T view, @Nullable String cmd);
  void clearPolygonWithIdForProxyView(T view, @Nullable String cmd);
  void clearPolyLineWithLineIdForProxyView(T view, @Nullable String cmd);
  void clearAllPolyLineForProxyView(T view);
  void clearCircleForProxyView(T view, @Nullable String cmd);
  void currentZoomLevelForProxyView(T view, @Nullable String cmd);
  void drawPolylineWithLineIdForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, float value2, boolean dotted, boolean value3, @Nullable String cmd3);
  void drawPolylineWithLineIdAndDisplayPriorityForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, float value2, boolean dotted, boolean animated, @Nullable String cmd3, int displayPriority);
  /**
   * The animation variants drop the float and the dotted flag, taking two strings, an int and
   * animated, then optionally a line id string and a display priority int.
   */
  void drawPolylineWithAnimationForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, boolean animated);
  void drawPolylineWithAnimationAndLineIdForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, boolean animated, @Nullable String cmd3);
  void drawPolylineWithAnimationAndLineIdDisplayPriorityForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, boolean animated, @Nullable String cmd3, int displayPriority);
  /**
   * The plural form takes one nullable string and the animated flag instead of per-line arguments,
   * and sortPolylineByDisplayPriority takes no priority of its own.
   */
  void drawPolylinesWithLineIdAndDisplayPriorityForProxyView(T view, @Nullable String cmd, boolean animated);
  void sortPolylineByDisplayPriority(T view);
  /**
   * Unlike drawArclineForProxyView below, this takes three nullable strings and an extra boolean
   * ahead of its two ints.
   */
  void drawArcline(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3, boolean value, int value2, int value3, boolean dotted, boolean animated);
  void drawArclineForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, boolean dotted, boolean animated);
  void drawCircleForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, float value, int value2, int value3, int value4);
  /**
   * The route methods grow by version: V1 takes two strings and an int, V2 adds an int, a float
   * and a boolean, and V3 appends autoZoom and a paths string.
   */
  void drawRouteForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value);
  void drawRouteForProxyViewV2(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, float value3, boolean value4);
  void drawRouteForProxyViewV3(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, float value3, boolean value4, boolean autoZoom, @Nullable String paths);
  void drawRouteWithoutChangeScaleForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, float value3, boolean value4);
  /**
   * The waypoint form leads with three nullable strings, then the same numbers and boolean as the
   * V2 route, then animated and a trailing string.
   */
  void drawRouteWithWayPointsForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3, int value, int value2, float value3, boolean value4, boolean animated, @Nullable String cmd4);
  void drawPolygonForProxyView(T view, @Nullable String cmd, @Nullable String cmd2, int value, int value2, int value3, boolean value4, boolean autoZoom);
  /**
   * Same leading arguments as drawPolygonForProxyView, with its last boolean followed by an id
   * string.
   */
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
   * Takes an int here, while CRNMapViewV3ManagerInterface declares setShownZoom with a float.
   */
  void setShownZoom(T view, int value);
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
   * setForbiddenGestures, switchMap, setMapReferenceCoordinate and
   * setResetSelectedAnnotationOnMapTouch exist only in this interface, so code typed against
   * CRNMapViewV3ManagerInterface cannot call them.
   */
  void setForbiddenGestures(T view, boolean value);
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
  void switchMap(T view, @Nullable String cmd);
  void unSelectAnnotationForProxyView(T view, @Nullable String cmd);
  void setShownAnnotationList(T view, @Nullable String cmd);
  void indoorLocate(T view, @Nullable String cmd);
  void showIndoorMapWithAnnotation(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void switchBaseIndoorMapFloor(T view, @Nullable String cmd, @Nullable String cmd2);
  void addMapAnnotationForProxyView(T view, @Nullable String cmd);
  void setMapReferenceCoordinate(T view, @Nullable String cmd);
  void selectAnnotationForProxyView(T view, @Nullable String cmd);
  void selectAnnotationWithoutCallbackForProxyView(T view, @Nullable String cmd);
  void isAnnotationInArea(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void isAnnotationInScreen(T view, @Nullable String cmd, @Nullable String cmd2);
  void isMoveableAnnotationExist(T view, @Nullable String cmd);
  void calcMeterBetweenCoordinate(T view, @Nullable String cmd, @Nullable String cmd2, @Nullable String cmd3);
  void setResetSelectedAnnotationOnMapTouch(T view, boolean value);
}
