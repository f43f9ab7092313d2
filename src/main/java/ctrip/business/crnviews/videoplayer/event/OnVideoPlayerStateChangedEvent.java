/*
 * Reports a change of player state to React Native, sending the state text under "state" exactly
 * as it was given. canCoalesce returns false, so every change reaches JS in order.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Video player event "onVideoPlayerStateChangedEvent", with the player's new state. */
public class OnVideoPlayerStateChangedEvent extends Event<OnVideoPlayerStateChangedEvent> {
    private final String mState;

    public OnVideoPlayerStateChangedEvent(int surfaceId, int viewTag, String state) {
        super(surfaceId, viewTag);
        mState = state;
    }

    @Override
    public String getEventName() {
        return "onVideoPlayerStateChangedEvent";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putString("state", mState);
        return data;
    }
}
