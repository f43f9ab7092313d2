package com.ctrip.apm.uiwatch;

import java.util.Map;

/**
 * A page that adds its own parameters to the watch report once content is found.
 */
public interface CTUIWatchInfoProvider {
    Map<String, String> getWatchPageExtUserInfo();
}
