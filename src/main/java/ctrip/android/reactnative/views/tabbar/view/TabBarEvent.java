/*
 * A React Native event whose name and data map are fixed when it is built. TabBarItemView,
 * CustomerTabBarItemView and TabBarView send it through dispatch.
 */
package ctrip.android.reactnative.views.tabbar.view;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;

import android.view.View;

/** An event of the tab bar views ("onPress", "onTabSelected") with its data. */
class TabBarEvent extends Event<TabBarEvent> {
    private final String mEventName;
    private final WritableMap mData;

    private TabBarEvent(int surfaceId, int viewTag, String eventName, WritableMap data) {
        super(surfaceId, viewTag);
        mEventName = eventName;
        mData = data;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @Override
    public boolean canCoalesce() {
        // Returning false stops events from merging, so each tap or selection reaches JS
        // separately.
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        return mData;
    }

    /** Sends the event for the view, when it lives in a React context. */
    static void dispatch(View view, String eventName, WritableMap data) {
        // A view outside a ThemedReactContext has no React surface to target, so the event is
        // silently dropped.
        if (!(view.getContext() instanceof ThemedReactContext)) {
            return;
        }
        ThemedReactContext context = (ThemedReactContext) view.getContext();
        // The dispatcher is looked up by the view's id. If none is found, the event is dropped.
        EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(context, view.getId());
        if (dispatcher != null) {
            dispatcher.dispatchEvent(new TabBarEvent(UIManagerHelper.getSurfaceId(context), view.getId(), eventName, data));
        }
    }
}
