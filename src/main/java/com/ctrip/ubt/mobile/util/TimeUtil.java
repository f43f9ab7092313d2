package com.ctrip.ubt.mobile.util;

/** Sleeps that end early, without error, when the thread is interrupted. */
public class TimeUtil {
    public static void safeSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
