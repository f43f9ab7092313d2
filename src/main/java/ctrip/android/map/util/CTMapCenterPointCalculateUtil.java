/*
 * Computes the midpoint of geographic points, returning results tagged BD09. Each input is first
 * converted with convertBD02LatLng. getMidLatlng takes the great-circle midpoint of two points
 * through midPoint. getMidLatlngs instead averages every point of each array as a unit vector on a
 * sphere. Null or missing inputs give null rather than an exception.
 */
package ctrip.android.map.util;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.CtripMapLatLng;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CTMapCenterPointCalculateUtil {

    public static CtripMapLatLng getMidLatlng(CtripMapLatLng from, CtripMapLatLng to) {
        if (from == null || to == null) {
            return null;
        }
        // The list has exactly two non-null points, so it passes getCenterPoint2's size and null
        // checks.
        List<CtripMapLatLng> points = Arrays.asList(from, to);
        return getCenterPoint2(points);
    }

    /**
     * 获取一组经纬度的中点
     *
     * @param latLngs 每项两个点 分别是from to
     */
    public static List<CtripMapLatLng> getMidLatlngs(List<CtripMapLatLng[]> latLngs) {
        List<CtripMapLatLng> mid = new ArrayList<CtripMapLatLng>();
        try {
            // A null list, or a null array inside it, throws NullPointerException here or in
            // Arrays.asList; the catch then turns the whole result into null. An empty array, or
            // an array holding a null, adds a null midpoint instead.
            for (CtripMapLatLng[] latLng : latLngs) {
                List<CtripMapLatLng> points = new ArrayList<CtripMapLatLng>(Arrays.asList(latLng));
                CtripMapLatLng m = getCenterPoint(points);
                mid.add(m);
            }
        } catch (Exception e) {
            return null;
        }
        return mid;
    }

    /**
     * 根据所有点计算中点
     */
    private static CtripMapLatLng getCenterPoint(List<CtripMapLatLng> geoCoords) {
        if (geoCoords == null || geoCoords.size() == 0) {
            return null;
        }
        // The size check above guarantees total > 0, so the divisions below cannot divide by zero.
        int total = geoCoords.size();
        double X = 0., Y = 0., Z = 0.;

        for (CtripMapLatLng g : geoCoords) {
            if (g == null) {
                return null;
            }
            double lat, lon, x, y, z;
            LatLng lalng = g.convertBD02LatLng();
            lat = lalng.latitude * Math.PI / 180.f;
            lon = lalng.longitude * Math.PI / 180.f;
            // Each point becomes a unit vector, and the sums accumulate their components.
            x = Math.cos(lat) * Math.cos(lon);
            y = Math.cos(lat) * Math.sin(lon);
            z = Math.sin(lat);
            X += x;
            Y += y;
            Z += z;
        }

        // The mean vector's length is ignored, because atan2 uses only its direction. For example,
        // (0,0) and (0,90) give (0.5, 0.5, 0), so Lon = atan2(0.5, 0.5) = 45° and Lat = atan2(0,
        // 0.707) = 0, which is the point (0, 45).
        X = X / total;
        Y = Y / total;
        Z = Z / total;

        double Lon = Math.atan2(Y, X);
        double Hyp = Math.sqrt(X * X + Y * Y);
        double Lat = Math.atan2(Z, Hyp);
        // The constructor takes latitude before longitude, and the values are converted back from
        // radians.
        return new CtripMapLatLng(GeoType.BD09, Lat * 180. / Math.PI, Lon * 180 / Math.PI);
    }

    /**
     * 根据最远的两点计算中点
     */
    private static CtripMapLatLng getCenterPoint2(List<CtripMapLatLng> list) {
        // Fewer than two points gives null. Only elements 0 and 1 are used, and any further points
        // are ignored.
        if (list == null || list.size() < 2) {
            return null;
        }
        for (CtripMapLatLng g : list) {
            if (g == null) {
                return null;
            }
        }
        double[] center = midPoint(list.get(0).convertBD02LatLng().latitude, list.get(0).convertBD02LatLng().longitude, list.get(1).convertBD02LatLng().latitude, list.get(1).convertBD02LatLng().longitude);
        // the inputs were converted to BD09, so the midpoint is in BD09 as well
        return new CtripMapLatLng(GeoType.BD09, center[0], center[1]);
    }

    /**
     * 得到两点的 中点
     *
     * @return {纬度, 经度}
     */
    public static double[] midPoint(double lat1, double lon1, double lat2, double lon2) {

        // dLon is taken from the degree inputs before they are converted. lon1 is converted next
        // because lon3 adds an offset to it, while lon2 is needed only through dLon.
        double dLon = Math.toRadians(lon2 - lon1);

        //convert to radians
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);

        // For (0,0) and (0,90): dLon = π/2, Bx = 0 and By = 1. Then lat3 = atan2(0, √2) = 0 and
        // lon3 = atan2(1, 1) = 45°.
        double Bx = Math.cos(lat2) * Math.cos(dLon);
        double By = Math.cos(lat2) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + Bx) * (Math
                .cos(lat1) + Bx) + By * By));
        // The longitude is not wrapped into ±180. For example, lon1 = 179 and lon2 = -170 on the
        // equator give 179 + 5.5 = 184.5.
        double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
        return new double[]{Math.toDegrees(lat3), Math.toDegrees(lon3)};
    }
}
