/*
 * Reports facts about the running app: its version name, the top activity of the front task, which
 * process the code runs in, whether the build is debuggable or in the foreground, and the last
 * recorded process exit. Every process check goes through getProcessName, which matches this
 * process's pid against ActivityManager's running-process list and compares the resulting name
 * with the package name, bare or with a colon suffix. Methods that take no Context read the shared
 * application context from FoundationContextHolder instead.
 */
package ctrip.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import ctrip.foundation.FoundationContextHolder;

import java.util.List;

/**
 * App信息工具类
 *
 */
public class AppInfoUtil {
    /**
     * 部分手机(如三星)会在getVersionName返回值的后面添加“ctch1”
     */
    private static final String VERSIONNAMEADDEDFORSAMSUNG = "ctch1";
    /**
     * 获取app版本名称
     *
     * @param context 上下文
     * @return app版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The suffix constant is stripped only when the name ends with it, so "8.2.0ctch1"
            // becomes "8.2.0". Any exception, including a null versionName, is caught and the
            // method returns null.
            return packageInfo.versionName.endsWith(VERSIONNAMEADDEDFORSAMSUNG)? packageInfo.versionName.replace(VERSIONNAMEADDEDFORSAMSUNG, "") : packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取栈顶Activity名称
     */
    public static String getTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is requested, the one in front, and its top activity is returned as the
        // ComponentName string form, which carries both package and class.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            return runningTaskInfos.get(0).topActivity.toString();
        } else {
            return null;
        }
    }

    /**
     * 获取顶层activty的 shortClassName.
     *
     * @param context 上下文
     * @return 顶层activty的ShortClassName
     */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            // Unlike getTopActivity, only the class part is returned, shortened relative to the
            // package.
            return runningTaskInfos.get(0).topActivity.getShortClassName();
        } else {
            return null;
        }

    }

    public static String getProcessName(Context context) {
        // The pid is the key that finds this process in the running list. The method returns ""
        // rather than null when the manager or list is unavailable or nothing matches, so callers
        // can call equals on the result directly.
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo process : list) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        return "";
    }

    public static boolean isMainProcess(Context context) {
        // The main process is named exactly as the package: for package p, process p is main and
        // p:remote is not.
        return getProcessName(context).equals(context.getPackageName());
    }

    public static boolean isRomteProcess(Context context) {
        try {
            String processName = getProcessName(context);
            // True for any of five secondary-process suffixes. An exception from the lookup or
            // from getPackageName gives false.
            return processName.equals(context.getPackageName() + ":remote")
                    || processName.equals(context.getPackageName() + ":pushsdk.v1")
                    || processName.equals(context.getPackageName() + ":pushservice")
                    || processName.equals(context.getPackageName() + ":publicproduct")
                    || processName.equals(context.getPackageName() + ":cdexopt");
        } catch (Exception ex) {
            return false;
        }

    }

    public static boolean isPushServiceProcess(Context context) {
        try {
            // Same matching as isRomteProcess but for the single pushservice suffix.
            return getProcessName(context).equals(context.getPackageName() + ":pushservice");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isPublicProductProcess(Context context) {
        try {
            // Same matching as isRomteProcess but for the single publicproduct suffix.
            return getProcessName(context).equals(context.getPackageName() + ":publicproduct");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isApkDebugable() {
        try {
            ApplicationInfo info = FoundationContextHolder.getContext().getApplicationInfo();
            // Tests the debuggable bit in the manifest flags; any other set flags are ignored by
            // the mask.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ex) {
        }

        // Also reached when reading the context or its ApplicationInfo throws.
        return false;
    }

    /**
     * 判断App是否在前台
     */
    public static boolean isAppOnForeground() {
        // Unlike most methods here there is no try/catch, so exceptions from the context or
        // manager reach the caller.
        ActivityManager activityManager = (ActivityManager) FoundationContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly as the package counts, so a secondary process in the
            // foreground does not make this true.
            if (appProcess.processName.equals(FoundationContextHolder.context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** This app is not the international build. */
    public static boolean isInIBUApp() {
        return false;
    }

    /** The most recent recorded exit of this app's process (API 30+), or null. */
    public static android.app.ApplicationExitInfo getLastExitInfo() {
        Context context = FoundationContextHolder.getContext();
        // getHistoricalProcessExitReasons exists only from API 30 (R), so older devices get null
        // without calling it.
        if (context == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Pid 0 asks for records of any process of the package, and a limit of 1 keeps only the
        // newest record.
        List<android.app.ApplicationExitInfo> list = manager.getHistoricalProcessExitReasons(context.getPackageName(), 0, 1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The exit's reason as a name, e.g. "CRASH" or "ANR" ("UNKNOWN" for others). */
    public static String getExitReason(android.app.ApplicationExitInfo info) {
        // Framework reason codes not listed here, such as REASON_OTHER, map to "UNKNOWN". The
        // argument must be non-null, as getReason is called on it directly.
        switch (info.getReason()) {
            case android.app.ApplicationExitInfo.REASON_EXIT_SELF: return "EXIT_SELF";
            case android.app.ApplicationExitInfo.REASON_SIGNALED: return "SIGNALED";
            case android.app.ApplicationExitInfo.REASON_LOW_MEMORY: return "LOW_MEMORY";
            case android.app.ApplicationExitInfo.REASON_CRASH: return "CRASH";
            case android.app.ApplicationExitInfo.REASON_CRASH_NATIVE: return "CRASH_NATIVE";
            case android.app.ApplicationExitInfo.REASON_ANR: return "ANR";
            case android.app.ApplicationExitInfo.REASON_USER_REQUESTED: return "USER_REQUESTED";
            default: return "UNKNOWN";
        }
    }
}
