/*
 * Reads the last known fix of every enabled platform provider and keeps the newest. It reports
 * that fix synchronously, at most once, to the listener as a WGS84 coordinate. No new fix is
 * requested.
 */
package ctrip.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The platform's own last fix, as a WGS84 coordinate; used as a backup of the SDK clients. */
class CTSystemLocationClient {
    private final Context mContext;

    CTSystemLocationClient(Context context) {
        mContext = context;
    }

    void startLocating(SimpleLocationListener listener) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                // The newest fix by time wins: fixes stamped 1000 and 2000 keep the 2000 one.
                // Providers with no cached fix are skipped.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException without location permission, discards
            // even a fix already found, so the caller gets onLocationFailed.
            best = null;
        }
        if (listener == null) {
            return;
        }
        if (best == null) {
            listener.onLocationFailed();
            return;
        }
        CTCoordinate2D coordinate = new CTCoordinate2D(best.getLongitude(), best.getLatitude(), best.getAccuracy(), CTCoordinateType.WGS84);
        coordinate.provider = "system_" + best.getProvider();
        coordinate.setAltitude(best.getAltitude());
        listener.onLocationSuccess(coordinate);
    }
}
