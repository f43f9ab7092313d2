package com.ctrip.infosec.firewall.v2.sdk.domain;

/**
 * Start of a rule's rate window and the number of calls seen in it.
 */
public class TickCount {
    private long lastTime;
    private int count;

    public TickCount(long lastTime, int count) {
        this.lastTime = lastTime;
        this.count = count;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
