/*
 * Forwards a named player callback and its parameters to React Native under the event name
 * "onCallback". The name travels as "callbackName" and the JSON parameters as the "params" map.
 * canCoalesce returns false, so callbacks that fire quickly one after another are all delivered.
 */
package ctrip.business.crnviews.videoplayer.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

import org.json.JSONObject;

import ctrip.crn.utils.ReactNativeJson;

/** Video player event "onCallback": a named callback (e.g. "onPlayBufferCallback") with its params. */
public class OnVideoPlayerCallbackEvent extends Event<OnVideoPlayerCallbackEvent> {
    private final String mCallbackName;
    private final JSONObject mParams;

    public OnVideoPlayerCallbackEvent(int surfaceId, int viewTag, String callbackName, JSONObject params) {
        super(surfaceId, viewTag);
        mCallbackName = callbackName;
        mParams = params;
    }

    @Override
    public String getEventName() {
        return "onCallback";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        WritableMap data = Arguments.createMap();
        data.putString("callbackName", mCallbackName);
        // The org.json object is turned into a bridge map by ReactNativeJson each time the event
        // data is built.
        data.putMap("params", ReactNativeJson.convertJsonToMap(mParams));
        return data;
    }
}
