/*
 * Carries a calendar action payload, a WritableMap supplied by the caller, from a native view to
 * React Native JS, dispatched under TOP_EVENT_NAME.
 */
package ctrip.business.crnviews.calendar.events;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

import ctrip.foundation.ProguardKeep;

/**
 * 日历action回调
 */
@ProguardKeep
public class OnCalendarActioEvent extends Event<OnCalendarActioEvent> {

    public static final String EVENT_NAME = "onActionCallback";
    public static final String TOP_EVENT_NAME = "topActionCallback";

    private final WritableMap writableMap;

    public OnCalendarActioEvent(final int surfaceId, final int viewTag, WritableMap writableMap) {
        super(surfaceId, viewTag);
        this.writableMap = writableMap;
    }

    @Override
    public boolean canCoalesce() {
        // Coalescing is off, so each queued action reaches JS rather than a later one replacing
        // it. That leaves the coalescing key below unused.
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Nullable
    @Override
    protected WritableMap getEventData() {
        return writableMap;
    }

    @Override
    public String getEventName() {
        return TOP_EVENT_NAME;
    }
}
