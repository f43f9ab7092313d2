/*
 * Reports the player's position and total length to React Native as the doubles "currentTime" and
 * "totalTime". Both values are stored at construction and sent unchanged. Because canCoalesce
 * returns false, queued progress events are not merged and JS sees every report.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Video player event "onPlayProgressClickCallback", with the position and length in seconds. */
public class OnVideoPlayerProgressEvent extends Event<OnVideoPlayerProgressEvent> {
    private final double mCurrentTime;
    private final double mTotalTime;

    public OnVideoPlayerProgressEvent(int surfaceId, int viewTag, double currentTime, double totalTime) {
        super(surfaceId, viewTag);
        mCurrentTime = currentTime;
        mTotalTime = totalTime;
    }

    @Override
    public String getEventName() {
        return "onPlayProgressClickCallback";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putDouble("currentTime", mCurrentTime);
        data.putDouble("totalTime", mTotalTime);
        return data;
    }
}
