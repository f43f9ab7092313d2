/*
 * Carries a date-selection payload, a WritableMap supplied by the caller, from a native calendar
 * view to React Native JS, dispatched under TOP_EVENT_NAME.
 */
package ctrip.business.crnviews.calendar.events;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

import ctrip.foundation.ProguardKeep;

/**
 * 点击日期通知事件
 */
@ProguardKeep
public class  OnDidSelectedDateEvent extends Event<OnDidSelectedDateEvent> {

    public static final String EVENT_NAME = "onDidSelectedDate";
    public static final String TOP_EVENT_NAME = "topDidSelectedDate";

    private final WritableMap writableMap;

    public OnDidSelectedDateEvent(final int surfaceId, final int viewTag, WritableMap writableMap) {
        super(surfaceId, viewTag);
        this.writableMap = writableMap;
    }

    @Override
    public boolean canCoalesce() {
        // Coalescing is off, so each tap on a date reaches JS rather than a later selection
        // replacing an earlier queued one.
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
