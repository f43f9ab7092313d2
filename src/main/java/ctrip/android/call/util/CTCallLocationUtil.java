/*
 * Keeps a fallback city from a one-off locate request and returns a cached city only when the
 * network config reports an overseas network and a GPS or network location provider is enabled.
 * doLocationCache starts locating only while nothing is stored yet, and its listener writes each
 * non-null city into the static field. getCachedCtripCity prefers the shared location cache and
 * falls back to that field when the cache has none.
 */
package ctrip.android.call.util;

import android.content.Context;
import android.location.LocationManager;

import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.network.NetworkConfigManager;
import ctrip.base.component.CtripBaseApplication;
import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CTCallLocationUtil {
    private static CTCtripCity ctCtripCity;

    public static void doLocationCache() {
        // Once a city is stored, later calls start no new locating; calls made before the callback
        // arrives can each start one.
        if (ctCtripCity == null && NetworkConfigManager.getInstance().isNetworkOversea()) {
            CTLocationManager.getInstance().startLocating(15000, true, new CTLocationListener() {
                @Override
                public void onLocationCtripCity(CTCtripCity location) {
                    super.onLocationCtripCity(location);
                    // A null result leaves any earlier stored city in place.
                    if (location != null) {
                        cacheCTCtripCity(location);
                    }
                }
            }, true);
        }
    }

    /**
     * get cached location
     */
    public static CTCtripCity getCachedCtripCity() {
        // Outside an overseas network, or with both providers off, this returns null even when a
        // city has been stored.
        if (NetworkConfigManager.getInstance().isNetworkOversea()) {
            if (isLocationServiceEnable(CtripBaseApplication.getInstance())) {
                CTCtripCity city = CTLocationUtil.getCachedCtripCity();
                if (city == null) {
                    city = ctCtripCity;
                }
                return city;
            }
        }
        return null;
    }

    /**
     * Returns false for a null context; otherwise true when either the GPS or the network provider
     * is enabled.
     */
    public static boolean isLocationServiceEnable(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Overwrites the stored city, and a null argument clears it, which lets doLocationCache locate
     * again.
     */
    public static void cacheCTCtripCity(CTCtripCity city) {
        ctCtripCity = city;
    }
}
