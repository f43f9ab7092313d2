package ctrip.android.reactnative.tools;

import ctrip.foundation.util.LogUtil;

/** Prints the log lines pages send while the CRN log switch is on. */
public class CRNLogClient {
    public static void wsUBTLog(String tag, Object message) {
        if (CRNDebugTool.isCRNLogOpen()) {
            LogUtil.d(tag, String.valueOf(message));
        }
    }
}
