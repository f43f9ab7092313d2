/*
 * Bridges page JavaScript to CtripEventCenter. addEventListener registers a callback under an
 * event name for the hosting activity, removeEventListener drops it, and sendEvent broadcasts a
 * named JSON payload. Each method logs the raw request, parses it into an H5URLCommand and reads
 * eventName from the arguments, returning silently when there are no arguments.
 */
package ctrip.common.hybrid.pluginv2;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class H5EventPlugin extends H5Plugin{

    public static final String TAG = "Event_a";

    @JavascriptInterface
    public void addEventListener(String jsonString) {
        writeLog(jsonString);
        H5URLCommand h5URLCommand = new H5URLCommand(jsonString);
        if (h5URLCommand.getArgumentsDict() == null) {
            return;
        }
        String name = null;
        try {
            name = h5URLCommand.getArgumentsDict().getString(
                    "eventName");
        } catch (JSONException e) {
            e.printStackTrace();
            // Only addEventListener reports a missing eventName back to the page; the other two
            // methods carry on with a null name.
            callBackToH5(h5URLCommand.getCallbackTagName(), "illegal parameters", null);
            return;
        }
        // Captured now so that every later message for this event fires the same JavaScript
        // callback tag, once per message.
        final String callbackTagName = h5URLCommand.getCallbackTagName();

        CtripEventCenter.getInstance().register(h5Activity, name, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String name, JSONObject value) {
                callBackToH5(callbackTagName, value);
            }
        });
    }

    @JavascriptInterface
    public void removeEventListener(String jsonString) {
        writeLog(jsonString);
        H5URLCommand h5URLCommand = new H5URLCommand(jsonString);
        if (h5URLCommand.getArgumentsDict() == null) {
            return;
        }
        String name = null;
        try {
            name = h5URLCommand.getArgumentsDict().getString(
                    "eventName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unregistration is keyed only by the activity and the event name; the callback tag plays
        // no part.
        CtripEventCenter.getInstance().unregister(h5Activity, name);

    }

    @JavascriptInterface
    public void sendEvent(String jsonString) {
        writeLog(jsonString);
        H5URLCommand h5URLCommand = new H5URLCommand(jsonString);
        if (h5URLCommand.getArgumentsDict() == null) {
            return;
        }
        String name = null;
        try {
            name = h5URLCommand.getArgumentsDict().getString(
                    "eventName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing or non-object eventInfo leaves value null, and the event is still sent, with a
        // null payload.
        JSONObject value = null;
        try {
            value = h5URLCommand.getArgumentsDict().getJSONObject(
                    "eventInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripEventCenter.getInstance().sendMessage(name, value);
    }
}
