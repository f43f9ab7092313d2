package com.ctrip.infosec.firewall.v2.sdk.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One daemon timer thread for the firewall's periodic work.
 */
public class ThreadUtils {
    private static Timer timer;

    /**
     * Runs the task every intervalMs, the first time after one interval.
     */
    public static synchronized void runOnTimerThread(final Runnable task, long intervalMs) {
        if (timer == null) {
            timer = new Timer("firewall-timer", true);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, intervalMs, intervalMs);
    }
}
