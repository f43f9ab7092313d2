package com.ctrip.apm.uiwatch;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The watch entries of the live pages, keyed by the activity's hashCode.
 */
class WatchEntryCollector {
    private final ConcurrentHashMap<Integer, WatchEntry> entries = new ConcurrentHashMap<>();

    WatchEntry get(int activityCode) {
        return entries.get(activityCode);
    }

    void put(int activityCode, WatchEntry entry) {
        if (entry != null) {
            entries.put(activityCode, entry);
        }
    }

    void remove(Integer activityCode) {
        entries.remove(activityCode);
    }
}
