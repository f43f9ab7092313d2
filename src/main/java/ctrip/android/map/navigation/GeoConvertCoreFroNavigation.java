/*
 * Adapts a navigation point's coordinates to the coordinate system a chosen map type expects, and
 * builds a CTCoordinate2D from such a point for region checks. convertLatLngAdapterMapType picks
 * one adapter per NavigationMapType. Each adapter reads the point's coordinate type string and
 * asks NavigationRegionUtil where the point lies. It then either copies the values or hands them
 * to a GeoConvertCore conversion. NavigationRegionUtil in turn calls
 * createCTCoordinate2DFroMapLatLng for its location fallback, so the two classes call into each
 * other.
 */
package ctrip.android.map.navigation;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.map.navigation.model.CTMapNavigationLatLng;
import ctrip.android.map.navigation.type.NavigationMapType;

/**
 * @description 坐标转换方法core(提供给Navigation内部使用，外部请勿使用)
 */
class GeoConvertCoreFroNavigation {
    /**
     * 根据地图类型坐标适配
     *
     * @param mapType null 或未知类型直接返回原始坐标
     */
    static SimpleLatLng convertLatLngAdapterMapType(CTMapNavigationLatLng originalLatlng, NavigationMapType mapType) {
        // A null point is the only case that yields null from this method; every other path ends
        // in a SimpleLatLng.
        if (originalLatlng == null) {
            return null;
        }
        SimpleLatLng targetLatLng = null;
        // The checks are separate ifs, but an enum value matches at most one, so only one adapter
        // runs; BAIDU and BEIJING share the BD09 adapter.
        if (mapType == NavigationMapType.BAIDU || mapType == NavigationMapType.BEIJING) {
            targetLatLng = adapterBaiduMapByGeoType(originalLatlng);
        }
        if (mapType == NavigationMapType.GAODE) {
            targetLatLng = adapterGDMapGeoType(originalLatlng);
        }
        if (mapType == NavigationMapType.TENCENT) {
            targetLatLng = adapterTXMapByGeoType(originalLatlng);
        }
        if (mapType == NavigationMapType.GOOGLE) {
            targetLatLng = adapterGoogleMapByGeoType(originalLatlng);
        }
        // Reached when mapType is null or unlisted, or when the adapter returned null for an
        // unrecognised coordinate type; for example a point tagged "UTM" sent to GAODE comes back
        // with its original values.
        if (targetLatLng == null) {
            return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
        }
        return targetLatLng;
    }

    /**
     * 百度地图适配逻辑：中国区域内转换为百度坐标
     */
    private static SimpleLatLng adapterBaiduMapByGeoType(CTMapNavigationLatLng originalLatlng) {
        if (originalLatlng == null) {
            return null;
        }
        String geoType = originalLatlng.getCoordinateType();
        // A BD09 point is copied before the region lookup, so no region check is made for it.
        if (isBD09(geoType)) {
            return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
        }

        // Outside China, GCJ02 and WGS84 input alike keep their values.
        boolean isChineseMapPosition = NavigationRegionUtil.isChina(originalLatlng);

        SimpleLatLng targetLatLng = null;// 未知坐标类型时保持targetLatLng为null，由调用方使用原始经纬度
        if (isGCJ02(geoType)) {
            targetLatLng =
                    isChineseMapPosition ? GeoConvertCore.gcj02ToBd09_net(originalLatlng.getLatitude(),
                            originalLatlng.getLongitude()) : new SimpleLatLng(originalLatlng.getLatitude(),
                            originalLatlng.getLongitude());
        } else if (isWGS84(geoType)) {
            targetLatLng =
                    isChineseMapPosition ? GeoConvertCore.wgs84ToBd09_net(originalLatlng.getLatitude(),
                            originalLatlng.getLongitude()) : new SimpleLatLng(originalLatlng.getLatitude(),
                            originalLatlng.getLongitude());
        }

        return targetLatLng;
    }

    /**
     * 高德地图适配逻辑：主动传高德坐标
     */
    private static SimpleLatLng adapterGDMapGeoType(CTMapNavigationLatLng originalLatlng) {
        if (originalLatlng == null) {
            return null;
        }
        String geoType = originalLatlng.getCoordinateType();
        // The region is looked up before the type is tested, so it is computed even for GCJ02
        // input, which is copied anyway.
        boolean isChineseMapPosition = NavigationRegionUtil.isChina(originalLatlng);

        SimpleLatLng targetLatLng = null;// 未知坐标类型时保持targetLatLng为null，由调用方使用原始经纬度
        // BD09 and WGS84 points in China go through GeoConvertCore to GCJ02; outside China the
        // values are copied unchanged.
        if (isBD09(geoType)) {
            return isChineseMapPosition ? GeoConvertCore.bd09ToGcj02_net(originalLatlng.getLatitude(),
                    originalLatlng.getLongitude()) : new SimpleLatLng(originalLatlng.getLatitude(),
                    originalLatlng.getLongitude());
        } else if (isGCJ02(geoType)) {
            return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
        } else if (isWGS84(geoType)) {
            return isChineseMapPosition ? GeoConvertCore.wgs84ToGcj02_net(originalLatlng.getLatitude(),
                    originalLatlng.getLongitude()) : new SimpleLatLng(originalLatlng.getLatitude(),
                    originalLatlng.getLongitude());
        }
        // Only an unrecognised coordinate type reaches here; targetLatLng is never reassigned, so
        // this returns null and the caller copies the original values.
        return targetLatLng;
    }

    /**
     * 腾讯地图适配逻辑
     * 即使mainlandPosition为null的情况下，也会尝试根据经纬度判断的
     */
    private static SimpleLatLng adapterTXMapByGeoType(CTMapNavigationLatLng originalLatlng) {
        if (originalLatlng == null) {
            return null;
        }
        String geoType = originalLatlng.getCoordinateType();
        // All three region flags are computed up front from the same point; with a region code
        // each is decided by the code alone, otherwise by CTLocationUtil.
        boolean isMainlandPosition = NavigationRegionUtil.isMainland(originalLatlng);
        boolean isTaiwanMapPosition = NavigationRegionUtil.isTaiwan(originalLatlng);
        boolean isGangaoMapPosition = NavigationRegionUtil.isGangao(originalLatlng);

        if (isBD09(geoType)) {
            // Taiwan is tested first, so a BD09 point flagged Taiwan goes through bd09ToWgs84_net
            // even if another flag were also true.
            if (isTaiwanMapPosition) {
                return GeoConvertCore
                        .bd09ToWgs84_net(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            } else if (isMainlandPosition || isGangaoMapPosition) {
                return GeoConvertCore.bd09ToGcj02_net(originalLatlng.getLatitude(),
                        originalLatlng.getLongitude());
            } else {
                return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            }
        } else if (isGCJ02(geoType)) {
            // GCJ02 input changes only in Taiwan; mainland, Gangao and all other points keep their
            // values.
            if (isTaiwanMapPosition) {
                return GeoConvertCore.gcj02ToWgs84_net(originalLatlng.getLatitude(),
                        originalLatlng.getLongitude());
            } else {
                return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            }
        } else if (isWGS84(geoType)) {
            // WGS84 input in mainland or Gangao is moved to GCJ02, unlike the GOOGLE adapter,
            // which keeps WGS84 for Gangao.
            if (isMainlandPosition || isGangaoMapPosition) {
                return GeoConvertCore.wgs84ToGcj02_net(originalLatlng.getLatitude(),
                        originalLatlng.getLongitude());
            } else {
                return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            }
        }
        // Unrecognised coordinate type: null tells convertLatLngAdapterMapType to copy the
        // original values.
        return null;
    }

    /**
     * google地图适配逻辑
     */
    private static SimpleLatLng adapterGoogleMapByGeoType(CTMapNavigationLatLng originalLatlng) {
        if (originalLatlng == null) {
            return null;
        }
        String geoType = originalLatlng.getCoordinateType();
        boolean isMainlandPosition = NavigationRegionUtil.isMainland(originalLatlng);
        boolean isTaiwanMapPosition = NavigationRegionUtil.isTaiwan(originalLatlng);
        boolean isGangaoMapPosition = NavigationRegionUtil.isGangao(originalLatlng);

        SimpleLatLng targetLatLng = null;// 未知坐标类型时保持targetLatLng为null，由调用方使用原始经纬度
        // For GOOGLE, mainland points end up in GCJ02 while Taiwan and Gangao points end up in
        // WGS84; for example a BD09 point in Gangao goes through bd09ToWgs84_net.
        if (isBD09(geoType)) {
            if (isMainlandPosition) {// 大陆
                return GeoConvertCore.bd09ToGcj02_net(originalLatlng.getLatitude(),
                        originalLatlng.getLongitude());
            } else if (isTaiwanMapPosition || isGangaoMapPosition) {
                return GeoConvertCore.bd09ToWgs84_net(originalLatlng.getLatitude(),
                        originalLatlng.getLongitude());
            } else {
                return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            }
        } else if (isGCJ02(geoType)) {
            if (isMainlandPosition) {
                return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            } else if (isTaiwanMapPosition || isGangaoMapPosition) {
                return GeoConvertCore.gcj02ToWgs84_net(originalLatlng.getLatitude(),
                        originalLatlng.getLongitude());
            } else {
                return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            }
        } else if (isWGS84(geoType)) {
            // WGS84 input anywhere outside the mainland, Taiwan and Gangao included, stays WGS84.
            if (isMainlandPosition) {// 大陆
                return GeoConvertCore.wgs84ToGcj02_net(originalLatlng.getLatitude(),
                        originalLatlng.getLongitude());
            } else {
                return new SimpleLatLng(originalLatlng.getLatitude(), originalLatlng.getLongitude());
            }
        }
        // Only unrecognised types reach here, returning null for the caller's fallback.
        return targetLatLng;
    }

    /**
     * 根据经维度构造 CTCoordinate2D
     */
    static CTCoordinate2D createCTCoordinate2DFroMapLatLng(CTMapNavigationLatLng originalLatLng) {
        if (originalLatLng == null) {
            return null;
        }
        // Starts as UNKNOWN so a null or unrecognised type string keeps that value.
        CTCoordinateType coordType = CTCoordinateType.UNKNOWN;
        double latitude = originalLatLng.getLatitude(), longitude = originalLatLng.getLongitude();
        String cType = originalLatLng.getCoordinateType();
        // The three tests compare against distinct strings, so at most one replaces coordType;
        // case is ignored, so "wgs84" gives WGS84.
        coordType = isBD09(cType) ? CTCoordinateType.BD09LL : coordType;
        coordType = isGCJ02(cType) ? CTCoordinateType.GCJ02 : coordType;
        coordType = isWGS84(cType) ? CTCoordinateType.WGS84 : coordType;
        // Longitude is passed before latitude, followed by 0 and the resolved type.
        return new CTCoordinate2D(longitude, latitude, 0, coordType);
    }

    /**
     * A null argument gives false, as equalsIgnoreCase does for null, so untagged points fall
     * through every type branch.
     */
    static boolean isBD09(String coordinationType) {
        return "BD09".equalsIgnoreCase(coordinationType);
    }

    static boolean isGCJ02(String coordinationType) {
        return "GCJ02".equalsIgnoreCase(coordinationType);
    }

    static boolean isWGS84(String coordinationType) {
        return "WGS84".equalsIgnoreCase(coordinationType);
    }
}
