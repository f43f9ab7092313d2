/*
 * Counts the times an upload failed on every collector address and records each such failure with
 * ErrorHandler.
 */
package com.ctrip.ubt.mobilev2.common;

/** Upload errors: every collector address failed. */
public class HttpErrorHandler {
    private static final HttpErrorHandler instance = new HttpErrorHandler();
    private int allIpFailCount;

    public static HttpErrorHandler getInstance() {
        return instance;
    }

    /**
     * Each call adds one to the count and queues the error for the next sendErrors. The shown code
     * has no reset for the count.
     */
    public synchronized void logAllConnectIpFail(Error error) {
        allIpFailCount++;
        ErrorHandler.getInstance().logError(error);
    }

    public synchronized int getAllIpFailCount() {
        return allIpFailCount;
    }
}
