/*
 * Answers two connectivity questions through ConnectivityManager: whether the active network is
 * connected, and whether Wi-Fi in particular is connected.
 */
package ctrip.android.pushsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks LongConnection makes before it (re)connects.
 */
public class NetStatusUtil {
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = manager(context).getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = manager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Checks Wi-Fi whatever the active network is; on a device without Wi-Fi the info is null,
        // so the result is false.
        return info != null && info.isAvailable() && info.isConnected();
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
