package com.ctrip.apm.uiwatch;

/**
 * Told when a page watch starts and when its result (success, time-out, leave, load failure) is
 * ready.
 */
interface WatchCallback {
    void startCheck();

    void callback(WatchEntry entry);
}
