/*
 * Lets web pages save, read and delete string values in CTStorage, each keyed by a domain and a
 * key taken from the JSON argument. Each storage call runs directly on the calling bridge thread,
 * and only the callback to the page is posted through mHandler. When the command has no arguments
 * object, nothing is touched and no callback is sent.
 */
package ctrip.common.hybrid.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class H5StoragePlugin extends H5Plugin {
    public static String TAG = "Storage_a";

    @JavascriptInterface
    public void save(String param) {
        final H5URLCommand h5URLCommand = new H5URLCommand(param);
        JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict != null) {
            String key = argumentsDict.optString("key");
            String value = argumentsDict.optString("value");
            String domain = argumentsDict.optString("domain");
            argumentsDict.optString("toGUID", "");
            // The write happens before the callback is posted, so the page is answered only after
            // the set call has returned.
            CTStorage.getInstance().set(domain, key, value, -1L);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Save and delete answer with null data, so the page learns only that the call
                    // finished.
                    H5StoragePlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), null);
                }
            });
        }
    }

    @JavascriptInterface
    public void get(String param) {
        final H5URLCommand h5URLCommand = new H5URLCommand(param);
        JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict != null) {
            String key = argumentsDict.optString("key");
            String domain = argumentsDict.optString("domain");
            argumentsDict.optString("toGUID", "");
            // A missing key yields an empty string, so the page cannot tell an absent value from a
            // stored empty one.
            String value = CTStorage.getInstance().get(domain, key, "");
            final JSONObject result = new JSONObject();
            try {
                result.put("value", value);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        H5StoragePlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), result);
                    }
                });
            } catch (JSONException e) {
                // If building the result fails, the page gets no callback at all.
                LogUtil.e("error when get KeyValue", e);
            }
        }
    }

    @JavascriptInterface
    public void delete(String param) {
        final H5URLCommand h5URLCommand = new H5URLCommand(param);
        JSONObject argumentsDict = h5URLCommand.getArgumentsDict();
        if (argumentsDict != null) {
            String key = argumentsDict.optString("key");
            String domain = argumentsDict.optString("domain");
            argumentsDict.optString("toGUID", "");
            CTStorage.getInstance().remove(domain, key);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    H5StoragePlugin.this.callBackToH5(h5URLCommand.getCallbackTagName(), null);
                }
            });
        }
    }
}
