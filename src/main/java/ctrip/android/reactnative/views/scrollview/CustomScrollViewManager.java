/*
 * Manager for the CRNCustomScrollView component, whose native view holds a header, a footer and
 * scroll content. Commands from JS pass through the generated delegate to setRefreshDone and
 * setLoadDone, and both settle the view the same way. Child views are routed by type into the
 * header, footer or content slot. Size data is applied through update, and destory runs before the
 * view is dropped.
 */
package ctrip.android.reactnative.views.scrollview;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNCustomScrollViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNCustomScrollViewManagerInterface;

import java.util.HashMap;
import java.util.Map;

public class CustomScrollViewManager extends ViewGroupManager<CustomScrollView> implements CRNCustomScrollViewManagerInterface<CustomScrollView> {

    /**
     * Generated delegate that dispatches props and commands to this class's interface methods.
     */
    private final ViewManagerDelegate<CustomScrollView> mDelegate;

    public CustomScrollViewManager() {
        mDelegate = new CRNCustomScrollViewManagerDelegate<>(this);
    }

    @Override
    public void setLoadDone(CustomScrollView view) {
        view.settleScrollDone();
    }

    /**
     * Finishing a refresh and finishing a load both end in settleScrollDone.
     */
    @Override
    public void setRefreshDone(CustomScrollView view) {
        view.settleScrollDone();
    }

    @Override
    protected CustomScrollView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new CustomScrollView(reactContext);
    }

    @Nullable
    @Deprecated
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new ScrollViewShadowNode();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Numeric ids for the two commands, used by callers that send commands by number.
        return MapBuilder.of(
                "setRefreshDone", 1,
                "setLoadDone", 2);
    }

    @Override
    public void receiveCommand(@NonNull CustomScrollView root, String commandId, @Nullable ReadableArray args) {
        // The delegate resolves the command name and calls setRefreshDone or setLoadDone.
        mDelegate.receiveCommand(root, commandId, args);
    }

    @Override
    public void updateExtraData(@NonNull CustomScrollView root, Object extraData) {
        // The extra data must be a map with Float width and height entries; the floats are
        // truncated to ints before update.
        if (extraData != null) {
            HashMap<String, Float> size = (HashMap<String, Float>) extraData;
            root.update((int) size.get("width").floatValue(), (int) size.get("height").floatValue());
        }
    }

    @Override
    public void addView(CustomScrollView parent, View child, int index) {
        // The header and footer checks run before the ScrollView check. A child of none of the
        // three types is not attached. The index is passed to the slot setter.
        if (child instanceof ScrollHeader) {
            parent.setHeader(((ScrollHeader) child), index);
        } else if (child instanceof ScrollFooter) {
            parent.setFooter(((ScrollFooter) child), index);
        } else if (child instanceof ScrollView) {
            parent.setScrollContent(((ScrollView) child), index);
        }
    }

    @Override
    public View getChildAt(CustomScrollView parent, int index) {
        // Lookup and removal use the view's own child methods, so they match how addView placed
        // the children.
        return parent.getChildViewAt(index);
    }

    @Override
    public void removeViewAt(CustomScrollView parent, int index) {
        parent.removeChildView(index);
    }

    @Override
    public void onDropViewInstance(@NonNull CustomScrollView view) {
        // Releases the view's own state before the base class drops the instance.
        view.destory();
        super.onDropViewInstance(view);
    }

    @Override
    public ViewManagerDelegate<CustomScrollView> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        return "CRNCustomScrollView";
    }
}
