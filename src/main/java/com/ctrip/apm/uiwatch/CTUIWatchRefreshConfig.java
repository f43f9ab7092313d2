package com.ctrip.apm.uiwatch;

/**
 * A page that can reload itself from the watch's retry view after a time-out; true when it did.
 */
public interface CTUIWatchRefreshConfig {
    boolean refreshPage();
}
