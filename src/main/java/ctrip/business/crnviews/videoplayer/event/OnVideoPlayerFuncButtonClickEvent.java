/*
 * Reports a tap on the player's function button to React Native. getEventData copies the caller's
 * map into a new map, so JS receives exactly the keys that were passed in. A null map sends an
 * empty one, and canCoalesce false keeps every tap.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** Video player event "onFuncButtonClickCallback": the function button was tapped. */
public class OnVideoPlayerFuncButtonClickEvent extends Event<OnVideoPlayerFuncButtonClickEvent> {
    private final WritableMap mData;

    public OnVideoPlayerFuncButtonClickEvent(int surfaceId, int viewTag, WritableMap data) {
        super(surfaceId, viewTag);
        mData = data;
    }

    @Override
    public String getEventName() {
        return "onFuncButtonClickCallback";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        if (mData != null) {
            data.merge(mData);
        }
        return data;
    }
}
