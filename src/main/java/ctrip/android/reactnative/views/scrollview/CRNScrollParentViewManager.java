/*
 * Registers the drag-aware parent view with React Native as CRNScrollParentView. It maps the
 * expanded and scrollEnabled props onto the view and exports the three touch events as direct
 * events. Each event's registration name is the same string the view passes to receiveEvent, so JS
 * handlers listen on exactly those names.
 */
package ctrip.android.reactnative.views.scrollview;

import androidx.annotation.Nullable;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class CRNScrollParentViewManager extends ViewGroupManager<CRNScrollParentView> {

    /**
     * Package-private so the view emits events with the same strings this manager exports.
     */
    final static String EVENT_TOUCH_START = "onScrollParenTouchStart";
    final static String EVENT_TOUCH_MOVE = "onScrollParenTouchMove";
    final static String EVENT_TOUCH_END = "onScrollParenTouchEnd";

    @Override
    public String getName() {
        return "CRNScrollParentView";
    }

    @Override
    protected CRNScrollParentView createViewInstance(ThemedReactContext reactContext) {
        return new CRNScrollParentView(reactContext);
    }

    /**
     * Defaults to collapsed, which lets a drag start in either direction.
     */
    @ReactProp(name = "expanded", defaultBoolean = false)
    public void setExpanded(CRNScrollParentView view, boolean isExpanded) {
        view.setExpanded(isExpanded);
    }

    @ReactProp(name = "scrollEnabled")
    public void setScrollEnabled(CRNScrollParentView view, boolean isScrollEnabled) {
        view.setScrollEnabled(isScrollEnabled);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event name maps to a registration name identical to itself.
        return MapBuilder.<String, Object>of(
                EVENT_TOUCH_START, MapBuilder.of("registrationName", EVENT_TOUCH_START),
                EVENT_TOUCH_MOVE, MapBuilder.of("registrationName", EVENT_TOUCH_MOVE),
                EVENT_TOUCH_END, MapBuilder.of("registrationName", EVENT_TOUCH_END)
        );
    }
}
