/*
 * Gates ActivityManager.getRunningAppProcesses through PrivacyManager: only a listen result
 * returns the real process list, and any other result returns an empty list. The NameRegex pattern
 * is a negative lookahead that excludes names starting with com/ctrip/infosec/firewall/.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.app.ActivityManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.util.ArrayList;
import java.util.List;

class Sender$_boostWeave {

    private Sender$_boostWeave() {
    }

    @TargetClass(value = "android.app.ActivityManager")
    @Proxy("getRunningAppProcesses")
    @NameRegex("(?!com/ctrip/infosec/firewall/).*")
    static List com_ctrip_infosec_firewall_v2_sdk_aop_android_app_ActivityManagerHook_getRunningAppProcesses(ActivityManager activityManager) {

        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.app.ActivityManager", "getRunningAppProcesses");

        if (ActionType.listen.equals(actionType)) {
            return activityManager.getRunningAppProcesses();
        }else {
            // An empty list rather than null lets callers iterate without a null check; in
            // Sender.isUploadProcess it means no process is elected.
            return new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
    }
}
