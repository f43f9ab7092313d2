/*
 * Lets page JavaScript use the native event center: it registers listeners tied to the hosting
 * activity and an event name, removes them, and broadcasts events with a JSON payload. Each method
 * logs the raw command, parses it with H5URLCommand and does nothing when the command has no
 * argument dictionary.
 */
package ctrip.common.hybrid.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class H5EventPlugin extends H5Plugin {
    public static final String TAG = "Event_a";


    /**
     * 接收新消息
     * @param cmdString
     */
    @JavascriptInterface
    public void addEventListener(String cmdString)
    {
        writeLog(cmdString);
        H5URLCommand command = new H5URLCommand(cmdString);
        if (command.getArgumentsDict()!=null) {
            String eventName =null;
            try {
                eventName = command.getArgumentsDict().getString("eventName");
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing eventName answers the page with an error text and registers nothing.
                callBackToH5(command.getCallbackTagName(), "illegal parameters", null);
                return;
            }
            // Captured as final so each later event reaches the callback tag given at
            // registration.
            final String callbackTagName = command.getCallbackTagName();

            // The callback fires for every message sent under this name until it is unregistered,
            // so one call can produce many replies to the page.
            CtripEventCenter.getInstance().register(h5Activity,eventName, new CtripEventCenter.OnInvokeResponseCallback() {
                @Override
                public void invokeResponseCallback(String eventName, JSONObject object) {
                    callBackToH5(callbackTagName,object);
                }
            });
        }
    }

    /**
     * 移除观察者
     * @param cmdString
     */
    @JavascriptInterface
    public void removeEventListener(String cmdString)
    {
        writeLog(cmdString);
        H5URLCommand command = new H5URLCommand(cmdString);
        if (command.getArgumentsDict()!=null) {
            String eventName =null;
            try {
                eventName = command.getArgumentsDict().getString("eventName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CtripEventCenter.getInstance().unregister(h5Activity,eventName);
        }
    }

    /**
     * 发送消息通知
     * @param cmdString
     */
    @JavascriptInterface
    public void sendEvent(String cmdString)
    {
        writeLog(cmdString);
        H5URLCommand command = new H5URLCommand(cmdString);
        if (command.getArgumentsDict()!=null) {
            String eventName =null;
            try {
                eventName = command.getArgumentsDict().getString("eventName");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject object =null;
            try {
                // A missing eventInfo leaves object null; the event is still sent with that null
                // payload.
                object = command.getArgumentsDict().getJSONObject("eventInfo");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            CtripEventCenter.getInstance().sendMessage(eventName,object);
        }
    }
}
