/*
 * Routes runnables to one of five targets: the main looper's handler, an unbounded cached pool, a
 * four-thread IO pool, a single scheduled timer thread, or a lazily started HandlerThread. The
 * HandlerThread is used only for delayed background work. Every method that takes a runnable
 * ignores null. removeCallback reaches the two handlers but not the executors, so work already
 * handed to a pool cannot be withdrawn through it.
 */
package ctrip.foundation.util.threadUtils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs work on the main thread, a background pool, an IO pool or a timer thread. */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    private static final ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Created on the first delayed background call and guarded by the ThreadUtils class lock,
     * which getBackgroundHandler holds as a static synchronized method.
     */
    private static Handler backgroundHandler;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the task finishes before this call returns; from any other thread it
        // is only queued. The delayed variant always posts, even from the main thread.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static void post(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static void removeCallback(Runnable runnable) {
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
            // Takes the same lock as getBackgroundHandler, so the handler is read only after it is
            // fully built.
            synchronized (ThreadUtils.class) {
                if (backgroundHandler != null) {
                    backgroundHandler.removeCallbacks(runnable);
                }
            }
        }
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        if (runnable != null) {
            backgroundExecutor.execute(runnable);
        }
    }

    /**
     * Delayed tasks share one HandlerThread and run one after another, unlike the pooled variant
     * without a delay.
     */
    public static void runOnBackgroundThread(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            getBackgroundHandler().postDelayed(runnable, delayMillis);
        }
    }

    public static void runOnIOThread(Runnable runnable) {
        if (runnable != null) {
            ioExecutor.execute(runnable);
        }
    }

    /**
     * There is one scheduler thread, so a long task holds back every later timer task.
     */
    public static void runOnTimerThread(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            timerExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public static String getStackTraceString(StackTraceElement[] elements) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (StackTraceElement element : elements) {
                // Each frame becomes a tab, "at ", the frame and a newline; a null array gives an
                // empty string.
                sb.append("\tat ").append(element).append('\n');
            }
        }
        return sb.toString();
    }

    private static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("ThreadUtils-background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }
}
