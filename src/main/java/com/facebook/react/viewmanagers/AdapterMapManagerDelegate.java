/*
 * Routes props and commands coming from JavaScript for a map view to the typed methods of a view
 * manager that implements AdapterMapManagerInterface. setProperty handles the single map-specific
 * prop and passes every other name up to BaseViewManagerDelegate. receiveCommand matches the
 * command name, unpacks the ReadableArray arguments by position, and calls the matching manager
 * method. The generic bound on U guarantees at compile time that mViewManager, held by the base
 * class, offers both the base view manager API and every method called here.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for AdapterMapManagerInterface. This helps simplifies the setting of properties
 * and calling view commands.
 */
public class AdapterMapManagerDelegate<
        T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & AdapterMapManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  /**
   * Keeps the manager in the base class's mViewManager field, which both dispatch methods below
   * call into; the delegate holds no other state.
   */
  public AdapterMapManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    // Only initialProps is handled here; any other name, including the props common to all views,
    // goes to the base delegate in the default branch.
    switch (propName) {
      case "initialProps":
        // A null value reaches the manager as null; a non-null value that is not a String throws
        // ClassCastException at this cast.
        mViewManager.setInitialProps(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // There is no default branch, so a command name not listed here is dropped without error.
    // Argument order must match what the JavaScript side sends: per the interface signatures,
    // index 0 is passed as value and index 1 as commandId.
    switch (commandName) {
      case "routeSearch":
      // Like the other two-string commands below, reads the payload from index 0 and the command
      // id from index 1.
      mViewManager.routeSearch(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "showLocationMarker":
      mViewManager.showLocationMarker(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "getMapShot":
      mViewManager.getMapShot(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "fitBoundsWithPadding":
      mViewManager.fitBoundsWithPadding(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "removeMarkers":
      mViewManager.removeMarkers(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "removeOverlays":
      mViewManager.removeOverlays(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "districtSearch":
      mViewManager.districtSearch(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      // Single-argument commands such as this one read only index 0, and any extra entries in args
      // are ignored.
      case "setMapStyle":
      mViewManager.setMapStyle(
          view,
          args.getString(0)
          );
      break;
      case "setZoom":
      // The JavaScript number arrives as a double and is narrowed to float, so a value like 15.5
      // passes unchanged but digits past float precision are lost.
      mViewManager.setZoom(
          view,
          (float) args.getDouble(0)
          );
      break;
      case "setMaxZoom":
      mViewManager.setMaxZoom(
          view,
          (float) args.getDouble(0)
          );
      break;
      case "getBounds":
      mViewManager.getBounds(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "getZoom":
      mViewManager.getZoom(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "setMinZoom":
      mViewManager.setMinZoom(
          view,
          (float) args.getDouble(0)
          );
      break;
      case "addFeatureLayers":
      mViewManager.addFeatureLayers(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "setCenter2":
      mViewManager.setCenter2(
          view,
          args.getString(0)
          );
      break;
      case "pointsToPixels":
      mViewManager.pointsToPixels(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "setClickablePoi":
      // Boolean commands read index 0 with getBoolean, so the caller must send a boolean there
      // rather than a string.
      mViewManager.setClickablePoi(
          view,
          args.getBoolean(0)
          );
      break;
      case "setMapTypeId":
      mViewManager.setMapTypeId(
          view,
          args.getString(0)
          );
      break;
      case "setPOI":
      mViewManager.setPOI(
          view,
          args.getString(0)
          );
      break;
      case "getCenter":
      mViewManager.getCenter(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "setScaleControlPosition":
      mViewManager.setScaleControlPosition(
          view,
          args.getString(0)
          );
      break;
      case "clearOverlays":
      mViewManager.clearOverlays(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "setScaleControlEnabled":
      mViewManager.setScaleControlEnabled(
          view,
          args.getBoolean(0)
          );
      break;
      case "addOverlays":
      mViewManager.addOverlays(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "enableRotate":
      mViewManager.enableRotate(
          view,
          args.getBoolean(0)
          );
      break;
      case "enableTilt":
      mViewManager.enableTilt(
          view,
          args.getBoolean(0)
          );
      break;
      case "setZoomAndCenter":
      mViewManager.setZoomAndCenter(
          view,
          args.getString(0)
          );
      break;
      case "setScaleControl":
      mViewManager.setScaleControl(
          view,
          args.getString(0)
          );
      break;
      case "removeFeatureLayers":
      mViewManager.removeFeatureLayers(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
      case "pixelsToPoints":
      mViewManager.pixelsToPoints(
          view,
          args.getString(0),
          args.getString(1)
          );
      break;
    }
  }
}
