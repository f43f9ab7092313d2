package ctrip.android.pushsdk.daemon;

import android.os.Build;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushLog;

/**
 * Tells whether the daemon receiver may restart PushService on this device: only below Android
 * 8.0, where background service starts are still allowed, and while API26 mode is off.
 */
public class DeviceTypeManager {
    public static boolean IsDeviceAllowedDaemonProccess() {
        boolean allowed = !PushConfig.API26 && Build.VERSION.SDK_INT < 26;
        PushLog.d("Daemon", "守护进程" + (allowed ? "可用" : "不可用") + "：" + Build.MANUFACTURER);
        return allowed;
    }
}
