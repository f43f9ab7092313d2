/*
 * Sends a calendar view's current height from native code to React Native. The event is tied to a
 * surface and view tag, and getEventData packs the height as a double under "height". Because
 * canCoalesce returns false, every height report is delivered rather than merged with one still
 * queued for the same view.
 */
package ctrip.business.crnviews.calendar.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Tells JS the calendar view's current height, dispatched as "topGetCurrentViewHeight". */
public class OnGetCurrentViewHeightEvent extends Event<OnGetCurrentViewHeightEvent> {
    public static final String TOP_EVENT_NAME = "topGetCurrentViewHeight";
    private final double mHeight;

    public OnGetCurrentViewHeightEvent(int surfaceId, int viewTag, double height) {
        super(surfaceId, viewTag);
        mHeight = height;
    }

    @Override
    public String getEventName() {
        return TOP_EVENT_NAME;
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putDouble("height", mHeight);
        return data;
    }
}
