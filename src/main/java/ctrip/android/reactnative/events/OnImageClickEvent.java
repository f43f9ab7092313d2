/*
 * Sends one image tap from a native view on a given surface to JS, carrying the image url as the
 * "url" field.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/** View event "topImgClick", with the clicked image's url. */
public class OnImageClickEvent extends Event<OnImageClickEvent> {
    private final String mUrl;

    public OnImageClickEvent(int surfaceId, int viewTag, String url) {
        super(surfaceId, viewTag);
        mUrl = url;
    }

    @Override
    public String getEventName() {
        return "topImgClick";
    }

    @Override
    public boolean canCoalesce() {
        // Each tap is delivered; false keeps the event queue from merging repeated taps into one.
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putString("url", mUrl);
        return data;
    }
}
