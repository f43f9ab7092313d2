/*
 * Builds a deep-link URI that shows one POI marker in an external map app, then launches it. Each
 * open method follows the same path: build the provider's URI from the MapPoiMarkerModel, wrap it
 * in an Intent, and pass it with the caller's filter to
 * MapNavigationUtilV2.startThirdMapActivityWithFilter. Any Throwable is caught and kept as text.
 * finallyLog then reports the URI and any error. The Gaode, Tencent and Google builders convert
 * coordinates to the target map's system first, while the Baidu builder sends raw coordinates plus
 * a coord_type parameter. URLEncodeForPoi encodes text only when a config switch allows it.
 */
package ctrip.android.map.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.model.MapPoiMarkerModel;
import ctrip.android.map.model.MapType;

/**
 * POI覆盖点跳转三方地图
 */
public class MapPoiMarkerUtil {

    /**
     * 打开百度地图poi
     */
    static void openBaiduMapPoi(Context context, String filter, MapPoiMarkerModel markerModel) {
        // url and error are declared outside the try so the finally block can log how far the
        // attempt got: url stays null if building the URI threw, and error stays null on success.
        String url = null;
        String error = null;
        try {
            url = getBaiduMapPoiUri(markerModel);
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.addFlags(0);
            // The name string passed here is the same one finallyLog reports, so keep the two in
            // step if either is renamed.
            MapNavigationUtilV2.startThirdMapActivityWithFilter(context, intent, filter, url, "openBaiduMapPoi", true);
        } catch (Throwable ex) {
            error = ex.toString();
        } finally {
            // Runs on both success and failure, so every attempt produces exactly one URI log
            // entry.
            finallyLog("openBaiduMapPoi", url, error);
        }
    }

    /**
     * 打开高德地图poi
     */
    static void openGDMapPoi(Context context, String filter, MapPoiMarkerModel markerModel) {
        String url = null;
        String error = null;
        try {
            url = getGDMapPoiUri(markerModel);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Pinning the intent to one package means only that app can resolve it, unlike the
            // Baidu intent, which has no package or action set.
            intent.setPackage("com.autonavi.minimap");
            MapNavigationUtilV2.startThirdMapActivityWithFilter(context, intent, filter, url, "openGDMapPoi", true);
        } catch (Throwable ex) {
            error = ex.toString();
        } finally {
            finallyLog("openGDMapPoi", url, error);
        }
    }

    /**
     * 打开腾讯地图poi
     */
    static void openTencentMapPoi(Context context, String filter, MapPoiMarkerModel markerModel) {
        String url = null;
        String error = null;
        try {
            url = getTencentPoiUri(markerModel);
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MapNavigationUtilV2.startThirdMapActivityWithFilter(context, intent, filter, url, "openTencentPMapPoi", true);
        } catch (Throwable ex) {
            error = ex.toString();
        } finally {
            finallyLog("openTencentPMapPoi", url, error);
        }
    }

    /**
     * 打开谷歌地图poi
     */
    static void openGoogleMapPoi(Context context, String filter, MapPoiMarkerModel markerModel) {
        String url = null;
        String error = null;
        try {
            // A non-empty Google place id selects the https search URL, which can carry the id.
            // Otherwise a geo: URI is built from titles and coordinates.
            if (!TextUtils.isEmpty(markerModel.getGooglePlaceId())) {
                url = getGooglePoiUriNew(markerModel);
            } else {
                url = getGooglePoiUri(markerModel);
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent names one activity explicitly, so it is not offered to other apps that
            // handle VIEW.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            MapNavigationUtilV2.startThirdMapActivityWithFilter(context, intent, filter, url, "openGoogleMapPoi", true);
        } catch (Throwable ex) {
            error = ex.toString();
        } finally {
            finallyLog("openGoogleMapPoi", url, error);
        }
    }

    private static void finallyLog(String mapName, String logUrl, String error) {
        MapNavigationUtilV2.logOpenMapUri(mapName, logUrl, error);
        // The URI is always logged, but the separate error log fires only when an exception was
        // caught.
        if (!TextUtils.isEmpty(error)) {
            MapNavigationUtilV2.logNavigateLocationError(mapName, error);
        }
    }

    /**
     * 百度地图poi
     *
     * @throws Exception 坐标或标题为空时
     */
    private static String getBaiduMapPoiUri(MapPoiMarkerModel markerModel) throws Exception {
        CtripMapLatLng mapLatLng = markerModel.getCtripMapLatLng();
        String title = markerModel.addressTitleEncode();
        String content = markerModel.contentEncode();
        // Baidu and Tencent require a title, while Gaode and Google do not. The thrown exception
        // is caught by the open method and ends up only in the error log.
        if (mapLatLng == null || TextUtils.isEmpty(title)) {
            throw new Exception("latlng or title cannot be empty");
        }
        // Coordinates are sent unconverted here. Baidu is told their system through coord_type
        // instead.
        String coordType = MapNavigationUtilV2.getBaiduCooType(mapLatLng.getCoordinateType());
        StringBuilder postBuilder = new StringBuilder();
        postBuilder.append("baidumap://map/marker?location=").append(mapLatLng.getLatitude())
                .append(",").append(mapLatLng.getLongitude()).append("&coord_type=").append(coordType);
        if (!TextUtils.isEmpty(title)) {
            postBuilder.append("&title=").append(title);
        }
        if (!TextUtils.isEmpty(content)) {
            postBuilder.append("&content=").append(content);
        }
        postBuilder.append("&traffic=on").append("&src=andr.baidu.openAPIdemo");
        return postBuilder.toString();
    }

    /**
     * 高德marker poi
     *
     * @throws Exception 坐标为空时
     */
    private static String getGDMapPoiUri(MapPoiMarkerModel markerModel) throws Exception {
        CtripMapLatLng mapLatLng = markerModel.getCtripMapLatLng();
        String title = markerModel.addressTitleEncode();
        if (mapLatLng == null) {
            throw new Exception("latlng cannot be empty");
        }

        // Latitude and longitude are read only after conversion to the Gaode coordinate system.
        mapLatLng = MapNavigationUtilV2.latLngAdapterTargetMap(mapLatLng, MapType.GAODE);
        double latitude = mapLatLng.getLatitude();
        double longitude = mapLatLng.getLongitude();

        StringBuilder postBuilder = new StringBuilder();
        postBuilder.append("androidamap://viewMap?sourceApplication=ctrip");
        // A null title becomes an empty poiname rather than the literal text "null" that
        // StringBuilder would append, so the parameter is always present.
        postBuilder.append("&poiname=").append(title == null ? "" : title);
        postBuilder.append("&lat=").append(latitude).append("&lon=").append(longitude).append("&dev=0");
        return postBuilder.toString();
    }

    /**
     * 腾讯地图标注，标记类型使用坐标
     *
     * @throws Exception 坐标或标题为空时
     */
    private static String getTencentPoiUri(MapPoiMarkerModel markerModel) throws Exception {

        CtripMapLatLng mapLatLng = markerModel.getCtripMapLatLng();
        String title = markerModel.addressTitleEncode();
        String content = markerModel.contentEncode();
        if (mapLatLng == null || TextUtils.isEmpty(title)) {
            throw new Exception("latlng or title cannot be empty");
        }
        mapLatLng = MapNavigationUtilV2.latLngAdapterTargetMap(mapLatLng, MapType.TENCENT);

        double latitude = mapLatLng.getLatitude();
        double longitude = mapLatLng.getLongitude();

        StringBuilder posBuilder = new StringBuilder();
        posBuilder.append("qqmap://map/marker?marker=").append("coord:").append(latitude).append(",").append(longitude);
        if (!TextUtils.isEmpty(title)) {
            posBuilder.append(";title:").append(title);
        }
        if (!TextUtils.isEmpty(content)) {
            posBuilder.append(";addr:").append(content);
        }
        return posBuilder.toString();
    }

    /**
     * 谷歌地图poi
     *
     * @throws Exception 坐标为空时
     */
    private static String getGooglePoiUri(MapPoiMarkerModel markerModel) throws Exception {
        CtripMapLatLng mapLatLng = markerModel.getCtripMapLatLng();
        String title = markerModel.addressTitleEncode();
        String googleTitle = MapNavigationUtilV2.URLEncode(markerModel.getGoogleAddressTitle());
        if (mapLatLng == null) {
            throw new Exception("latlng cannot be empty");
        }
        mapLatLng = MapNavigationUtilV2.latLngAdapterTargetMap(mapLatLng, MapType.GOOGLE);

        double latitude = mapLatLng.getLatitude();
        double longitude = mapLatLng.getLongitude();

        StringBuilder posBuilder = new StringBuilder();
        posBuilder.append("geo:");

        // Priority order: the Google title alone, where 0,0 means the coordinates are ignored;
        // then coordinates labelled with the title, e.g. geo:0,0?q=31.2,121.5(T); then bare
        // coordinates, e.g. geo:31.2,121.5.
        if (!TextUtils.isEmpty(googleTitle)) {
            posBuilder.append("0,0").append("?q=").append(googleTitle);
        } else if (!TextUtils.isEmpty(title)) {
            posBuilder.append("0,0").append("?q=").append(latitude).append(",").append(longitude).append("(").append(title).append(")");
        } else {
            posBuilder.append(latitude).append(",").append(longitude);
        }

        return posBuilder.toString();
    }

    private static String getGooglePoiUriNew(MapPoiMarkerModel markerModel) {
        String baseUrl = "https://www.google.com/maps/search/?api=1";

        // 坐标转换为谷歌坐标
        CtripMapLatLng latng = markerModel.getCtripMapLatLng();
        latng = MapNavigationUtilV2.latLngAdapterTargetMap(latng, MapType.GOOGLE);

        String poiStr = getGooglePoiStr(latng, markerModel.addressTitleEncode(),
                MapNavigationUtilV2.URLEncode(markerModel.getGoogleAddressTitle()), markerModel.getGooglePlaceId());

        return baseUrl + poiStr;
    }

    private static String getGooglePoiStr(CtripMapLatLng latng, String addressTitle, String googleAddressTitle, String googlePlaceId) {
        String poiQuery = null;

        // Null and empty titles are treated alike, so both fall through to the coordinate query
        // below.
        if (TextUtils.isEmpty(googleAddressTitle)) {
            googleAddressTitle = null;
        }
        if (TextUtils.isEmpty(googleAddressTitle)) {
            // Example: converted 31.2, 121.5 gives the query value 31.2,121.5. A null latng leaves
            // poiQuery null.
            googleAddressTitle = latng == null ? null : (latng.getLatitude() + "," + latng.getLongitude());
        }

        if (!TextUtils.isEmpty(googleAddressTitle)) {
            poiQuery = "&query=" + googleAddressTitle;
        }

        // The place id is added only when a query exists. Example: query 31.2,121.5 with id X
        // gives &query=31.2,121.5&query_place_id=X
        if (!TextUtils.isEmpty(poiQuery) && !TextUtils.isEmpty(googlePlaceId)) {
            poiQuery = poiQuery + "&query_place_id=" + googlePlaceId;
        }

        return poiQuery;
    }

    public static String URLEncodeForPoi(String input) {
        // When the config switch is off, input is returned unchanged.
        return CTNavigationMCDConfigUtil.useURLEncode() ?
                MapNavigationUtilV2.URLEncode(input) : input;
    }
}
