/*
 * Lets H5 pages save, read and delete string values in CTStorage, keyed by a domain and a key
 * taken from the command arguments. Each storage call runs synchronously on the calling bridge
 * thread, and only the callBackToH5 reply is posted to mHandler, so the reply follows the finished
 * storage operation.
 */
package ctrip.common.hybrid.pluginv2;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面存储插件
 */
public class H5StoragePlugin extends H5Plugin {
    public String TAG = "Storage_a";

    /**
     * 保存,针对于key和value的保存，和接收到会话的有无没有关系。
     * @param jsonString
     */
    @JavascriptInterface
    public void save(final String jsonString){
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        final JSONObject json = cmd.getArgumentsDict();

        if(json != null) {
            // A missing key, value or domain becomes an empty string through optString, so it is
            // stored under that empty name rather than rejected.
            String key = json.optString("key");
            String value = json.optString("value");
            String domain = json.optString("domain");

            CTStorage.getInstance().set(domain, key, value, -1L);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Acknowledges with no payload; the page learns only that the save ran.
                    callBackToH5(cmd.getCallbackTagName(), null);
                }
            });
        }
    }

    /**
     * 获取,不涉及到sessionId的任何信息。
     * @param jsonString
     */
    @JavascriptInterface
    public void get(final String jsonString){
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        JSONObject json = cmd.getArgumentsDict();

        if(json != null){
            final String key = json.optString("key");
            final String domain = json.optString("domain");
            // An absent entry reads as the empty string, so the page cannot tell it apart from a
            // stored empty value.
            String value = CTStorage.getInstance().get(domain, key, "");

            final JSONObject jsonToH5 = new JSONObject();
            // If building the reply fails, the error is only logged and no callback is posted.
            try {
                jsonToH5.put("value",value);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBackToH5(cmd.getCallbackTagName(), jsonToH5);
                    }
                });
            } catch (JSONException e) {
                LogUtil.e("error when get KeyValue", e);
            }
        }
    }

    /**
     * 删除,针对于key和value的删除，和接收到会话的有无没有关系。
     * @param jsonString
     */
    @JavascriptInterface public void delete(final String jsonString){
        final H5URLCommand cmd = new H5URLCommand(jsonString);
        JSONObject json = cmd.getArgumentsDict();

        if(json != null){
            String key = json.optString("key");
            String domain = json.optString("domain");

            // Removal is acknowledged the same way whether or not the key existed.
            CTStorage.getInstance().remove(domain, key);

            mHandler.post(new Runnable() {
                @Override public void run() {
                    callBackToH5(cmd.getCallbackTagName(),null);
                }
            });
        }
    }

}
