package com.lantalio.faceverify.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers of the SDK's screens.
 */
public class SdkEnvUtils {

    /**
     * Shows the message as a toast and returns it, so it can be reported as well.
     */
    public static String showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return message;
    }

    public static String appendQuery(String url, String query) {
        int hash = url.indexOf('#');
        String fragment = hash >= 0 ? url.substring(hash) : "";
        String base = hash >= 0 ? url.substring(0, hash) : url;
        return base + (base.contains("?") ? "&" : "?") + query + fragment;
    }
}
