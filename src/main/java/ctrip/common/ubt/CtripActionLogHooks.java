/*
 * Routes two platform reads through a privacy check: the running-process list and Settings.Secure
 * strings. Each hook asks PrivacyManager for an ActionType. On listen it makes the real call. On
 * any other answer it returns an empty result, except that an inject answer for ANDROID_ID returns
 * a cached value, and the cache is refilled from the real setting when it is empty.
 */
package ctrip.common.ubt;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.util.ArrayList;
import java.util.List;

class CtripActionLogHooks {
    private CtripActionLogHooks() {
    }

    /**
     * 获取运行中的进程列表，经隐私检查
     *
     * @param localActivityManager
     * @return
     */
    @Proxy("getRunningAppProcesses")
    @TargetClass(value = "android.app.ActivityManager")
    @NameRegex(value = "(?!com/ctrip/infosec/firewall/).*")
    static List getRunningAppProcessesHook(ActivityManager localActivityManager) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "android.app.ActivityManager", "getRunningAppProcesses");
        if (ActionType.listen.equals(actionType)) {
            return localActivityManager.getRunningAppProcesses();
        }
        // Every answer other than listen yields a new empty list, never null, so callers see no
        // processes.
        return new ArrayList();
    }

    /**
     * 读取Settings.Secure设置项，经隐私检查
     *
     * @param cr
     * @param name
     * @return
     */
    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$Secure")
    static String getSecureStringHook(ContentResolver cr, String name) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "android.provider.Settings$Secure", "getString");
        if (ActionType.listen.equals(actionType)) {
            return Settings.Secure.getString(cr, name);
        } else if (ActionType.inject.equals(actionType) && Settings.Secure.ANDROID_ID.equals(name)) {
            String androidID = CacheProvider.instance().get("android.provider.Settings$Secure:getString");
            // On a cache miss the real setting is read once and stored under the same key with the
            // value 60, so later inject answers are served from the cache.
            if (androidID == null) {
                String tmpId = "";
                try {
                    tmpId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    Log.e("SettingsHook", e.toString());
                }
                CacheProvider.instance().set("android.provider.Settings$Secure:getString", tmpId, 60);
                androidID = tmpId;
            }
            return androidID;
        } else {
            return "";
        }
    }

}
