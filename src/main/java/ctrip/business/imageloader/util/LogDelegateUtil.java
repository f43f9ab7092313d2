package ctrip.business.imageloader.util;

import ctrip.foundation.util.LogUtil;

/** Debug log of the image loader. */
public class LogDelegateUtil {
    public static void d(String tag, String message) {
        LogUtil.d(tag, message);
    }
}
