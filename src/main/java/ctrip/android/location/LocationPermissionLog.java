/*
 * Sends one monitor record, "o_location_permission" with value 1, tagged "1" or "0" for the fine
 * grant, the coarse grant and location service availability. Any exception goes to the debug log
 * instead of escaping.
 */
package ctrip.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;

import java.util.HashMap;

import ctrip.foundation.FoundationContextHolder;

/** Logs which location permissions the app holds when a request starts. */
class LocationPermissionLog {

    static void logPermission() {
        try {
            Context context = FoundationContextHolder.getContext();
            HashMap<String, Object> map = new HashMap<>();
            map.put("fine", granted(context, Manifest.permission.ACCESS_FINE_LOCATION) ? "1" : "0");
            map.put("coarse", granted(context, Manifest.permission.ACCESS_COARSE_LOCATION) ? "1" : "0");
            map.put("serviceEnabled", CTLocationUtil.isLocationServiceAvailable() ? "1" : "0");
            LocationLogUtil.logMonitor("o_location_permission", 1, map);
        } catch (Exception e) {
            LocationLogUtil.d("logPermission " + e);
        }
    }

    private static boolean granted(Context context, String permission) {
        // PermissionChecker reports an app-op denial as a value other than PERMISSION_GRANTED, so
        // only a fully granted permission yields true here.
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
