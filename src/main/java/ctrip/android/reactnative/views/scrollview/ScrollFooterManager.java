/*
 * Manager for the CRNScrollFooterView component. Props from JS reach the footer through the
 * generated delegate or the @ReactProp setters, and size data from extra data is applied through
 * update. The footer dispatches events under the top-level names, and the exported map links those
 * names to the onFooter names that JS registers handlers under. setThresholdHeight takes no
 * action.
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
import com.facebook.react.viewmanagers.CRNScrollFooterViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNScrollFooterViewManagerInterface;

import java.util.HashMap;
import java.util.Map;

public class ScrollFooterManager extends ViewGroupManager<ScrollFooter> implements CRNScrollFooterViewManagerInterface<ScrollFooter> {

    /**
     * Generated delegate that routes props to this class's interface setters.
     */
    private final ViewManagerDelegate<ScrollFooter> mDelegate;

    /**
     * Public so ScrollFooter dispatches under the same names this manager exports.
     */
    public static final String EVENT_OFFSET_CHANGE_TOP = "topFooterOffsetChange";
    public static final String EVENT_STATE_CHANGE_TOP = "topFooterStateChange";
    /**
     * Names JS uses to attach handlers.
     */
    private static final String EVENT_OFFSET_CHANGE = "onFooterOffsetChange";
    private static final String EVENT_STATE_CHANGE = "onFooterStateChange";

    public ScrollFooterManager() {
        mDelegate = new CRNScrollFooterViewManagerDelegate<>(this);
    }

    @Override
    protected ScrollFooter createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new ScrollFooter(reactContext);
    }

    @Deprecated
    @Nullable
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new ScrollViewShadowNode();
    }

    @Override
    public void updateExtraData(@NonNull ScrollFooter root, Object extraData) {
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
    public void setEnable(ScrollFooter view, boolean enable) {
        // The enable prop controls whether the footer can be dragged.
        view.setEnableDrag(enable);
    }

    @ReactProp(name = "touchOffFactor")
    @Override
    public void setTouchOffFactor(ScrollFooter view, double touchOffFactor) {
        // The footer replaces out-of-range factors with .75.
        view.setTouchOffFactor(touchOffFactor);
    }

    @Deprecated
    @ReactProp(name = "maxDragFactor")
    public void setMaxDragFactor(ScrollFooter view, double maxDragFactor) {
        // The footer itself falls back to .999 for invalid values, including values below its
        // touch-off factor.
        view.setMaxDragFactor(maxDragFactor);
    }

    @Override
    public void setThresholdHeight(ScrollFooter view, double value) {
        // do noting
    }

    @Override
    public ViewManagerDelegate<ScrollFooter> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        return "CRNScrollFooterView";
    }

}
