/*
 * Lets an H5 page push a user id into the UBT analytics global variables and the account manager.
 * updateUid takes the app status map for h5Activity, sets its UID entry, and passes the map to
 * UBTMobileAgent before recording the id with AccountManager.
 */
package ctrip.common.hybrid.pluginv2;

import android.webkit.JavascriptInterface;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.common.BaseLibInit;
import ctrip.common.login.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * H5页面环境属性插件
 */
public class H5UBTEnvPlugin extends H5Plugin {
    public final static String TAG = "UBTEnv_a";

    /**
     * 更新UBT的全局环境属性信息,目前仅支持uid一项
     * @param command
     */

    @JavascriptInterface public void updateUid(String command) {
        H5URLCommand h5URLCommand = new H5URLCommand(command);
        JSONObject json = h5URLCommand.getArgumentsDict();
        // Nothing happens when the arguments are missing or the page has no activity; a missing
        // uid is applied as the empty string.
        if (json != null && h5Activity != null) {
                   String uid = json.optString("uid","");
                   HashMap<String,Object> envMap = BaseLibInit.getAppStatusInfo(h5Activity);
                   envMap.put("UID", uid);
                   UBTMobileAgent.getInstance().setGlobalVars(envMap);
                   AccountManager.get().setUserId(uid);
        }
    }
}
