/*
 * Carries a React Native UI event with a prebuilt WritableMap payload, addressed to one view on
 * one surface. The event name is supplied per instance, so one class serves several callback
 * events.
 */
package ctrip.base.ui.mediatools.plugin.crn;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

public class OnCRNCallbackEvent extends Event<OnCRNCallbackEvent> {
    private final String eventName;
    private final WritableMap data;

    public OnCRNCallbackEvent(int surfaceId, int viewId, String name, WritableMap data) {
        super(surfaceId, viewId);
        this.eventName = name;
        this.data = data;
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        return data;
    }

    @Override
    public String getEventName() {
        return eventName;
    }
}
