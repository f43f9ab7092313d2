package ctrip.base.ui.videoeditor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread; tasks posted under one id can be cancelled together.
 */
public class VideoEditUiThreadExecutor {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runTask(String id, Runnable task, long delay) {
        HANDLER.postAtTime(task, id, android.os.SystemClock.uptimeMillis() + delay);
    }

    public static void cancelAll(String id) {
        HANDLER.removeCallbacksAndMessages(id);
    }
}
