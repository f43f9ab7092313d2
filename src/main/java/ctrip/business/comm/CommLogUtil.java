/*
 * Thin wrappers that route SOTP logging to LogUtil, the UBT monitor and trace loggers, and the
 * environment check. writeCommLog prints a finished task's serial number, business code and fail
 * type.
 */
package ctrip.business.comm;

import java.util.Map;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

/** Logs and metrics of the SOTP stack. */
public class CommLogUtil {
    public static boolean isLogOpen() {
        // The debug output of writeCommLog depends on this flag.
        return LogUtil.xlgEnabled();
    }

    public static boolean isProductEnv() {
        return Env.isProductEnv();
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void logMonitor(String key, Number value, Map<String, ?> tags) {
        UBTLogPrivateUtil.logMonitor(key, value, tags);
    }

    public static void logTrace(String key, Map<String, ?> data) {
        ctrip.foundation.util.UBTLogUtil.logTrace(key, data);
    }

    /** a debug line for a finished task */
    public static void writeCommLog(Task task) {
        // Skips null tasks and does nothing while logging is off.
        if (task != null && isLogOpen()) {
            d("SOTPTask", task.getSerialNumberString() + " " + task.getBusinessCode() + " fail=" + task.getFailType());
        }
    }
}
