/*
 * Guards ActivityManager.getRunningAppProcesses behind a privacy check. As a Lancet proxy, it
 * stands in for that call in every class whose path matches the NameRegex, meaning any class
 * outside com/ctrip/infosec/firewall/. It asks PrivacyManager for a verdict before it touches the
 * real method.
 */
package ctrip.common.pic.support;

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

    @TargetClass(value = "android.app.ActivityManager")
    @Proxy("getRunningAppProcesses")
    @NameRegex(value = "(?!com/ctrip/infosec/firewall/).*")
    static List getRunningAppProcesses(ActivityManager thiz) {
        ActionType status = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "android.app.ActivityManager", "getRunningAppProcesses");
        if (ActionType.listen.equals(status)) {
            return thiz.getRunningAppProcesses();
        }
        // Any verdict other than listen yields an empty list, not null.
        return new ArrayList();
    }
}
