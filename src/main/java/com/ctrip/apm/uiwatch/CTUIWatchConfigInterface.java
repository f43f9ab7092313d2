package com.ctrip.apm.uiwatch;

/**
 * A page that names its own watch page type ("CRN", "H5", "Native" or "Flutter") and page ref.
 */
public interface CTUIWatchConfigInterface {
    String uiWatchPageType();

    String getUiWatchPageViewIdentify();
}
