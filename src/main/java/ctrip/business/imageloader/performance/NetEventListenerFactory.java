/*
 * Attaches a NetEventListener only to calls whose request carries a JSONObject tag, which becomes
 * its output; other calls get EventListener.NONE.
 */
package ctrip.business.imageloader.performance;

import okhttp3.Call;
import okhttp3.EventListener;

import org.json.JSONObject;

public class NetEventListenerFactory implements EventListener.Factory {
    @Override
    public EventListener create(Call call) {
        JSONObject json = call.request().tag(JSONObject.class);
        return json == null ? EventListener.NONE : new NetEventListener(json);
    }
}
