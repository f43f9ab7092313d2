/*
 * Manager for the CRNScrollHeaderView component. Props from JS reach the header through the
 * generated delegate or the @ReactProp setters, and size data from extra data is applied through
 * update. The header dispatches events under the top-level names, and the exported map links them
 * to the onHeader names that JS registers handlers under. setThresholdHeight takes no action.
 */
package ctrip.android.reactnative.views.scrollview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.CRNScrollHeaderViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNScrollHeaderViewManagerInterface;

import java.util.HashMap;
import java.util.Map;

public class ScrollHeaderManager extends ViewGroupManager<ScrollHeader> implements CRNScrollHeaderViewManagerInterface<ScrollHeader> {

    /**
     * Generated delegate that routes props to this class's interface setters.
     */
    private final ViewManagerDelegate<ScrollHeader> mDelegate;

    /**
     * Public so ScrollHeader dispatches under the same names this manager exports.
     */
    public static final String EVENT_OFFSET_CHANGE_TOP = "topHeaderOffsetChange";
    public static final String EVENT_STATE_CHANGE_TOP = "topHeaderStateChange";
    /**
     * Names JS uses to attach handlers.
     */
    private static final String EVENT_OFFSET_CHANGE = "onHeaderOffsetChange";
    private static final String EVENT_STATE_CHANGE = "onHeaderStateChange";

    public ScrollHeaderManager() {
        mDelegate = new CRNScrollHeaderViewManagerDelegate<>(this);
    }

    @Override
    protected ScrollHeader createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new ScrollHeader(reactContext);
    }

    @Deprecated
    @Nullable
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new ScrollViewShadowNode();
    }

    @Override
    public void updateExtraData(@NonNull ScrollHeader root, Object extraData) {
        if (extraData != null) {
            // The extra data must hold Float width and height entries; the floats are truncated to
            // ints.
            HashMap<String, Float> size = (HashMap<String, Float>) extraData;
            root.update((int) size.get("width").floatValue(), (int) size.get("height").floatValue());
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Links each dispatched top-level name to its JS registration name.
        return MapBuilder.of(
                EVENT_OFFSET_CHANGE_TOP, MapBuilder.of("registrationName", EVENT_OFFSET_CHANGE),
                EVENT_STATE_CHANGE_TOP, MapBuilder.of("registrationName", EVENT_STATE_CHANGE)
        );
    }


    @ReactProp(name = "enable")
    @Override
    public void setEnable(ScrollHeader view, boolean enable) {
        // The enable prop controls whether pulling the header can trigger a refresh.
        view.setEnableRefresh(enable);
    }

    @ReactProp(name = "touchOffFactor")
    @Override
    public void setTouchOffFactor(ScrollHeader view, double touchOffFactor) {
        // The header replaces out-of-range factors with .75.
        view.setTouchOffFactor(touchOffFactor);
    }

    @Deprecated
    @ReactProp(name = "maxPullFactor")
    public void setMaxPullFactor(ScrollHeader view, double maxPullFactor) {
        // The header falls back to .999 for invalid values, including values below its touch-off
        // factor.
        view.setMaxPullFactor(maxPullFactor);
    }

    @Override
    public void setThresholdHeight(ScrollHeader view, double thresholdHeight) {
        //do noting
    }

    @Override
    public ViewManagerDelegate<ScrollHeader> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        return "CRNScrollHeaderView";
    }

}
