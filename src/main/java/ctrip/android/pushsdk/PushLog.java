/*
 * Sends debug and error messages to logcat and appends them to per-tag daily text files, both only
 * while PushConfig reports logging enabled. Each file line carries the time, the calling thread's
 * name and the message.
 */
package ctrip.android.pushsdk;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushLog {
    private static final String tag = "PushLog";

    public final static String TAG_CONNECTION = "connection";
    public final static String TAG_PUSH_SERVICE = "PushService";
    public final static String TAG_MSG_CENTER = "MsgCenter";
    public final static String TAG_WAKEUP = "Wakeup";
    public final static String TAG_ALARM = "Alarm";
    public final static String TAG_DAEMON = "Daemon";
    public final static String TAG_UBT = "UBT";

    public static void d(String tag, String msg) {
        if (PushConfig.getEnableLog(PushSDK.getContext())) {
            Log.d(tag, msg);
        }
        logToFile(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (PushConfig.getEnableLog(PushSDK.getContext())) {
            Log.e(tag, msg);
        }
        logToFile(tag, msg);
    }

    private static void logToFile(String tag, String msg) {
        if (!PushConfig.getEnableLog(PushSDK.getContext())) {
            return;
        }
        // File writes need mounted external storage; without it only an error goes to logcat.
        boolean b = android.os.Environment.MEDIA_MOUNTED
                .equals(android.os.Environment.getExternalStorageState());
        if (!b) {
            Log.e(tag, "没有找到SD卡");
            return;
        }
        String folder = PushConfig.getPushFolder() + "/logs/";
        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }

        // Threads without a name are identified by their numeric ID instead.
        String threadName = Thread.currentThread().getName();
        if (TextUtils.isEmpty(threadName)) {
            threadName = Long.toString(Thread.currentThread().getId());
        }
        Date d = new Date();
        // One file per tag per day: tag "Alarm" gives "Alarm_" followed by the day as yyyy-MM-dd
        // and ".txt", so a new file starts at local midnight.
        String fileName = String.format("%s_%s.txt", tag, new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault()).format(d));
        // Each line looks like "[HH:mm:ss] [main] message" and ends with a newline.
        String logText = String.format("[%s] [%s] %s\n",
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(d), threadName,
                msg);
        append2File(fileName, logText);
    }

    /**
     * Opens the file in append mode for every line and closes it in finally; I/O failures are
     * logged and not rethrown.
     */
    private static void append2File(String fileName, String log) {
        // Rebuilds the same folder path that logToFile created.
        String folder = PushConfig.getPushFolder() + "/logs/";
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    folder + fileName, true)));
            bw.write(log);
            bw.flush();
        } catch (FileNotFoundException e) {
            Log.e(tag, "创建文件失败");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(tag, "写入文件失败");
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
