package com.ctrip.apm.uiwatch;

/**
 * A page that reports the business error code it shows, and the code of a failed load, read when
 * the watch reports the page.
 */
public interface CTUIWatchScanContentConfig {
    int getBusinessErrorCode();

    int getLoadFailedCode();

    /** The view whose content the blank-screen check scans. */
    android.view.View getScanContentView();
}
