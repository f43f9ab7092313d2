package ctrip.android.service;

import ctrip.foundation.util.LogUtil;

/** Log of the app services (A/B tests, configs), under their own tags. */
public class ServiceLog {
    public static void e(String tag, String message) {
        LogUtil.e(tag, message == null ? "null" : message);
    }
}
