/*
 * Crash-reporting helpers: a process-wide flag that blocks crash sending, a check for other
 * running processes of the same package, and a generator of random MD5-based ids.
 */
package ctrip.android.crash.utils;

import android.app.ActivityManager;
import android.content.Context;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.StringUtil;

import java.util.List;
import java.util.UUID;

public class CrashUtils {
    public static final String CRASH_TAG = "CTRIP_CRASH";

    private static boolean blockCrashSender;

    @SuppressWarnings("unchecked")
    public static boolean isSamePackageProcessExist(Context context) {
        if (FoundationLibConfig.getBaseInfoProvider() == null || FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()) {
            return true;
        }
        int myPid = android.os.Process.myPid();
        String pkgName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ActivityManagerProxy.getRunningAppProcesses(am);
        if(runningAppProcesses==null)
            return false;
        for(ActivityManager.RunningAppProcessInfo info:runningAppProcesses) {
            if(info.pid == myPid)
                continue;
            if(info.processName.startsWith(pkgName+":")) {
                return true;
            }
            if(info.processName.equalsIgnoreCase(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The random UUID makes each call unique even for the same log, so the id can't be rebuilt
     * from the log alone.
     */
    public static String createAbnormalId(String log) {
        String rand = log + "_" + UUID.randomUUID().toString();
        return StringUtil.getMD5(rand.getBytes());
    }

    public static boolean isBlockCrashSender() {
        return blockCrashSender;
    }

    public static void setBlockCrashSender(boolean blockCrashSender) {
        CrashUtils.blockCrashSender = blockCrashSender;
    }
}
