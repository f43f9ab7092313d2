/*
 * Reports the device's active network as connected or not, as one of the Constant.NET_TYPE_*
 * codes, or as a display name. Each public method starts from the active NetworkInfo:
 * getNetworkName maps the result of getNetworkType, which in turn relies on info().
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ctrip.ubt.mobile.common.Constant;

/** Network state for the UBT SDK (Constant.NET_TYPE_*). */
public class NetworkUtil {
    /**
     * Returns null when there is no context, no connectivity service or no active network, so
     * callers need only one null check.
     */
    private static NetworkInfo info(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = info(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = info(context);
        // A network that exists but is not connected counts as no network.
        if (info == null || !info.isConnected()) return Constant.NET_TYPE_NONE;
        // On Wi-Fi the subtype is not read. Any other connected network is classified by its
        // telephony subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return Constant.NET_TYPE_WIFI;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return Constant.NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constant.NET_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Constant.NET_TYPE_5G;
            // Any subtype not listed above, including unknown ones, is reported as 3G. For
            // example, HSPA gives NET_TYPE_3G.
            default:
                return Constant.NET_TYPE_3G;
        }
    }

    /**
     * Any code without a case of its own gives "None", including NET_TYPE_NONE.
     */
    public static String getNetworkName(Context context) {
        switch (getNetworkType(context)) {
            case Constant.NET_TYPE_WIFI:
                return "WIFI";
            case Constant.NET_TYPE_2G:
                return "2G";
            case Constant.NET_TYPE_3G:
                return "3G";
            case Constant.NET_TYPE_4G:
                return "4G";
            case Constant.NET_TYPE_5G:
                return "5G";
            default:
                return "None";
        }
    }
}
