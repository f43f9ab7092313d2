/* Stand-in for the phone SDK's trace helper (a closed SDK no registry serves): only the member the app calls. */
package com.ctrip.basebiz.phonesdk.wrap.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogTraceUtils {
    public static String getCurrentTimeAndFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
