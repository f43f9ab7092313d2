package ctrip.android.crash.delivery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import ctrip.android.crash.CrashReport;

/**
 * Started right after a crash is captured: hands the tombstone named by the "targetCrashFile"
 * extra to CrashReport for upload.
 */
public class CrashLogService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent == null ? null : intent.getStringExtra("targetCrashFile");
        if (!TextUtils.isEmpty(path)) {
            CrashReport.getInstance().reportCrashNow(path);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
