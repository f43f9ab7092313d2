/*
 * Carries one date pick from a native view, addressed by view tag alone, to its JS handler.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** View event "onDateChange", with the picked date in milliseconds. */
public class OnDateChangeEvent extends Event<OnDateChangeEvent> {
    private final long mDate;

    public OnDateChangeEvent(int viewTag, long date) {
        super(viewTag);
        mDate = date;
    }

    @Override
    public String getEventName() {
        return "onDateChange";
    }

    @Override
    public boolean canCoalesce() {
        // Not coalescing keeps every pick, not just the last.
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        // WritableMap takes no long, so the milliseconds go over as a double.
        data.putDouble("date", mDate);
        return data;
    }
}
