package ctrip.business.util;

import android.content.Context;

/** Facts of the app's distribution channel. */
public class ChannelUtil {
    /** The service hotline, the same number the customer service screen falls back to. */
    private static final String DEFAULT_TELEPHONE = "4001234567";

    public static String getChannelTelephone(Context context) {
        return DEFAULT_TELEPHONE;
    }
}
