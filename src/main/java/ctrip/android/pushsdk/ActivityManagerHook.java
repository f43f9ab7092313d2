/*
 * Proxies calls to ActivityManager.getRunningAppProcesses made from classes outside the firewall
 * package, so that the privacy manager decides first. Only a listen action lets the real process
 * list through. Any other action yields a new empty ArrayList, so a caller such as stopPushService
 * loops over nothing and kills no process.
 */
package ctrip.android.pushsdk;

import android.app.ActivityManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.util.ArrayList;
import java.util.List;

class ActivityManagerHook {
    private ActivityManagerHook() {
    }

    // Returns the running processes only when the privacy check allows the call
    @NameRegex("(?!com/ctrip/infosec/firewall/).*")
    @Proxy("getRunningAppProcesses")
    @TargetClass("android.app.ActivityManager")
    static List getRunningAppProcesses(ActivityManager activityManager) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.app.ActivityManager", "getRunningAppProcesses");
        return ActionType.listen.equals(action) ? activityManager.getRunningAppProcesses() : new ArrayList();
    }
}
