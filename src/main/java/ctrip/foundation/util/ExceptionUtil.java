package ctrip.foundation.util;

import android.util.Log;

/** Text of an exception with its cause and stack, for logs. */
public class ExceptionUtil {

    public static String getExceptionDetailInfor(Throwable e) {
        return e == null ? "" : Log.getStackTraceString(e);
    }
}
