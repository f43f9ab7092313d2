/*
 * Reads two fix switches from the "H5FixConfig" remote config category on every call, holding no
 * state. fixLocationInvoke returns its key, false when model, JSON or key is absent;
 * fixCleanCallback is true only when needFixCleanCallback is on and the URL contains an entry of
 * fixCleanCallbackWhiteList.
 */
package ctrip.android.view.h5v2.config;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  设计用于修复问题的开关
 *
 */
public class H5FixConfig {

    public static boolean fixLocationInvoke() {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("H5FixConfig");
        if(model!=null){
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null){
                return jsonObject.optBoolean("fixLocationInvoke");
            }
        }
        return false;
    }

    public static boolean fixCleanCallback(String url) {
        CtripMobileConfigManager.CtripMobileConfigModel model= CtripMobileConfigManager.getMobileConfigModelByCategory("H5FixConfig");
        if (model!=null&&StringUtil.isNotEmpty(url)) {
            JSONObject jsonObject=model.configJSON();
            if(jsonObject!=null&&jsonObject.optBoolean("needFixCleanCallback")){
               JSONArray array=jsonObject.optJSONArray("fixCleanCallbackWhiteList");
                if(array!=null){
                    for(int i=0;i<array.length();i++){
                        // The null fallback lets entries that yield no string be skipped; a hit is
                        // a plain substring test anywhere in the URL, query included.
                        String whitelist=array.optString(i,null);
                        if(whitelist!=null&&url.contains(whitelist)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
