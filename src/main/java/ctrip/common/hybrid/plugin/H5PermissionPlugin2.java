/*
 * Lets a web page check several permissions at once by function name, without asking the user.
 * Each name is mapped through PermissionUtils.permissionMap to an Android permission. The reply
 * marks each as "1" when held, "2" when a rationale should be shown, and "0" otherwise. Names with
 * no mapping are left out of the reply. Everything runs synchronously on the calling thread.
 */
package ctrip.common.hybrid.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5PermissionPlugin2 extends H5Plugin {
    public static String TAG = "Permission_a";

    public H5PermissionPlugin2() {
        super();
    }

    /**
     * Binds to a fragment; the other constructors bind to nothing or to a bare web view.
     */
    public H5PermissionPlugin2(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5PermissionPlugin2(H5WebView webView) {
        super(webView);
    }

    /**
     * H5主动简单查询授权方法
     *
     * @param commandString json字符串, 格式入下：
     *                      {
     *                      "callbackTagName":""
     *                      "arguments":
     *                      {
     *                       "functions": [
     *                            "system.app.getLocation",
     *                            "shooting.openCamera",
     *                            "sensor.addCompassListener"
     *                        ]
     *                      }
     *                      }
     *                  回调数据如下：
     *                      {
     *                           "system.app.getLocation": "1"    // "1"代表已经授权，"2"代表拒绝以后待授权，"0"用于未授权
     *                       }
     *
     */

    @JavascriptInterface
    public void checkPermissions(String commandString) {
        writeLog(commandString);
        H5URLCommand cmd = new H5URLCommand(commandString);
        // If the arguments or "functions" are missing, getJSONArray throws, the catch below prints
        // the trace, and no callback is sent.
        JSONObject params = cmd.getArgumentsDict();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = null;
        try {
            jsonArray = params.getJSONArray("functions");
            // An empty list or an empty permission map skips the loop, and the page receives an
            // empty object.
            if (jsonArray != null && jsonArray.length() > 0
                    && PermissionUtils.permissionMap != null && PermissionUtils.permissionMap.size() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String targetPermission = PermissionUtils.permissionMap.get(jsonArray.getString(i));
                    if (targetPermission != null) {
                        if (PermissionUtils.hasSelfPermissions(FoundationContextHolder.getCurrentActivity(), targetPermission)) {
                            jsonObject.put(jsonArray.getString(i), "1");
                        } else {
                            // A permission that is not held is split by the rationale flag. For
                            // example, if the location permission mapped from
                            // "system.app.getLocation" is missing and the flag is true, the reply
                            // holds "system.app.getLocation": "2".
                            boolean isRefuse = PermissionUtils.shouldShowRequestPermissionRationale(FoundationContextHolder.getCurrentActivity(), targetPermission);
                            if (isRefuse) {
                                jsonObject.put(jsonArray.getString(i), "2");
                            } else {
                                jsonObject.put(jsonArray.getString(i), "0");
                            }
                        }
                    }
                }
            }
            // The callback sits inside the try block, so an exception partway through the loop
            // discards the partial results and sends nothing.
            callBackToH5(cmd.getCallbackTagName(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
