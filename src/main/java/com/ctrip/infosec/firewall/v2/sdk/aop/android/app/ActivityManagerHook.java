/*
 * Intercepts ActivityManager.getRunningTasks and getRunningAppProcesses. When PrivacyManager
 * answers listen the real call runs; for any other action an empty list is returned, so callers
 * that iterate the result keep working. The @NameRegex negative lookahead leaves out call sites in
 * classes under com/ctrip/infosec/firewall/, so the SDK's own calls reach the platform unhooked.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.app;

import android.app.ActivityManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.NameRegex;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.ArrayList;
import java.util.List;

@Weaver
public class ActivityManagerHook {
    private static final String className = "android.app.ActivityManager";
    private static final String getRunningAppProcesses = "getRunningAppProcesses";
    private static final String getRunningTasks = "getRunningTasks";

    @NameRegex("(?!com/ctrip/infosec/firewall/).*")
    @Proxy(getRunningTasks)
    @TargetClass(className)
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) throws SecurityException {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getRunningTasks);
        if (ActionType.listen.equals(actionType)) {
            return (List<ActivityManager.RunningTaskInfo>) Origin.call();
        }
        // A new list on each call, so a caller that changes it affects no other caller; maxNum is
        // not used when blocking.
        return new ArrayList<>();

    }

    @NameRegex("(?!com/ctrip/infosec/firewall/).*")
    @Proxy(getRunningAppProcesses)
    @TargetClass(className)
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getRunningAppProcesses);
        if (ActionType.listen.equals(actionType)) {
            return (List<ActivityManager.RunningAppProcessInfo>) Origin.call();
        }
        return new ArrayList<>();
    }

}
