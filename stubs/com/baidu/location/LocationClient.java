/* Stand-in for the Baidu location SDK's LocationClient (not served by any registry; the real one
 * runs a native positioning service). It hands on to the platform LocationManager: each start
 * (and each scan span while started, unless once) reports the newest last-known platform fix,
 * converted from WGS84 to the option's coordinate type (gcj02 or bd09ll), as a BDLocation of type
 * 61 (GPS) or 161 (network), or type 62 when the platform has no fix or no permission. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile boolean agreePrivacy;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (Object l : new ArrayList<>(listeners)) {
                if (l instanceof BDAbstractLocationListener) {
                    ((BDAbstractLocationListener) l).onReceiveLocation(location);
                } else if (l instanceof BDLocationListener) {
                    ((BDLocationListener) l).onReceiveLocation(location);
                }
            }
            if (started && !option.onceLocation && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("privacy not agreed: call LocationClient.setAgreePrivacy(true) first");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }
    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
    public void unRegisterLocationListener(BDAbstractLocationListener listener) { listeners.remove(listener); }
    public void unRegisterLocationListener(BDLocationListener listener) { listeners.remove(listener); }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Unlike the Baidu SDK, no positioning request is made here: only fixes the platform has
     * already cached are read, so the option's locationMode and openGps settings have no effect.
     */
    private BDLocation currentLocation() {
        BDLocation result = new BDLocation();
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException | NullPointerException e) {
            result.setLocTypeDescription("no location permission");
        }
        if (best == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            if (result.getLocTypeDescription().isEmpty()) {
                result.setLocTypeDescription("no fix");
            }
            return result;
        }
        double lat = best.getLatitude(), lng = best.getLongitude();
        boolean inChina = lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
        String type = option.coorType == null ? "gcj02" : option.coorType.toLowerCase();
        if (inChina && !"wgs84".equals(type)) {
            double[] gcj = wgs84ToGcj02(lat, lng);
            lat = gcj[0];
            lng = gcj[1];
            if (type.startsWith("bd09")) {
                double x = lng, y = lat;
                double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
                double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
                lng = z * Math.cos(theta) + 0.0065;
                lat = z * Math.sin(theta) + 0.006;
            }
        }
        result.setLatitude(lat);
        result.setLongitude(lng);
        result.setRadius(best.getAccuracy());
        result.setAltitude(best.getAltitude());
        result.setCoorType(inChina ? type : "wgs84");
        result.setLocationWhere(inChina ? BDLocation.LOCATION_WHERE_IN_CN : BDLocation.LOCATION_WHERE_OUT_CN);
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLocationID(Long.toString(best.getTime()));
        return result;
    }

    /** The public WGS84 to GCJ02 offset formula (Krasovsky ellipsoid). */
    private static double[] wgs84ToGcj02(double lat, double lng) {
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }
}
