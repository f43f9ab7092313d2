/*
 * Reports to JS that a native row on a given surface has been opened or closed, as the boolean
 * field "open".
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** View event "topOpenStatusChange", with whether the row is now open. */
public class OnOpenStatusChangeEvent extends Event<OnOpenStatusChangeEvent> {
    private final boolean mOpen;

    public OnOpenStatusChangeEvent(int surfaceId, int viewTag, boolean open) {
        super(surfaceId, viewTag);
        mOpen = open;
    }

    @Override
    public String getEventName() {
        return "topOpenStatusChange";
    }

    @Override
    public boolean canCoalesce() {
        // Every change is delivered; with coalescing, an open followed by a close could reach JS
        // as only the close.
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("open", mOpen);
        return data;
    }
}
