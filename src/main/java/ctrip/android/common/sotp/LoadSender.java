/*
 * Static helpers for request setup: one stores a login-ticket time in private preferences and
 * another reduces screen density to a small bucket number; the lazily created instance carries no
 * state.
 */
package ctrip.android.common.sotp;

import android.util.DisplayMetrics;

import ctrip.foundation.FoundationContextHolder;

import java.util.Calendar;

public class LoadSender {
    private LoadSender() {
    }

    public static LoadSender getInstance() {
        if (instance == null) {
            instance = new LoadSender();
        }
        return instance;
    }

    private static LoadSender instance;

    /**
     * A null calendar stores -1 rather than removing the key; otherwise the epoch milliseconds are
     * saved asynchronously by apply(). Mode 0 is MODE_PRIVATE.
     */
    public static void setLocalTicketTime(Calendar calendar) {
        if (calendar == null) {
            FoundationContextHolder.getApplication().getSharedPreferences("LOCAL_LOGIN", 0).edit().putLong("LOCAL_TIKCET_TIME", -1L).apply();
        } else {
            FoundationContextHolder.getApplication().getSharedPreferences("LOCAL_LOGIN", 0).edit().putLong("LOCAL_TIKCET_TIME", calendar.getTimeInMillis()).apply();
        }
    }

    /**
     * Maps densityDpi to 1 through 5 on the 160, 240, 320 and 480 boundaries; for example 320 and
     * 479 both give 4, while 0 or a negative value falls through every branch and returns 0.
     */
    public static int getDisplayMetricRela() {
        DisplayMetrics dm = FoundationContextHolder.getApplication().getResources().getDisplayMetrics();
        int result = 0;
        int density = dm.densityDpi;
        if (density > 0 && density < 160) {
            result = 1;
        } else if (density >= 160 && density < 240) {
            result = 2;
        } else if (density >= 240 && density < 320) {
            result = 3;
        } else if (density >= 320 && density < 480) {
            result = 4;
        } else if (density >= 480) {
            result = 5;
        }
        return result;
    }
}
