/*
 * Reports a change of the player's window mode to React Native, sending the mode text unchanged
 * under "windowMode". canCoalesce returns false, so each switch is delivered rather than merged
 * with a pending one.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Video player event "onWindowModeChangedEvent", with the new window mode. */
public class OnVideoPlayerWindowModeChangeEvent extends Event<OnVideoPlayerWindowModeChangeEvent> {
    private final String mWindowMode;

    public OnVideoPlayerWindowModeChangeEvent(int surfaceId, int viewTag, String windowMode) {
        super(surfaceId, viewTag);
        mWindowMode = windowMode;
    }

    @Override
    public String getEventName() {
        return "onWindowModeChangedEvent";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putString("windowMode", mWindowMode);
        return data;
    }
}
