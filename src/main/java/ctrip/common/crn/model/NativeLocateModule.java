/*
 * Handles the "Location" JS module. locate reads LocateParams, clamps the timeout and starts
 * CTLocationManager with a listener. That listener adds the city, coordinate and address results,
 * as each one arrives, into one shared JSON object. JS gets its reply from the stage that matches
 * locateLevel, or from the failure handler, always through invokeCallback. The other methods read
 * cached location data into maps, check location permission and pass navigation requests to the
 * map navigation helper.
 */
package ctrip.common.crn.model;

import androidx.core.content.PermissionChecker;

import com.facebook.fbreact.specs.NativeLocationSpec;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.permission.PermissionUtils;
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
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [定位模块插件]
 **/
@ReactModule(name = NativeLocateModule.NAME)
public class NativeLocateModule extends NativeLocationSpec {

    public static final String NAME = "Location";

    public NativeLocateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * generate parse params with default value
     */
    @ProguardKeep
    public static class LocateParams{
        // 定位等级：0-城市定位，1-逆地址定位，2-坐标定位
        public int locateLevel = 0;
        // 定位超时时间  单位：秒 默认15s
        public int timeout = 0;
        // 强制定位
        public boolean isForceLocate = false;
        // 权限提示文案
        public String customerAlertMessage = "";
        // 业务类型biztype
        public String bizType = "";
        // 定位接口类型
        public String locationType = "0";
    }

    /**
     * 地图定位
     */
    @Override
    public void locate(final ReadableMap params, final Callback callback) {
        // 解析参数 生成POJO
        LocateParams locateParams = ReactNativeJson.convertToPOJO(params, LocateParams.class);
        // Conversion failure reports a failure through the callback and returns.
        if (locateParams == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "params is invalid"));
            return;
        }

        // 默认时间15 s
        int timeout = 15;
        // Only 2 to 59 seconds are accepted; for example, 30 gives 30000 ms, while 0, 1 or 60 keep
        // the 15-second default and give 15000 ms.
        if (locateParams.timeout > 1 && locateParams.timeout < 60) {
            timeout = locateParams.timeout;
        }
        // 定位接口超时为 ms
        timeout *= 1000;
        // Any locateLevel other than 0, 1 or 2 never gets a success reply; only onLocationFail can
        // answer it.
        final int locateLevel = locateParams.locateLevel;

        final String locationType = locateParams.locationType;
        boolean isForceLocate = locateParams.isForceLocate;
        // The locationType string and the force flag are turned into the CTLocationType that is
        // passed as the last argument of startLocating.
        CTLocationType newLocationType = CTLocationManager.getInstance().parseLocationType(locationType, isForceLocate);
        // 定位成功回调json
        final JSONObject dataJson = new JSONObject();
        // The force flag is passed inverted as the third argument, after the bizType and the
        // timeout in milliseconds.
        CTLocationManager.getInstance().startLocating(locateParams.bizType, timeout, !isForceLocate,
                new CTLocationListener() {
                    // 城市定位回调
                    public void onLocationCtripCity(CTCtripCity ctCtripCity) {
                        try {
                            // A city object that cannot be turned into JSON is only logged; the
                            // reply for level 0 is still sent, without the "ctripCity" key.
                            dataJson.put("ctripCity", ctCtripCity.toJSONObject());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }
                        // 根据当前请求的定位等级，来决定成功之后是否回调
                        if (locateLevel == 0) {
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                    // 定位经纬度回调
                    public void onCoordinateSuccess(CTCoordinate2D ctCoordinate2D) {
                        // A null coordinate adds nothing to dataJson and triggers no reply, even
                        // for level 2.
                        if (ctCoordinate2D == null) return;
                        JSONObject coordinateJson = new JSONObject();
                        // geo:{} 为定位返回的原始值
                        try {
                            coordinateJson.put("longitude", ctCoordinate2D.longitude);
                            coordinateJson.put("latitude", ctCoordinate2D.latitude);
                            if (ctCoordinate2D.coordinateType != null) {
                                // UNKNOWN is overwritten on the coordinate object itself before
                                // its lowercased type name is written.
                                if (ctCoordinate2D.coordinateType == CTCoordinateType.UNKNOWN) {
                                    // UNKNOWN 按 GCJ02 返回
                                    ctCoordinate2D.coordinateType = CTCoordinateType.GCJ02;
                                }
                                coordinateJson.put("coordinateType",
                                        ctCoordinate2D.coordinateType.getName().toLowerCase());
                            }
                            dataJson.put("coordinate", coordinateJson);
                            // The listener's raw coordinate is also stored under "geo", next to
                            // the flattened "coordinate" object.
                            dataJson.put("geo", ctCoordinate2D.toJSONObjectForHybrid());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }
                        // 是否坐标定位
                        if (locateLevel == 2) {
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                    // 逆地址定位回调
                    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                        try {
                            dataJson.put("address", geoAddress.toJSONObjectForHybrid());
                        } catch (JSONException e) {
                            LogUtil.e("error when generate json", e);
                        }
                        // address：{}为返回的原始值
                        if (locateLevel == 1) {
                            invokeCallback(true, callback, "", dataJson);
                        }
                    }

                    @Override
                    public void onLocationFail(CTLocation.CTLocationFailType ctLocationFailType) {
                        String errorMsg = "定位失败";
                        // Failure types not listed in this switch keep the generic "定位失败" message.
                        switch (ctLocationFailType) {
                            case CTLocationFailTypeNotEnabled:
                                errorMsg = "(-201)定位未开启";
                                break;
                            case CTLocationFailTypeCoordinate:
                                errorMsg = "(-202)获取经纬度失败";
                                break;
                            case CTLocationFailTypeTimeout:
                                errorMsg = "(-203)定位超时";
                                break;
                            case CTLocationFailTypeGeoAddress:
                                errorMsg = "(-204)逆地址解析失败";
                                break;
                            case CTLocationFailTypeCtripCity:
                                errorMsg = "(-205)获取Ctrip城市信息失败";
                                break;
                            case CTLocationFailTypeManualTypeNotAllow:
                                errorMsg = "(-207)Manual类型biztype不对";
                                break;
                            case CTLocationFailTypePrivacyRestrictedMode:
                                errorMsg = "(-208)隐私限制模式";
                                break;
                            case CTLocationFailTypeAuthorizationNotStart:
                                errorMsg = "(-209)无权限";
                                break;
                        }
                        Callback failCallback = callback;
                        // Failures use code -1 with the message and still send whatever dataJson
                        // has collected so far.
                        invokeCallback(false, failCallback, errorMsg, dataJson);
                    }
                },
                true,
                true,
                (activity, localListener) -> {
                    // With a null activity or listener, neither onPermissionGranted nor
                    // onPermissionDenied is called.
                    if (activity == null || localListener == null) {
                        return;
                    }
                    // Permission counts as granted only when coarse location is allowed and the
                    // location service is available; if either check fails, the listener is told
                    // it was denied.
                    if (PermissionChecker.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED && CTLocationUtil.isLocationServiceAvailable()) {
                        localListener.onPermissionGranted();
                    } else {
                        localListener.onPermissionDenied();
                    }
                },
                locateParams.customerAlertMessage,
                newLocationType
        );
    }

    private static final String COORDINATE = "coordinate";
    private static final String ADDRESS = "address";
    private static final String CTRIP_CITY = "ctripCity";

    private void invokeCallback(boolean isSuccess, Callback callback,
                                String errorMsg, JSONObject dataJson) {
        //Json转Map
        WritableNativeMap wMap = ReactNativeJson.convertJsonToMap(dataJson);
        // If the JSON cannot be converted, the callback gets a single failed map with code -1,
        // even when isSuccess was true.
        if (wMap != null) {
            // 实际通过callback参数返回
            CRNPluginManager.gotoCallback(callback,
                    isSuccess ? CRNPluginManager.buildSuccessMap() : CRNPluginManager.buildFailedMap(-1, errorMsg),
                    wMap);
        } else {
            // Json转Map失败
            callback.invoke(CRNPluginManager.buildFailedMap(-1, "Error when generate json"));
        }
    }


    /**
     * 唤起地图导航
     */
    @Override
    public void showMapNavigation(final ReadableMap params, final Callback callback) {
        // The params are passed as a string with the CRN calling platform; the helper's result
        // object is sent back as the success payload.
        CTMapNavigationHybridPluginUtil
                .showMapNavigationForHybrid(getCurrentActivity(), getJSONStrFromMap(params),
                        new CTMapNavigationHybridParamsExt(CTMapNavigationCallPlatform.CRN),
                        new CTMapNavigationHybridPluginUtil.OnMapNavigationCallback() {
                            @Override
                            public void onCallback(JSONObject resultObject) {
                                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), resultObject);
                            }
                        });
    }

    /**
     * ReadableMap转JSONStr
     */
    private static String getJSONStrFromMap(ReadableMap params) {
        try {
            // Any exception during conversion is swallowed and null is passed on as the params
            // string.
            return params.toString();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 唤起地图POI选择
     */
    @Override
    public void showMapPoi(final ReadableMap params, final Callback callback) {
    }

    /**
     * 获取本地缓存定位数据
     */
    @Override
    public void getCachedLocationData(final Callback callback) {
        JSONObject locationData = getCachedLocationData();
        if (locationData != null) {
            WritableNativeMap wMap = ReactNativeJson.convertJsonToMap(locationData);
            // A failed conversion is replaced by an empty map, so the success reply always carries
            // a data map.
            wMap = wMap == null ? new WritableNativeMap() : wMap;
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), wMap);
        } else {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "result is null"));
        }
    }

    @Override
    public WritableMap getCachedLocationDataSync() {
        // Starts as an empty map, so JS gets an empty map when no location data is found.
        WritableMap wMap = Arguments.createMap();
        JSONObject locationData = getCachedLocationData();
        if (locationData != null) {
            wMap = ReactNativeJson.convertJsonToMap(locationData);
        }
        return wMap;
    }

    /**
     * 获取缓存的定位数据
     */
    public static JSONObject getCachedLocationData() {
        // Each of the three cached values is read and added only when it is not null, under the
        // keys "cachedCtripCity", "cachedGeo" and "cachedAddress"; if none is cached, the result
        // is an empty object and not null.
        CTCtripCity cachedCtripCity = CTLocationUtil.getCachedCtripCity();
        CTCoordinate2D cachedCoordinate2D = CTLocationUtil.getCachedCoordinate();
        CTGeoAddress cachedGeoAddress = CTLocationUtil.getCachedGeoAddress();
        // 缓存定位数据json
        JSONObject jo = new JSONObject();
        try {
            if (cachedCtripCity != null) {
                jo.put("cachedCtripCity", cachedCtripCity.toJSONObjectForHybrid());
            }
            // geo:{} 为定位返回的原始值
            if (cachedCoordinate2D != null) {
                jo.put("cachedGeo", cachedCoordinate2D.toJSONObjectForHybrid());
            }
            // address：{}为返回的原始值
            if (cachedGeoAddress != null) {
                jo.put("cachedAddress", cachedGeoAddress.toJSONObjectForHybrid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * 判断当前是否有定位权限
     */
    @Override
    public void hasLocationPermission(final Callback callback) {
        // Checks fine location, while the permission check in locate uses coarse location; the
        // callback gets one boolean.
        callback.invoke(PermissionUtils.hasSelfPermissions(getCurrentActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * BDMap定位
     */
    @Override
    public void bdlocate(final Callback callback) {

    }
}
