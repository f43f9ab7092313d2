/*
 * Answers permission, process-name and last-GPS-fix queries, using the context held by
 * DispatcherContext for the first two.
 */
package com.ctrip.ubt.mobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.ctrip.ubt.mobile.common.DispatcherContext;

/** Process, permission and location queries of the UBT SDK. */
public class SystemUtil {
    public static boolean checkHasPermissions(String permission) {
        // Before DispatcherContext has a context this returns false, so every permission counts as
        // not granted.
        Context ctx = DispatcherContext.getInstance().getContext();
        return ctx != null && ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getCurrentProcessName() {
        Context ctx = DispatcherContext.getInstance().getContext();
        if (ctx == null) return "";
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        // When this process is not found among the running processes, or the list is unavailable,
        // the package name is returned instead.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) return p.processName;
            }
        }
        return ctx.getPackageName();
    }

    /** the last known GPS fix, null when none or not permitted */
    public static Location getGPSLocation(Context context) {
        try {
            // The permission is checked against the DispatcherContext context, while the location
            // service comes from the argument. Without fine-location permission, null is returned
            // and the service is not touched.
            if (!checkHasPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)) return null;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
