/*
 * Lets a web page set the user ID, which is written into the app status map passed to
 * UBTMobileAgent as global variables and into AccountManager. Nothing happens without arguments or
 * an activity, and a missing uid is stored as an empty string.
 */
package ctrip.common.hybrid.plugin;

import android.webkit.JavascriptInterface;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.common.BaseLibInit;
import ctrip.common.login.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

public class H5UBTEnvPlugin extends H5Plugin {
    public static final String TAG = "UBTEnv_a";

    @JavascriptInterface
    public void updateUid(String param) {
        JSONObject argumentsDict = new H5URLCommand(param).getArgumentsDict();
        if (argumentsDict != null && this.h5Activity != null) {
            String uid = argumentsDict.optString("uid", "");
            HashMap<String, Object> appStatusInfo = BaseLibInit.getAppStatusInfo(this.h5Activity);
            appStatusInfo.put("UID", uid);
            UBTMobileAgent.getInstance().setGlobalVars(appStatusInfo);
            AccountManager.get().setUserId(uid);
        }
    }
}
