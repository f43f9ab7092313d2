/*
 * Tells React Native whether the player managed to cache its video. The constructor stores the
 * flag with the surface and view tag, and getEventData sends it as the boolean "success". Because
 * canCoalesce returns false, each result reaches JS instead of being merged with a queued one.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Video player event "onVideoPlayerCacheResultCallback", with whether the video was cached. */
public class OnVideoPlayerCacheResultCallback extends Event<OnVideoPlayerCacheResultCallback> {
    private final boolean mSuccess;

    public OnVideoPlayerCacheResultCallback(int surfaceId, int viewTag, boolean success) {
        super(surfaceId, viewTag);
        mSuccess = success;
    }

    @Override
    public String getEventName() {
        return "onVideoPlayerCacheResultCallback";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("success", mSuccess);
        return data;
    }
}
