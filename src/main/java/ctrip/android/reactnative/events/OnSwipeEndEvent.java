/*
 * Tells JS that a swipe ended on a native view of a given surface, with an empty payload.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** View event "topSwipeEnd". */
public class OnSwipeEndEvent extends Event<OnSwipeEndEvent> {
    public OnSwipeEndEvent(int surfaceId, int viewTag) {
        super(surfaceId, viewTag);
    }

    @Override
    public String getEventName() {
        return "topSwipeEnd";
    }

    @Override
    public boolean canCoalesce() {
        // Not coalesced, so each end reaches JS and closes its begin event.
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();

        return data;
    }
}
