/*
 * Tells JS that a swipe began on a native view of a given surface; the event carries no fields.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** View event "topSwipeBegin". */
public class OnSwipeBeginEvent extends Event<OnSwipeBeginEvent> {
    public OnSwipeBeginEvent(int surfaceId, int viewTag) {
        super(surfaceId, viewTag);
    }

    @Override
    public String getEventName() {
        return "topSwipeBegin";
    }

    @Override
    public boolean canCoalesce() {
        // Not coalesced, so each begin reaches JS and pairs with its end event.
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();

        return data;
    }
}
