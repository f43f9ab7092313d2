package ctrip.business.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import ctrip.foundation.FoundationContextHolder;

/** Optionally binds SOTP sockets to mobile data while Wi-Fi is poor; off unless opened. */
public class NetworkFilter {
    private static volatile boolean closed = true;

    public static void setCloseNetworkFilter(boolean close) {
        closed = close;
    }

    public static boolean networkFilterIsOpen() {
        return !closed;
    }

    /** the cellular network to bind to when the filter is open, else null (default route) */
    public static Network getFilteredNetwork() {
        if (closed) return null;
        Context ctx = FoundationContextHolder.getContext();
        ConnectivityManager cm = ctx == null ? null : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        for (Network n : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return n;
        }
        return null;
    }
}
