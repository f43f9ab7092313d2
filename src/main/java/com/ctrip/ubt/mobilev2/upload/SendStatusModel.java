/*
 * Holds the upload counters of one queue since the last reset. "Times" counts upload attempts and
 * "count" counts messages. Every read and write is synchronized, so the counters can be shared
 * across threads.
 */
package com.ctrip.ubt.mobilev2.upload;

import com.ctrip.ubt.mobile.common.UBTPriorityType;

/** Upload counters of one queue since the last reset. */
public class SendStatusModel {
    private final UBTPriorityType type;
    /**
     * Set on creation and on each reset, so it marks the start of the current counting window.
     */
    private long startTimeStamp = System.currentTimeMillis();
    private long successSendMsgTimes;
    private long failSendMsgTimes;
    private long successSendMsgCount;
    private long sendMsgCount;

    public SendStatusModel(UBTPriorityType type) {
        this.type = type;
    }

    public UBTPriorityType getType() { return type; }

    public synchronized void addSuccessSendMsgTimes(long n) { successSendMsgTimes += n; }

    public synchronized void addFailSendMsgTimes(long n) { failSendMsgTimes += n; }

    public synchronized void addSuccessSendMsgCount(long n) { successSendMsgCount += n; }

    public synchronized void addSendTotallyMsgCount(long n) { sendMsgCount += n; }

    public synchronized long getSuccessSendMsgTimes() { return successSendMsgTimes; }

    public synchronized long getFailSendMsgTimes() { return failSendMsgTimes; }

    /** uploads tried, successful or not */
    public synchronized long getSendMsgTimes() { return successSendMsgTimes + failSendMsgTimes; }

    public synchronized long getSuccessSendMsgCount() { return successSendMsgCount; }

    public synchronized long getSendMsgCount() { return sendMsgCount; }

    public synchronized long getStartTimeStamp() { return startTimeStamp; }

    /**
     * Starts a new window: the timestamp moves to now and all four counters return to zero
     * together under the lock.
     */
    public synchronized void reset() {
        startTimeStamp = System.currentTimeMillis();
        successSendMsgTimes = failSendMsgTimes = successSendMsgCount = sendMsgCount = 0;
    }
}
