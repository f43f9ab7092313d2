/*
 * Bridges hybrid requests to the native map navigation and POI marker dialogs. Each entry point
 * logs the call, parses the JSON string with fastjson into a hybrid params class and converts that
 * to a native model. It then records the calling platform on the matching manager and pops the
 * dialog. The chosen map's name goes back to the hybrid side as a JSON object. When parsing or
 * conversion throws, no dialog appears, an error is logged instead and the hybrid callback is not
 * called.
 */
package ctrip.android.map.navigation.hybrid;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.map.navigation.CTMapNavigationCallPlatform;
import ctrip.android.map.navigation.CTMapNavigationManager;
import ctrip.android.map.navigation.CTMapPoiMarkerManager;
import ctrip.android.map.navigation.OnMapNavigationSelectedListener;
import ctrip.android.map.navigation.model.CTMapNavigationLatLng;
import ctrip.android.map.navigation.model.CTMapNavigationModel;
import ctrip.android.map.navigation.model.CTMapPoiMarkerModel;
import ctrip.android.map.navigation.model.MapSelectedResultModel;
import ctrip.android.map.navigation.type.CTMapNavigationBehaviorType;
import ctrip.android.map.navigation.util.CTMapNavigationLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CTMapNavigationHybridPluginUtil {
    /**
     * 将从hybrid传过来的json数组 转成实体类 然后弹窗 显示
     *
     * @param activity
     * @param jsonStr
     * @param paramsExt
     * @param callback
     */

    public static void showMapNavigationForHybrid(final Activity activity, final String jsonStr,
                                                  CTMapNavigationHybridParamsExt paramsExt, final OnMapNavigationCallback callback) {
        // Logged before any parsing, so requests that later fail are still recorded with their raw
        // JSON.
        CTMapNavigationLogUtil.logCallParams(activity, CTMapNavigationBehaviorType.NAVIGATE, "showMapNavigationForHybrid", jsonStr,
                paramsExt != null ? paramsExt.platform : null);
        Exception error = null;
        CTMapNavigationModel model = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                CTMapNavigationHybridParams ctrip_mapNavigation_bridgeParam = JSON.parseObject(jsonStr, CTMapNavigationHybridParams.class);
                model = transToNativeNavigationModel(ctrip_mapNavigation_bridgeParam);
            } else {
                // Thrown so that an empty string takes the same error-logging path as malformed
                // JSON.
                throw new Exception("jsonStr cannot be empty");
            }
        } catch (Exception e) { // 只有创建model出错才会执行到这
            e.printStackTrace();
            error = e;
        }

        // model stays null whenever an exception was caught, so this test chooses between showing
        // the dialog and logging the error.
        if (model != null) {
            // Static state on CTMapNavigationManager, assigned on every call, so a null paramsExt
            // clears a platform left over from an earlier call.
            CTMapNavigationManager.currentCallPlatform = paramsExt != null ? paramsExt.platform : null;
            CTMapNavigationManager.popMapNavigationDialog(activity, model, new OnMapNavigationSelectedListener() {
                @Override
                public void onMapSelected(MapSelectedResultModel resultModel) {
                    // The hybrid side hears only of an actual selection; a null result or a
                    // missing callback sends nothing. Example: picking a map whose name is X sends
                    // {"selectMap":"X"}.
                    if (callback != null && resultModel != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("selectMap", resultModel.getMapName());
                        } catch (JSONException e) {//极端失败情况,忽略
                        }
                        callback.onCallback(jsonObject);
                    }
                }
            });
        } else {
            Map<String, Object> extraData = new HashMap<>();
            // The raw JSON is attached so the error log shows which input failed.
            extraData.put("paramsJsonStr", jsonStr);
            if (paramsExt != null) {
                extraData.put("fromPlatformName", paramsExt.platform.getName());
            }
            CTMapNavigationLogUtil.logNavigateError(CTMapNavigationBehaviorType.NAVIGATE, "showMapNavigationForHybrid",
                    null, error != null ? error.toString() : null, extraData);
        }
    }

    public static void showMapPoiForHybrid(final Activity activity, final String jsonStr, CTMapNavigationHybridParamsExt paramsExt, final OnMapNavigationCallback callback) {
        CTMapNavigationLogUtil.logCallParams(activity, CTMapNavigationBehaviorType.POIMARKER, "showMapPoiForHybrid", jsonStr,
                paramsExt != null ? paramsExt.platform : null);
        Exception error = null;
        CTMapPoiMarkerModel model = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                CTMapPoiMarkerHybridParams POIMarker_bridgeParam = JSON.parseObject(jsonStr, CTMapPoiMarkerHybridParams.class);
                model = transToNativePoiMarkerModel(POIMarker_bridgeParam);
            } else {
                throw new Exception("jsonStr cannot be empty");
            }
        } catch (Exception e) { // 只有创建model出错才会执行到这
            e.printStackTrace();
            error = e;
        }

        if (model != null) {
            // Same static-platform handling as the navigation path, but on CTMapPoiMarkerManager.
            CTMapPoiMarkerManager.currentCallPlatform = paramsExt != null ? paramsExt.platform : null;
            CTMapPoiMarkerManager.popMapPoiMarkerDialog(activity, model, new OnMapNavigationSelectedListener() {
                @Override
                public void onMapSelected(MapSelectedResultModel resultModel) {
                    if (callback != null && resultModel != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("selectMap", resultModel.getMapName());
                        } catch (JSONException e) {//极端失败情况,忽略
                        }
                        callback.onCallback(jsonObject);
                    }
                }
            });
        } else {
            // Unlike the navigation path, this error payload carries only the platform name, not
            // the raw JSON string.
            Map<String, Object> extraData = new HashMap<>();
            if (paramsExt != null) {
                extraData.put("fromPlatformName", paramsExt.platform.getName());
            }
            CTMapNavigationLogUtil.logNavigateError(CTMapNavigationBehaviorType.POIMARKER, "showMapPoiForHybrid",
                    null, error != null ? error.toString() : null, extraData);
        }
    }

    /**
     * Copies hybrid fields one to one onto a CTMapNavigationModel. The destination uses
     * coordinateType2, which falls back to coordinateType when empty, so both points share one
     * coordinate system unless the caller supplies a second. Example: coordinateType GCJ02 with no
     * coordinateType2 builds both points as GCJ02.
     */
    private static CTMapNavigationModel transToNativeNavigationModel(CTMapNavigationHybridParams hybridParams) {
        String coordinateType = hybridParams.coordinateType;
        String coordinateType2 = hybridParams.coordinateType2;
        if (TextUtils.isEmpty(coordinateType2)) {
            coordinateType2 = coordinateType;
        }
        CTMapNavigationLatLng fromLatlng = new CTMapNavigationLatLng(coordinateType, hybridParams.fromLatitude, hybridParams.fromLongitude);
        CTMapNavigationLatLng toLatlng = new CTMapNavigationLatLng(coordinateType2, hybridParams.toLatitude, hybridParams.toLongitude);
        // Region types are copied as given; nothing here derives them from the coordinates.
        fromLatlng.setRegionType(hybridParams.fromRegionType);
        toLatlng.setRegionType(hybridParams.toRegionType);
        CTMapNavigationModel model = new CTMapNavigationModel();
        model.setFromLatLng(fromLatlng);
        model.setToLatLng(toLatlng);
        model.setFromAddressTitle(hybridParams.fromAddressTitle);
        model.setToAddressTitle(hybridParams.toAddressTitle);
        model.setNavigateMode(hybridParams.navigateMode);
        model.setNavigateFromUserLocation(hybridParams.navigateFromUserLocation);
        model.setFromGoogleAddressTitle(hybridParams.fromGoogleAddressTitle);
        model.setToGoogleAddressTitle(hybridParams.toGoogleAddressTitle);
        model.setFromGooglePlaceId(hybridParams.fromGooglePlaceId);
        model.setToGooglePlaceId(hybridParams.toGooglePlaceId);
        model.setFromBaiduUid(hybridParams.fromBaiduUid);
        model.setToBaiduUid(hybridParams.toBaiduUid);
        return model;
    }

    /**
     * Builds a single-point marker model, so only one coordinate type and one region type are
     * read.
     */
    private static CTMapPoiMarkerModel transToNativePoiMarkerModel(CTMapPoiMarkerHybridParams navigation_hybridParams) {
        CTMapPoiMarkerModel model = new CTMapPoiMarkerModel();
        CTMapNavigationLatLng latlng = new CTMapNavigationLatLng(navigation_hybridParams.coordinateType, navigation_hybridParams.latitude, navigation_hybridParams.longitude);
        latlng.setRegionType(navigation_hybridParams.regionType);
        model.setLatLng(latlng);
        model.setAddressTitle(navigation_hybridParams.addressTitle);
        model.setContent(navigation_hybridParams.content);
        model.setGoogleAddressTitle(navigation_hybridParams.googleAddressTitle);
        model.setGooglePlaceId( navigation_hybridParams.googlePlaceId);
        return model;
    }

    /**
     * Receives {"selectMap": name} only after the user has picked a map in the dialog.
     */
    public interface OnMapNavigationCallback {
        void onCallback(JSONObject jsonObject);
    }
}
