/*
 * Sends one link tap in a native view on a given surface to JS, with the link in the field "url".
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** View event "topUrlClick", with the clicked link's url. */
public class OnUrlClickEvent extends Event<OnUrlClickEvent> {
    private final String mUrl;

    public OnUrlClickEvent(int surfaceId, int viewTag, String url) {
        super(surfaceId, viewTag);
        mUrl = url;
    }

    @Override
    public String getEventName() {
        return "topUrlClick";
    }

    @Override
    public boolean canCoalesce() {
        // Each tap is kept; coalescing would drop earlier taps when several queue before JS reads
        // them.
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putString("url", mUrl);
        return data;
    }
}
