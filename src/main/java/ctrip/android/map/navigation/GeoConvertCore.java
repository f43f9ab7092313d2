/*
 * Converts coordinates between the WGS84, GCJ02 and BD09 systems named in its comments, using
 * closed-form approximations. The GCJ02 and BD09 pair rotate and scale the point as a vector and
 * then shift it by fixed offsets. WGS84 to GCJ02 adds offsets from transformLat and transformLng,
 * scaled by the ellipsoid radii derived from semiMajorAxis and eccentricitySquared. The WGS84 and
 * BD09 methods pass through GCJ02.
 */
package ctrip.android.map.navigation;

class GeoConvertCore {

    private static final double x_pi = 52.35987755982988;
    private static final double pi = 3.141592653589793;
    private static final double semiMajorAxis = 6378245.0;
    private static final double eccentricitySquared = 0.006693421622965943;

    //GCJ02 转 BD09
    static SimpleLatLng gcj02ToBd09_net(double lat, double lng) {
        double x = lng, y = lat;
        // The point is treated as a vector: its length z and angle theta each get a small
        // sinusoidal nudge, and the fixed offsets then shift the result.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double newLng = z * Math.cos(theta) + 0.0065;
        double newLat = z * Math.sin(theta) + 0.006;
        return new SimpleLatLng(newLat, newLng);
    }

    //BD09 转 GCJ02
    static SimpleLatLng bd09ToGcj02_net(double bdLat, double bdLng) {
        // The offsets are removed first and the nudges subtracted, reversing gcj02ToBd09_net. The
        // nudges are evaluated at a different point, so a round trip is close but not exact.
        double x = bdLng - 0.0065, y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double newLng = z * Math.cos(theta);
        double newLat = z * Math.sin(theta);
        return new SimpleLatLng(newLat, newLng);
    }

    //WGS84 转 GCJ02
    static SimpleLatLng wgs84ToGcj02_net(double lat, double lng) {
        // Both helpers get the longitude shifted by 105 as their first argument and the latitude
        // shifted by 35 as their second.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The raw offsets become degrees when divided by the meridional radius (for dLat) and the
        // parallel radius scaled by cos(radLat) (for dLng) at this latitude, times pi/180.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double latF = lat + dLat, lngF = lng + dLng;
        return new SimpleLatLng(latF, lngF);
    }

    //GCJ02 转成 WGS84
    static SimpleLatLng gcj02ToWgs84_net(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double latF = lat + dLat, lngF = lng + dLng;
        // Since latF is lat + dLat, this returns lat - dLat: the forward offset, computed at the
        // GCJ02 input, is subtracted as an approximate inverse.
        return new SimpleLatLng(lat * 2 - latF, lng * 2 - lngF);
    }

    static double transformLat(double lat, double lng) {
        double ret = -100.0 + 2 * lat + 3 * lng + 0.2 * lng * lng + 0.1 * lat * lng + 0.2 * Math.sqrt(Math.abs(lat));
        ret += (20.0 * Math.sin(6.0 * lat * pi) + 20.0 * Math.sin(2 * lat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * pi) + 40.0 * Math.sin(lng / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lng / 12.0 * pi) + 320 * Math.sin(lng * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    static double transformLng(double lat, double lng) {
        double ret = 300.0 + lat + 2.0 * lng + 0.1 * lat * lat + 0.1 * lat * lng + 0.1 * Math.sqrt(Math.abs(lat));
        ret += (20.0 * Math.sin(6.0 * lat * pi) + 20.0 * Math.sin(2 * lat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lat / 12.0 * pi) + 300.0 * Math.sin(lat / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    //WGS84 转 BD09
    static SimpleLatLng wgs84ToBd09_net(double lat, double lng){
        SimpleLatLng gcj02LatLng = wgs84ToGcj02_net(lat, lng);
        return gcj02ToBd09_net(gcj02LatLng.getLatitude(), gcj02LatLng.getLongitude());
    }

    //BD09 转 WGS84
    static SimpleLatLng bd09ToWgs84_net(double bdLat, double bdLng){
        SimpleLatLng gcj02LatLng = bd09ToGcj02_net(bdLat, bdLng);
        return gcj02ToWgs84_net(gcj02LatLng.getLatitude(), gcj02LatLng.getLongitude());
    }
}
