/*
 * Converts a coordinate into the system a given map provider should receive. The source type,
 * BD09, GCJ02 or WGS84, picks one adapter. That adapter checks the map type and the point's region
 * through CTLocationUtil, then either wraps the values unchanged or calls a GeoConvertUtil *_net
 * conversion. When no adapter gives a point, a copy of the input with its original type comes
 * back. Adapter results are turned back into CtripMapLatLng.
 */
package ctrip.android.map.util;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.model.MapType;
import ctrip.geo.convert.GeoPoint;
import ctrip.geo.convert.GeoType;

class GeoAdapterMapUtilTest {

    /**
     * 适配自己所需的坐标
     *
     * @param latLng 原始
     * @param mapType
     */
    static CtripMapLatLng convertLatLngAdapterMapType(CtripMapLatLng latLng, MapType mapType) {
        if (latLng == null) {
            return null;
        }
        GeoPoint geoPoint = null;
        // The three checks are separate ifs, but a point has only one coordinate type, so at most
        // one adapter runs.
        if (latLng.getCoordinateType() == GeoType.BD09) {
            geoPoint = BD09AdapterMapType(latLng, mapType);
        }
        if (latLng.getCoordinateType() == GeoType.GCJ02) {
            geoPoint = GJ02AdapterMapType(latLng, mapType);
        }
        if (latLng.getCoordinateType() == GeoType.WGS84) {
            geoPoint = WGS84AdapterMapType(latLng, mapType);
        }
        // The result is null when the source type is none of the three, or the map type is none of
        // BAIDU, GAODE, TENCENT and GOOGLE. A new object with the same values is then returned,
        // not the input itself.
        if (geoPoint == null) {
            return new CtripMapLatLng(latLng.getCoordinateType(), latLng.getLatitude(), latLng.getLongitude());
        } else {
            return GeoPointToCtripMapLatLng(geoPoint);
        }
    }

    /**
     * 根据地图类型适配BD09坐标类型
     *
     * @param latLng        BD09
     * @param mapType       mapType
     */
    private static GeoPoint BD09AdapterMapType(CtripMapLatLng latLng, MapType mapType) {
        if (latLng == null) {
            return null;
        }
        if (mapType == MapType.BAIDU) {
            return new GeoPoint(latLng.getLatitude(), latLng.getLongitude(), GeoType.BD09);
        }
        // The point is converted to GCJ02 first so the region checks get a coordinate tagged
        // GCJ02. CTCoordinate2D takes longitude before latitude.
        GeoPoint c = GeoConvertUtil.bd09ToGcj02_net(latLng.getLatitude(), latLng.getLongitude());
        CTCoordinate2D ctCoordinate2D = new CTCoordinate2D(c.longitude, c.latitude);
        ctCoordinate2D.setCoordinateType(CTCoordinateType.GCJ02);
        boolean isTaiWan = CTLocationUtil.isTaiwanLocation(ctCoordinate2D);
        boolean isChina = CTLocationUtil.isMainlandLocation(ctCoordinate2D);

        // For GAODE or TENCENT, a Taiwan point gets WGS84 and any other gets GCJ02. For GOOGLE, a
        // mainland point gets GCJ02 and any other gets WGS84.
        if (mapType == MapType.GAODE || mapType == MapType.TENCENT) {
            if (isTaiWan) {
                // The WGS84 conversion starts again from the original BD09 values, not from c.
                return GeoConvertUtil.bd09ToWgs84_net(latLng.getLatitude(), latLng.getLongitude());
            } else {
                return c;
            }
        }
        if (mapType == MapType.GOOGLE) {
            if (isChina) {
                return c;
            } else {
                return GeoConvertUtil.bd09ToWgs84_net(latLng.getLatitude(), latLng.getLongitude());
            }
        }
        // Any other map type yields null, so the caller falls back to copying the input.
        return null;
    }

    /**
     * 根据地图类型适配GJ02坐标类型
     *
     * @param latLng        GJ02
     * @param mapType       mapType
     */
    private static GeoPoint GJ02AdapterMapType(CtripMapLatLng latLng, MapType mapType) {
        if (latLng == null) {
            return null;
        }
        // Baidu always gets BD09 here, with no region check.
        if (mapType == MapType.BAIDU) {
            return GeoConvertUtil.gcj02ToBd09_net(latLng.getLatitude(), latLng.getLongitude());
        }
        // The input is already GCJ02, so the region checks use it directly without converting.
        CTCoordinate2D ctCoordinate2D = new CTCoordinate2D(latLng.getLongitude(), latLng.getLatitude());
        ctCoordinate2D.setCoordinateType(CTCoordinateType.GCJ02);

        boolean isTaiWan = CTLocationUtil.isTaiwanLocation(ctCoordinate2D);
        boolean isChina = CTLocationUtil.isMainlandLocation(ctCoordinate2D);
        if (mapType == MapType.GAODE || mapType == MapType.TENCENT) {
            if (isTaiWan) {
                return GeoConvertUtil.gcj02ToWgs84_net(latLng.getLatitude(), latLng.getLongitude());
            } else {
                return new GeoPoint(latLng.getLatitude(), latLng.getLongitude(), GeoType.GCJ02);
            }
        }
        if (mapType == MapType.GOOGLE) {
            if (isChina) {
                return new GeoPoint(latLng.getLatitude(), latLng.getLongitude(), GeoType.GCJ02);
            } else {
                return GeoConvertUtil.gcj02ToWgs84_net(latLng.getLatitude(), latLng.getLongitude());
            }
        }
        return null;
    }

    /**
     * 根据地图类型适配WGS84坐标类型
     *
     * @param latLng        WGS84
     * @param mapType       mapType
     */
    private static GeoPoint WGS84AdapterMapType(CtripMapLatLng latLng, MapType mapType) {
        if (latLng == null) {
            return null;
        }
        // All three region flags are computed first. isDomestic serves BAIDU and GAODE/TENCENT,
        // isTaiWan only GAODE/TENCENT, and isChina only GOOGLE.
        CTCoordinate2D ctCoordinate2D = new CTCoordinate2D(latLng.getLongitude(), latLng.getLatitude());
        ctCoordinate2D.setCoordinateType(CTCoordinateType.WGS84);
        boolean isTaiWan = CTLocationUtil.isTaiwanLocation(ctCoordinate2D);
        boolean isChina = CTLocationUtil.isMainlandLocation(ctCoordinate2D);
        boolean isDomestic = CTLocationUtil.isDemosticLocation(ctCoordinate2D);

        if (mapType == MapType.BAIDU) {
            // Baidu converts only points for which isDemosticLocation is true. Any other point
            // stays WGS84.
            if (isDomestic) {
                return GeoConvertUtil.wgs84ToBd09_net(latLng.getLatitude(), latLng.getLongitude());
            } else {
                return new GeoPoint(latLng.getLatitude(), latLng.getLongitude(), GeoType.WGS84);
            }
        }
        if (mapType == MapType.GAODE || mapType == MapType.TENCENT) {
            // A point flagged Taiwan, or not domestic, stays WGS84. Only a domestic point that is
            // not Taiwan is converted to GCJ02.
            if (isTaiWan || !isDomestic) {
                return new GeoPoint(latLng.getLatitude(), latLng.getLongitude(), GeoType.WGS84);
            } else {
                return GeoConvertUtil.wgs84ToGcj02_net(latLng.getLatitude(), latLng.getLongitude());
            }
        }
        if (mapType == MapType.GOOGLE) {
            if (isChina) {
                return GeoConvertUtil.wgs84ToGcj02_net(latLng.getLatitude(), latLng.getLongitude());
            } else {
                return new GeoPoint(latLng.getLatitude(), latLng.getLongitude(), GeoType.WGS84);
            }
        }
        return null;
    }

    /**
     * CtripMapLatLng > GeoPoint
     */
    private static GeoPoint CtripMapLatLngToGeoPoint(CtripMapLatLng latLng) {
        if (latLng == null) {
            return null;
        }
        // Copies latitude, longitude and coordinate type one to one, the reverse of
        // GeoPointToCtripMapLatLng.
        return new GeoPoint(latLng.getLatitude(), latLng.getLongitude(), latLng.getCoordinateType());
    }

    /**
     * GeoPoint > CtripMapLatLng
     */
    private static CtripMapLatLng GeoPointToCtripMapLatLng(GeoPoint geoPoint) {
        if (geoPoint == null) {
            return null;
        }
        // The constructor order is type, latitude, longitude, which matches the GeoPoint fields.
        return new CtripMapLatLng(geoPoint.geoType, geoPoint.latitude, geoPoint.longitude);
    }
}
