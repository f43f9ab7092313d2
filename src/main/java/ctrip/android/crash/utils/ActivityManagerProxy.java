/*
 * Intercepts calls to ActivityManager.getRunningAppProcesses through proxy annotations and asks
 * the privacy manager first. The real list comes back only when the decision is listen; otherwise
 * an empty list is returned.
 */
package ctrip.android.crash.utils;

import android.app.ActivityManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.util.ArrayList;
import java.util.List;

class ActivityManagerProxy {
    private ActivityManagerProxy() {

    }

    /**
     * The negative-lookahead pattern applies the proxy only to classes outside the firewall SDK
     * package.
     */
    @NameRegex("(?!com/ctrip/infosec/firewall/).*")
    @Proxy("getRunningAppProcesses")
    @TargetClass("android.app.ActivityManager")
    static List getRunningAppProcesses(ActivityManager activityManager) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.app.ActivityManager", "getRunningAppProcesses");
        if (ActionType.listen.equals(actionType)) {
            return activityManager.getRunningAppProcesses();
        } else {
            // An empty list rather than null, so callers such as CrashUtils just find no
            // processes.
            return new ArrayList<>();
        }
    }

}
