/*
 * Runs delayed tasks for the health check on one shared background thread. postDelayed schedules a
 * runnable after the given number of milliseconds, and queued tasks run one at a time on that
 * thread. The single instance is built lazily on the first getInstance call.
 */
package ctrip.android.httpv2.health;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class HealthTimerHandler {

    ScheduledThreadPoolExecutor timeExecutor;

    private HealthTimerHandler() {
        timeExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Names the thread after this handler's identity string, so it can be recognized
                // in thread listings.
                return new Thread(runnable, "HttpHealthTimerHandler:" + HealthTimerHandler.this);
            }
        });
        timeExecutor.setMaximumPoolSize(1);
        timeExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
    }

    public static HealthTimerHandler getInstance() {
        return InstanceHolder.instance;
    }


    public void postDelayed(Runnable runnable, long delayMillis) {
        timeExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }


    private static class InstanceHolder {

        public static final HealthTimerHandler instance = new HealthTimerHandler();
    }
}
