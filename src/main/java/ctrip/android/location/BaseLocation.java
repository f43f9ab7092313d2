/*
 * Holds the fixed locating timeouts in milliseconds and the shared reporting steps: a success log
 * entry and the coordinate success and failure broadcasts, each addressed only to the app's own
 * package.
 */
package ctrip.android.location;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

/** Timeouts, success log and broadcasts shared by the location clients. */
public class BaseLocation {
    private static final int COORDINATE_TIMEOUT = 15000;
    private static final int CLIENT_LOCATE_TIMEOUT = 20000;

    public static int getCoordinateTimeOut() {
        return COORDINATE_TIMEOUT;
    }

    public static int getClientLocateTimeOut() {
        return CLIENT_LOCATE_TIMEOUT;
    }

    /**
     * Logs only when the map has entries, so a null or empty map sends nothing; the interval goes
     * to the log as the measured value.
     */
    public static void sendLocationSuccess(HashMap<String, Object> map, double interval) {
        if (map != null && !map.isEmpty()) {
            LocationLogUtil.logMonitor("o_location_success", interval, map);
        }
    }

    /** The same broadcast CTBaseLocationClient sends, kept to this app's package. */
    public static void sendCoordinateBroadcast(Context context, double latitude, double longitude) {
        if (context != null) {
            Intent intent = new Intent("ctrip.location.coordinate.success");
            // setPackage keeps the broadcast inside this app, so receivers in other apps never get
            // the coordinate.
            intent.setPackage(context.getPackageName());
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            context.sendBroadcast(intent);
        }
    }

    public static void sendLocationFailBroadcast(Context context, String errorType, String errorMsg) {
        // All three inputs are required: a null context or an empty error type or message drops
        // the broadcast without any report.
        if (context != null && !TextUtils.isEmpty(errorType) && !TextUtils.isEmpty(errorMsg)) {
            Intent intent = new Intent("ctrip.location.coordinate.fail");
            intent.setPackage(context.getPackageName());
            intent.putExtra("failType", errorType);
            intent.putExtra("failReason", errorMsg);
            context.sendBroadcast(intent);
        }
    }
}
