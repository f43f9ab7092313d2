/*
 * Both bridge methods go through log. It parses the command, rejects a missing key with error
 * -203, copies the data object into a map, skips logging when the business config blocks it, and
 * then answers the callback tag with success.
 */
package ctrip.android.view.h5v2.plugin;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.foundation.util.UBTLogUtil;

/**
 * "UBT_a" (listed by both hybrid configs): a page records a trace or a dev trace ({"key","data":{...}}) with the app's UBT.
 */
public class H5UBTPlugin extends ctrip.android.view.h5.plugin.H5Plugin {
    public static final String TAG = "UBT_a";

    @JavascriptInterface
    public void trace(String command) {
        log(command, false);
    }

    @JavascriptInterface
    public void devTrace(String command) {
        log(command, true);
    }

    private void log(String command, boolean dev) {
        writeLog(command);
        H5URLCommand cmd = new H5URLCommand(command);
        JSONObject args = cmd.getArgumentsDict();
        String key = args.optString("key", "");
        // A missing or empty key ends the call before anything is logged.
        if (key.length() == 0) {
            callBackToH5(cmd.getCallbackTagName(), "(-203)参数错误", null);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        JSONObject json = args.optJSONObject("data");
        if (json != null) {
            Iterator<String> keys = json.keys();
            // Only top-level entries are copied; nested objects stay JSON values inside the map.
            while (keys.hasNext()) {
                String k = keys.next();
                data.put(k, json.opt(k));
            }
        }
        HybridConfigV2.HybridBusinessConfig config = HybridConfigV2.getHybridBusinessConfig();
        // With no business config nothing is blocked.
        if (config == null || !config.blockUBTLogByProductName(data)) {
            if (dev) {
                UBTLogUtil.logDevTrace(key, data);
            } else {
                UBTLogUtil.logTrace(key, data);
            }
        }
        callBackToH5(cmd.getCallbackTagName(), null);
    }
}
