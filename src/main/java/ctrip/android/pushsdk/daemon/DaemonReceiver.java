/*
 * Responds to any broadcast it is registered for by making sure PushService is running, but only
 * when no tokens are stored. If PushService is among the running services, it gets an intent with
 * the connectivity action. Otherwise it is started again with the start action, and only below API
 * 26 with the API26 flag off.
 */
package ctrip.android.pushsdk.daemon;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.List;

import ctrip.android.pushsdk.PushConfig;
import ctrip.android.pushsdk.PushLog;
import ctrip.android.pushsdk.PushService;
import ctrip.android.pushsdkv2.utils.StorageUtil;

public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            PushLog.d("PushService", "PushReceiver收到系统消息：" + intent.getAction());
            // When tokens are already stored, the service check is skipped entirely.
            if (!StorageUtil.hasTokens(context)) {
                checkServcieAlive(context);//判断service是否存活和开启service
            }
        }
    }

    private void checkServcieAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are examined; if PushService lies beyond them, it is
        // treated as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if (PushService.class.getName().equals(serviceInfo.service.getClassName())) {
                PushLog.d("PushService", "PushService存活");
                try {
                    Intent intent = new Intent(context, PushService.class);
                    // A running service is sent the connectivity action instead of the start
                    // action.
                    intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.startService(intent);
                } catch (Throwable e1) {
                }
                return;
            }
        }

        try {
            // From API 26 on, starting a background service can throw IllegalStateException, so
            // the restart is limited to older releases; any failure is swallowed either way.
            if (!PushConfig.API26 && Build.VERSION.SDK_INT < 26) {//小于8.0
                PushLog.d("PushService", "PushService重新启动");
                Intent i = new Intent(context, PushService.class);
                i.setAction("ctrip.android.pushsdk.push.start");
                context.startService(i);
            }

        } catch (Throwable e1) {
        }
    }
}
