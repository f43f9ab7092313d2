/*
 * An event for the React Native dispatcher with a caller-chosen name and a prebuilt payload; the
 * header and footer use it for their state and offset changes.
 */
package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

public class CommonScrollEvent extends Event<CommonScrollEvent> {

    private final WritableMap data;
    private final String eventNameTop;

    /**
     * The name should be one of the top-level names exported by the header or footer manager, so
     * JS routes it to the matching handler.
     */
    public CommonScrollEvent(int surfaceId, int viewTag, String eventNameTop, WritableMap data) {
        super(surfaceId, viewTag);
        this.eventNameTop = eventNameTop;
        this.data = data;
    }

    @Override
    public String getEventName() {
        return eventNameTop;
    }

    @Override
    public boolean canCoalesce() { return false; }

    @Override
    public short getCoalescingKey() { return 0; }

    @Override
    protected WritableMap getEventData() {
        return data;
    }
}
