/*
 * Exposes location services to React Native under the plugin name "Location". locate turns the JS
 * params into LocateParams, normalizes the timeout and starts CTLocationManager. As the
 * coordinate, address and city stages arrive it fills one shared JSON object, and it answers at
 * the stage chosen by locateLevel or on failure. The other calls open map navigation, return
 * cached location data from H5LocatePlugin and report location permission. invokeCallback turns
 * the collected JSON into a React Native map for each reply.
 */
package ctrip.common.crn;

import android.app.Activity;

import androidx.core.content.PermissionChecker;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.navigation.CTMapNavigationCallPlatform;
import ctrip.android.map.navigation.hybrid.CTMapNavigationHybridParamsExt;
import ctrip.android.map.navigation.hybrid.CTMapNavigationHybridPluginUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.common.hybrid.plugin.H5LocatePlugin;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNLocatePlugin implements CRNPlugin {
    /**
     * Keys under which each stage stores its data in the shared result object.
     */
    private static final String COORDINATE = "coordinate";
    private static final String ADDRESS = "address";
    private static final String CTRIP_CITY = "ctripCity";

    @CRNPluginMethod("locate")
    public void locate(final Activity activity, final String function, ReadableMap param, final Callback callback) {
        final LocateParams locateParams = ReactNativeJson.convertToPOJO(param, LocateParams.class);
        // A null conversion result ends the call with a failure callback before any locating
        // starts.
        if (locateParams == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "params is null"));
            return;
        }
        // The timeout arrives in seconds. Values at or below 1, or at or above 60, fall back to
        // 15, and the result is then turned into milliseconds. Examples: 30 gives 30000; 0 (the
        // default) gives 15000; 60 gives 15000.
        if (locateParams.timeout <= 1 || locateParams.timeout >= 60) {
            locateParams.timeout = 15;
        }
        locateParams.timeout *= 1000;
        String locationTypeStr = locateParams.locationType; // 由定位组件给出
        CTLocationType locationType = CTLocationManager.getInstance().parseLocationType(locationTypeStr, locateParams.isForceLocate); // 真实需要获取的定位类型
        final int locateLevel = locateParams.locateLevel; // 需要等待获取的定位层级：0 城市，1 地址，2 经纬度

        // All listener callbacks share dataJson, so a reply carries every stage stored so far. A
        // failure reply carries whatever had been collected.
        final JSONObject dataJson = new JSONObject();
        CTLocationManager.getInstance().startLocating(locateParams.bizType, locateParams.timeout,
                !locateParams.isForceLocate, new CTLocationListener() {
            @Override
            public void onCoordinateSuccess(CTCoordinate2D location) {
                // A null coordinate is ignored: nothing is stored and this stage sends no reply.
                if (location == null) {
                    return;
                }

                JSONObject coordinateJSON = new JSONObject();
                try {
                    coordinateJSON.put("longitude", location.longitude);
                    coordinateJSON.put("latitude", location.latitude);
                    if (location.coordinateType != null) {
                        // UNKNOWN is replaced by GCJ02 on the location object itself before its
                        // lowercased name is written.
                        if (location.coordinateType == CTCoordinateType.UNKNOWN) {
                            location.coordinateType = CTCoordinateType.GCJ02;
                        }
                        coordinateJSON.put("coordinateType", location.coordinateType.getName().toLowerCase());
                    }
                    dataJson.put(COORDINATE, coordinateJSON);
                    dataJson.put("geo", location.toJSONObjectForHybrid());
                } catch (JSONException e) {
                    LogUtil.e("error when generate json", e);
                }

                // Level 2 replies at the coordinate stage; levels 0 and 1 wait for the city and
                // address stages instead.
                if (locateLevel == 2) {
                    invokeCallback(true, callback, "", dataJson);
                }
            }

            @Override
            public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                JSONObject addrJSON = new JSONObject();
                try {
                    dataJson.put(ADDRESS, geoAddress.toJSONObjectForHybrid());
                } catch (JSONException e) {
                    LogUtil.e("error when generate json", e);
                }

                // Level 1 replies here, and the reply includes anything earlier stages stored in
                // dataJson.
                if (locateLevel == 1) {
                    invokeCallback(true, callback, "", dataJson);
                }
            }

            @Override
            public void onLocationCtripCity(CTCtripCity ctripCity) {
                try {
                    dataJson.put(CTRIP_CITY, ctripCity.toJSONObject());
                } catch (JSONException e) {
                    LogUtil.e("error when generate json", e);
                }

                // Level 0, the LocateParams default, replies once the city is known.
                if (locateLevel == 0) {
                    invokeCallback(true, callback, "", dataJson);
                }
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failType) {
                String errorMessage = "";
                // Each listed failure type maps to a numbered message; any other type gets the
                // generic message.
                switch (failType) {
                    case CTLocationFailTypeNotEnabled:
                        errorMessage = "(-201)定位未开启";
                        break;
                    case CTLocationFailTypeCoordinate:
                        errorMessage = "(-202)获取经纬度失败";
                        break;
                    case CTLocationFailTypeTimeout:
                        errorMessage = "(-203)定位超时";
                        break;
                    case CTLocationFailTypeGeoAddress:
                        errorMessage = "(-204)逆地址解析失败";
                        break;
                    case CTLocationFailTypeCtripCity:
                        errorMessage = "(-205)获取Ctrip城市信息失败";
                        break;
                    case CTLocationFailTypeManualTypeNotAllow:
                        errorMessage = "(-207)Manual类型biztype不对";
                        break;
                    case CTLocationFailTypePrivacyRestrictedMode:
                        errorMessage = "(-208)隐私限制模式";
                        break;
                    case CTLocationFailTypeAuthorizationNotStart:
                        errorMessage = "(-209)无权限";
                        break;
                    default:
                        errorMessage = "定位失败";
                        break;
                }
                // The failure reply still sends dataJson, so partly collected data reaches JS.
                invokeCallback(false, callback, errorMessage, dataJson);
            }
        },true, true,
                (context, callback1) -> {
                    // Reports denied when coarse location is not granted or the location service
                    // is unavailable. Nothing is called when the context or callback is null.
                    if(context!=null && callback1!=null){
                        if (PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PermissionChecker.PERMISSION_GRANTED ||
                                !CTLocationUtil.isLocationServiceAvailable()) {
                            callback1.onPermissionDenied();
                        }else {
                            callback1.onPermissionGranted();
                        }
                    }
                },
                locateParams.customerAlertMessage, locationType);

    }

    @CRNPluginMethod("showMapNavigation")
    public void showMapNavigation(Activity activity, final String function, ReadableMap param, final Callback callback) {
        // Uses FoundationContextHolder's current activity rather than the activity argument,
        // passes the params as the string from getJSONStrFromMap, and always reports the
        // navigation result with a success map.
        CTMapNavigationHybridPluginUtil.showMapNavigationForHybrid(FoundationContextHolder.getCurrentActivity(),
                getJSONStrFromMap(param), new CTMapNavigationHybridParamsExt(CTMapNavigationCallPlatform.CRN),
                new CTMapNavigationHybridPluginUtil.OnMapNavigationCallback() {
                    @Override
                    public void onCallback(JSONObject resultJson) {
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), resultJson);
                    }
                });
    }

    @CRNPluginMethod("getCachedLocationData")
    public void getCachedLocationData(Activity activity, String function,
                                      ReadableMap param, final Callback callback) {
        JSONObject result = H5LocatePlugin.getCachedLocationData();
        if (result != null) {
            WritableNativeMap resultMap = ReactNativeJson.convertJsonToMap(result);
            // An empty map stands in when conversion returns null, so any non-null cached result
            // is answered with success.
            resultMap = resultMap == null ? new WritableNativeMap() : resultMap;
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), resultMap);
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "result is null"));
        }
    }

    @CRNPluginMethod("hasLocationPermission")
    public void hasLocationPermission(Activity activity, String function,
                                      ReadableMap param, final Callback callback) {
        // Checks FINE location, unlike the COARSE check in locate, and sends the bare boolean with
        // no success map. callback is invoked without a null check.
        callback.invoke(PermissionUtils.hasSelfPermissions(activity, "android.permission.ACCESS_FINE_LOCATION"));
    }

    /**
     * The success or failure map is built with an empty function name. If the data cannot be
     * converted, a failure is sent whatever the success flag says.
     */
    private void invokeCallback(boolean success, Callback callback, String errorMessage, JSONObject data) {
        WritableNativeMap resultMap = ReactNativeJson.convertJsonToMap(data);
        if (resultMap != null) {
            CRNPluginManager.gotoCallback(callback,
                    success ? CRNPluginManager.buildSuccessMap("") :
                            CRNPluginManager.buildFailedMap("", errorMessage), resultMap);
        } else {
            callback.invoke(CRNPluginManager.buildFailedMap("", "Error when generate json"));
        }
    }

    @Override
    public String getPluginName() {
        return "Location";
    }

    private static String getJSONStrFromMap(ReadableMap readableMap) {
        try {
            // An exception, such as a null map, yields null instead of a string.
            return readableMap.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @ProguardKeep
    public static class LocateParams {
        public int locateLevel = 0;
        public int timeout = 0;
        public boolean isForceLocate = false;
        public String customerAlertMessage = "";
        public String bizType = "";
        public String locationType = "0";
    }
}
