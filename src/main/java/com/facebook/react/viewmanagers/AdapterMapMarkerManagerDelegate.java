/*
 * Routes props and commands for a map marker view to a manager implementing
 * AdapterMapMarkerManagerInterface. setProperty converts each known prop from its bridged form to
 * the Java type the manager method expects, supplies 0, false or null when the value is null, and
 * hands unknown names to the base delegate. receiveCommand handles the single updateAttributes
 * command.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for AdapterMapMarkerManagerInterface. This helps simplifies the setting of
 * properties and calling view commands.
 */
public class AdapterMapMarkerManagerDelegate<
        T extends View,
        U extends BaseViewManager<T, ? extends LayoutShadowNode> & AdapterMapMarkerManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public AdapterMapMarkerManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "directions":
        // Numeric props arrive as Double and intValue truncates them toward zero, so 2.9 becomes 2
        // and -1.5 becomes -1; a null resets the prop to 0.
        mViewManager.setDirections(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "accessibilityDescription":
        mViewManager.setAccessibilityDescription(view, value == null ? null : (String) value);
        break;
      case "identify":
        mViewManager.setIdentify(view, value == null ? null : (String) value);
        break;
      case "offset":
        mViewManager.setOffset(view, value == null ? null : (String) value);
        break;
      case "zIndexNew":
        mViewManager.setZIndexNew(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "coordinatePoint":
        mViewManager.setCoordinatePoint(view, value == null ? null : (String) value);
        break;
      case "animation":
        mViewManager.setAnimation(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "poiCollided":
        // Unboxing with (boolean) throws if the value is not a Boolean; null maps to false.
        mViewManager.setPoiCollided(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {
    // Commands other than updateAttributes fall through the switch and are ignored.
    switch (commandName) {
      case "updateAttributes":
      mViewManager.updateAttributes(
          view,
          args.getString(0)
          );
      break;
    }
  }
}
