/*
 * Reports a play/pause tap to React Native, sending the resulting state as the boolean "isPlay".
 * canCoalesce returns false, so rapid taps each reach JS instead of being merged.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Video player event "onPlayOrPauseClickCallback", with whether it now plays. */
public class OnVideoPlayerPlayOrPauseEvent extends Event<OnVideoPlayerPlayOrPauseEvent> {
    private final boolean mPlay;

    public OnVideoPlayerPlayOrPauseEvent(int surfaceId, int viewTag, boolean play) {
        super(surfaceId, viewTag);
        mPlay = play;
    }

    @Override
    public String getEventName() {
        return "onPlayOrPauseClickCallback";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("isPlay", mPlay);
        return data;
    }
}
