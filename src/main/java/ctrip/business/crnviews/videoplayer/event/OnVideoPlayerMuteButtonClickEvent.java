/*
 * Reports a mute button tap to React Native, sending the resulting state as the boolean "isMute".
 * canCoalesce returns false, so quick toggles are each delivered rather than merged into the last
 * one.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Video player event "onMuteButtonClickCallback", with whether it is now muted. */
public class OnVideoPlayerMuteButtonClickEvent extends Event<OnVideoPlayerMuteButtonClickEvent> {
    private final boolean mMute;

    public OnVideoPlayerMuteButtonClickEvent(int surfaceId, int viewTag, boolean mute) {
        super(surfaceId, viewTag);
        mMute = mute;
    }

    @Override
    public String getEventName() {
        return "onMuteButtonClickCallback";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("isMute", mMute);
        return data;
    }
}
