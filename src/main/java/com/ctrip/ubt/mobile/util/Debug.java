/*
 * Ring buffer of at most 200 log lines, filled only while debug mode is on.
 */
package com.ctrip.ubt.mobile.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The last debug lines of the SDK, kept for the debug console. */
public class Debug {
    private static final Debug instance = new Debug();
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public static Debug getInstance() {
        return instance;
    }

    public synchronized void addLog(String line) {
        if (!DebugUtil.isDebugMode()) return;
        // Once 200 lines are held, the oldest is dropped before the new one is added.
        if (lines.size() >= 200) lines.removeFirst();
        lines.addLast(line);
    }

    public synchronized List<String> getLogs() {
        // Returns a copy so callers can read it without holding the lock.
        return new ArrayList<>(lines);
    }
}
