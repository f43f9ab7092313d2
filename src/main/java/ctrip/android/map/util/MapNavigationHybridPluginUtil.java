/*
 * Serves hybrid H5 page requests to open native map dialogs. Each public entry parses its JSON
 * string with fastjson into a params class and converts that into a model. It then asks the
 * MapNavigationUtilV2 instance for the activity to pop a navigation or POI-marker dialog. When the
 * user picks a map, the callback receives {"selectMap": name}. If parsing throws or yields null,
 * no dialog opens, and the failure is logged through logNavigateLocationError.
 */
package ctrip.android.map.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.model.MapNavigationHybridParams;
import ctrip.android.map.model.MapNavigationModel;
import ctrip.android.map.model.MapPoiMarkerHybridParams;
import ctrip.android.map.model.MapPoiMarkerModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图导航页-H5插件调用工具类
 */
public class MapNavigationHybridPluginUtil {
    /**
     * 打开导航页
     *
     * @param paramJson 参数列表 MapNavigationHybridParams
     */
    public static void showMapNavigationForHybrid(final Activity activity, String paramJson, final OnMapNavigationCallback callback) {
        MapNavigationHybridParams params = null;
        String exception = null;
        try {
            // If parsing throws, the message is kept for the log and params stays null.
            params = JSON.parseObject(paramJson, MapNavigationHybridParams.class);
        } catch (Exception e) {
            exception = e.toString();
        }
        if (params != null) {
            MapNavigationUtilV2.getInstance(activity).popMapNavigationDialog(convertToMapNavigationModel(params), new MapNavigationUtilV2.OnMapSelectedCallback() {
                @Override
                public void selectedMapCallback(String selectedMap) {
                    // With no callback, the user's choice is dropped silently.
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // If selectedMap is null, org.json's put removes the key, so the
                            // callback gets an empty object.
                            jsonObject.put("selectMap", selectedMap);
                        } catch (JSONException e) {
                        }

                        callback.onCallback(jsonObject);
                    }
                }
            });
        } else {
            // exception is set only in the catch, so it is null here when parsing returned null
            // without throwing.
            MapNavigationUtilV2.logNavigateLocationError("MapNavigationHybridPluginUtil_showMapNavigationForHybrid", exception);
        }
    }

    /**
     * When coordinateType2 is null or empty, the destination uses the origin's coordinateType, so
     * both points share one system.
     */
    private static MapNavigationModel convertToMapNavigationModel(MapNavigationHybridParams params) {
        String coordinateType = params.coordinateType;
        String toCoordinateType = params.coordinateType2;
        if (TextUtils.isEmpty(toCoordinateType)) {
            toCoordinateType = coordinateType;
        }
        if (params != null) {
            CtripMapLatLng from = new CtripMapLatLng(CtripMapLatLng.getMapTypeFromString(coordinateType), params.fromLatitude, params.fromLongitude);
            CtripMapLatLng to = new CtripMapLatLng(CtripMapLatLng.getMapTypeFromString(toCoordinateType), params.toLatitude, params.toLongitude);
            MapNavigationModel mapNavigationModel = new MapNavigationModel(from, params.fromAddressTitle, to, params.toAddressTitle, params.navigateMode, params.navigateFromUserLocation);

            mapNavigationModel.setNavigateFromUserLocation(params.navigateFromUserLocation);
            // The Google titles and place ids are not constructor arguments and are set only
            // through these setters.
            mapNavigationModel.setFromGoogleAddressTitle(params.fromGoogleAddressTitle);
            mapNavigationModel.setToGoogleAddressTitle(params.toGoogleAddressTitle);
            mapNavigationModel.setFromGooglePlaceId(params.fromGooglePlaceId);
            mapNavigationModel.setToGooglePlaceId(params.toGooglePlaceId);
            return mapNavigationModel;
        }
        return null;
    }

    /**
     * 打开标点页
     */
    public static void showMapPoiForHybrid(final Activity activity, String paramJson, final OnMapNavigationCallback callback) {
        MapPoiMarkerHybridParams params = null;
        String exception = null;
        try {
            params = JSON.parseObject(paramJson, MapPoiMarkerHybridParams.class);
        } catch (Exception e) {
            exception = e.toString();
        }
        if (params != null) {
            MapNavigationUtilV2.getInstance(activity).popMapPoiMarkerDialog(activity, convertToMapPoiMarkerModel(params), new MapNavigationUtilV2.OnMapSelectedListener() {
                @Override
                public void onMapSelected(MapNavigationUtilV2.MapSelectedModel mapSelectedModel) {
                    // A null callback or a null selection ends the call without reporting
                    // anything.
                    if (callback == null || mapSelectedModel == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("selectMap", mapSelectedModel.mapName);
                    } catch (JSONException e) {
                    }
                    callback.onCallback(jsonObject);
                }
            });
        } else {
            MapNavigationUtilV2.logNavigateLocationError("MapNavigationHybridPluginUtil_showMapPoiForHybrid", exception);
        }
    }

    private static MapPoiMarkerModel convertToMapPoiMarkerModel(MapPoiMarkerHybridParams params) {
        if (params != null) {
            MapPoiMarkerModel mapPoiMarkerModel = new MapPoiMarkerModel();
            // The coordinate type string is resolved with the same getMapTypeFromString used for
            // navigation.
            mapPoiMarkerModel.setCtripMapLatLng(new CtripMapLatLng(CtripMapLatLng.getMapTypeFromString(params.coordinateType), params.latitude, params.longitude));
            mapPoiMarkerModel.setAddressTitle(params.addressTitle);
            mapPoiMarkerModel.setContent(params.content);
            mapPoiMarkerModel.setGoogleAddressTitle(params.googleAddressTitle);
            mapPoiMarkerModel.setGooglePlaceId(params.googlePlaceId);
            return mapPoiMarkerModel;
        }
        return null;
    }

    /**
     * 主app返回给hybrid的结果回调
     */
    public interface OnMapNavigationCallback {
        /**
         * Receives a JSON object whose "selectMap" entry names the map the user chose, sent from
         * the dialog's selection listener.
         */
        void onCallback(JSONObject jsonObject);
    }
}
