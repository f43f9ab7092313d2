/*
 * Builds key-value maps that describe navigation calls, errors, dialog exposure and button taps,
 * and hands each map to the log provider under a fixed event name. Developer diagnostics go
 * through logDevTrace, while taps and exposure go through logTrace. Null enum and model arguments
 * are recorded as empty strings instead of failing. Only logExposure does its work on a background
 * thread, where it formats coordinates and reads the remote config.
 */
package ctrip.android.map.navigation.util;

import android.app.Activity;

import ctrip.android.map.navigation.CTMapNavigationCallPlatform;
import ctrip.android.map.navigation.NavigationUtil;
import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;
import ctrip.android.map.navigation.externalapi.CTNavigationLogApiProvider;
import ctrip.android.map.navigation.model.CTMapNavigationLatLng;
import ctrip.android.map.navigation.model.CTMapNavigationModel;
import ctrip.android.map.navigation.model.CTMapPoiMarkerModel;
import ctrip.android.map.navigation.model.NavigationDialogDataModel;
import ctrip.android.map.navigation.type.CTMapNavigationBehaviorType;
import ctrip.android.map.navigation.type.NavigationMapType;
import ctrip.android.map.navigation.widget.NavigationMapItemModel;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTMapNavigationLogUtil {

    /**
     * Records the raw parameters a navigation entry point received; it differs from logCall only
     * in the event name. fromFunction and paramsStr are stored as given, null included, because
     * HashMap accepts null values.
     */
    public static void logCallParams(final Activity context, final CTMapNavigationBehaviorType behaviorType, final String fromFunction, final String paramsStr, final CTMapNavigationCallPlatform callPlatform) {
        Map<String, Object> map = new HashMap<>();
        // Only the activity's class name is logged, or a marker text when the activity is null.
        map.put("context_msg", context == null ? "context is null" : context.getClass().getName());
        map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
        map.put("fromFunction", fromFunction);
        map.put("paramsStr", paramsStr);
        map.put("callPlatform", callPlatform == null ? "" : callPlatform.getName());
        map.put("isMainThread", ThreadUtils.isMainThread());
        CTNavigationLogApiProvider.logDevTrace("o_map_navigate_location_params", map);
    }

    public static void logCall(Activity context, final CTMapNavigationBehaviorType behaviorType, final String fromFunction, final String paramsStr, final CTMapNavigationCallPlatform callPlatform) {
        Map<String, Object> map = new HashMap<>();
        map.put("context_msg", context == null ? "context is null" : context.getClass().getName());
        map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
        map.put("fromFunction", fromFunction);
        map.put("paramsStr", paramsStr);
        map.put("callPlatform", callPlatform == null ? "" : callPlatform.getName());
        map.put("isMainThread", ThreadUtils.isMainThread());
        CTNavigationLogApiProvider.logDevTrace("o_map_navigate_location", map);
    }
    /**
     * Logs a failed navigation attempt, with the map type recorded by its short key, for example
     * "autonavi" for GAODE.
     */
    public static void logNavigateError(final CTMapNavigationBehaviorType behaviorType, final String fromFunction, NavigationMapType mapType, String errorMsg, Map<String, Object> mapMoreParams){
        Map<String, Object> map = new HashMap<>();
        map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
        map.put("fromFunction", fromFunction);
        map.put("mapType", mapType == null ? "" : mapType.getKey());
        map.put("errorMsg",errorMsg);
        map.put("isMainThread", ThreadUtils.isMainThread());
        // The extra params are merged last, so an entry whose key matches one set above, such as
        // errorMsg, replaces that value.
        if (mapMoreParams != null) {
            map.putAll(mapMoreParams);
        }
        CTNavigationLogApiProvider.logDevTrace("o_map_navigate_location_error", map);
    }

    /**
     * Records whether the Baidu, Gaode, Tencent and Google packages are installed; BEIJING is not
     * checked.
     */
    public static void logNavigateEmptyOption(final CTMapNavigationBehaviorType behaviorType){
        // Any exception from the install checks or the log call is swallowed, so this logging
        // never passes an error to the caller.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
            map.put("baiduInstalled", CTNavigationExternalApiProvider.isAppInstalled(NavigationMapType.BAIDU.getPackageName()));
            map.put("gdInstalled", CTNavigationExternalApiProvider.isAppInstalled(NavigationMapType.GAODE.getPackageName()));
            map.put("txInstalled", CTNavigationExternalApiProvider.isAppInstalled(NavigationMapType.TENCENT.getPackageName()));
            map.put("googleInstalled", CTNavigationExternalApiProvider.isAppInstalled(NavigationMapType.GOOGLE.getPackageName()));
            CTNavigationLogApiProvider.logDevTrace("o_map_navigate_location_empty_option", map);
        } catch (Exception ignore) {

        }
    }

    /**
     * Logs a tap on one map entry together with the names of all entries offered. Nothing is
     * logged when the tapped item, its type or the list is null.
     */
    public static void logMapBtnClick(CTMapNavigationBehaviorType behaviorType, NavigationMapItemModel mapItemModel, List<NavigationMapItemModel> mapItemModelList) {
        if (mapItemModel == null || mapItemModel.mapType == null || mapItemModelList == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
        // mapTag and mapType both carry the same short key.
        map.put("mapTag", mapItemModel.mapType.getKey());

        map.put("mapType", mapItemModel.mapType.getKey());
        map.put("mapName", mapItemModel.mapType.getEnName());
        JSONArray jsonArray = new JSONArray();
        NavigationMapType recommendItem = null;
        // Entries without a map type are left out of both the name list and the recommend search.
        // If several entries are flagged as recommended, the last one wins. For entries GAODE then
        // BAIDU, the list becomes ["AMap","BaiduMap"] and is stored as JSON text.
        for (NavigationMapItemModel item : mapItemModelList) {
            if (item.mapType == null) {
                continue;
            }
            if (item.showRecommend) {
                recommendItem = item.mapType;
            }
            jsonArray.put(item.mapType.getEnName());
        }
        if (recommendItem != null) {
            map.put("recommendMap", recommendItem.getEnName());
        }
        map.put("mapList", jsonArray.toString());
        CTNavigationLogApiProvider.logTrace("c_thirdmap_map_click", map);
    }

    /**
     * Cancel taps go through logTrace like map taps, with a fixed logFrom value.
     */
    public static void logCancelBtnClick(CTMapNavigationBehaviorType behaviorType) {
        Map<String, Object> map = new HashMap<>();
        map.put("logFrom", "poicancel");
        map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
        CTNavigationLogApiProvider.logTrace("c_thirdmap_cancel_click", map);
    }

    /**
     * Records the URI used to open a map app and any error text; both are stored as given, null
     * included.
     */
    public static void logOpenMapUri(CTMapNavigationBehaviorType behaviorType, NavigationMapType mapType, String openUri, String errorMessage) {
        Map<String, Object> map = new HashMap<>();
        map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
        map.put("mapName", mapType == null ? "" : mapType.getEnName());
        map.put("openUri", openUri);
        map.put("errorMsg", errorMessage);
        CTNavigationLogApiProvider.logDevTrace("o_map_navigate_open_uri", map);
    }

    /**
     * Logs that the navigation dialog was shown. It returns without logging when the dialog data,
     * its map list or params is null; otherwise it builds and sends the map on a background
     * thread, so the caller does not wait for coordinate formatting or the config read.
     */
    public static void logExposure(CTMapNavigationBehaviorType behaviorType, Object params, NavigationDialogDataModel dialogDataModel) {
        if (dialogDataModel == null || dialogDataModel.mapList == null || params == null) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("behaviorType", behaviorType == null ? "" : behaviorType.toString());
                // params may be a route model or a POI marker; any other type logs only the
                // behavior, recommend and flag fields.
                if (params instanceof CTMapNavigationModel) {
                    CTMapNavigationModel model = (CTMapNavigationModel) params;
                    // The start point is left out when the route begins at the user's location.
                    if (!model.isNavigateFromUserLocation()) {
                        map.put("from", getLatLngJson(model.getFromLatLng()));
                        map.put("fromRegionType", NavigationUtil.getRegionTypeForLog(model.getFromLatLng()));
                    }

                    map.put("to", getLatLngJson(model.getToLatLng()));
                    map.put("toRegionType", NavigationUtil.getRegionTypeForLog(model.getToLatLng()));
                } else if (params instanceof CTMapPoiMarkerModel) {
                    // A POI marker supplies only a destination, so it fills just the to fields.
                    CTMapPoiMarkerModel model = (CTMapPoiMarkerModel) params;
                    map.put("to", getLatLngJson(model.getLatLng()));
                    map.put("toRegionType", NavigationUtil.getRegionTypeForLog(model.getLatLng()));
                }

                // As in logMapBtnClick, the last flagged entry is reported. showRecommend is added
                // only when such an entry exists, so its absence means no recommendation was
                // shown.
                NavigationMapType recommendItem = null;
                for (NavigationMapItemModel item : dialogDataModel.mapList) {
                    if (item.mapType == null) {
                        continue;
                    }
                    if (item.showRecommend) {
                        recommendItem = item.mapType;
                    }
                }
                if (recommendItem != null) {
                    map.put("recommendMap", recommendItem.getEnName());
                    map.put("showRecommend", true);
                }
                map.put("showDisclaimers", dialogDataModel.showDisclaimers);
                // This call re-reads the remote config, here on the background thread.
                map.put("openNavigateRecommendFlag", CTMapNavigationMCDConfigUtil.openNavigateRecommendFlag());
                CTNavigationLogApiProvider.logTrace("map_navigation_exposure_01", map);
            }
        });
    }

    /**
     * Serializes a coordinate as JSON text with the keys latitude, longitude and coordinateType; a
     * null coordinate gives an empty string.
     */
    private static String getLatLngJson(CTMapNavigationLatLng latLng) {
        if (latLng == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        // A failure while filling the object is ignored, and whatever keys were already set are
        // still returned.
        try {
            jsonObject.put("latitude", latLng.getLatitude());
            jsonObject.put("longitude", latLng.getLongitude());
            jsonObject.put("coordinateType", latLng.getCoordinateType());
        } catch (Exception ignore) {
        }
        return jsonObject.toString();

    }
}
