/*
 * Lists the installed map apps that can navigate, and shows a picker sheet that launches the
 * chosen app with a route built from a CTMapNavigationModel. popMapNavigationDialog logs the call,
 * checks its inputs, builds the sheet data on the calling thread, then posts
 * doPopMapNavigationDialog to the main thread. A tap on an item dispatches on NavigationMapType to
 * one open method per map. Each open method reads the start and end points, builds a URI, wraps it
 * in an Intent and passes it to NavigationUtil.startThirdMapActivity, then logs the URI and any
 * error in a finally block. The static currentCallPlatform is read and cleared by the next
 * popMapNavigationDialog call.
 */
package ctrip.android.map.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;
import ctrip.android.map.navigation.language.CTNavigationLanguageData;
import ctrip.android.map.navigation.language.CTNavigationLanguageManager;
import ctrip.android.map.navigation.model.CTMapNavigationLatLng;
import ctrip.android.map.navigation.model.CTMapNavigationModel;
import ctrip.android.map.navigation.model.CTMapNavigationSupportMapModel;
import ctrip.android.map.navigation.model.MapSelectedResultModel;
import ctrip.android.map.navigation.model.NavigationDialogDataModel;
import ctrip.android.map.navigation.type.CTMapNavigationBehaviorType;
import ctrip.android.map.navigation.type.NavigationMapType;
import ctrip.android.map.navigation.util.CTMapNavigationLogUtil;
import ctrip.android.map.navigation.widget.GoogleMapNavigationTipsDialog;
import ctrip.android.map.navigation.widget.NavigationMapDialogManager;
import ctrip.android.map.navigation.widget.NavigationMapItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CTMapNavigationManager
 * ---
 * 地图导航管理类
 * 1、实现弹层
 * 2、跳转逻辑封装
 */
public class CTMapNavigationManager {
    /**
     * Every list lookup and log call in this class passes this one constant, so all records made
     * here are tagged as navigation behavior.
     */
    private static final CTMapNavigationBehaviorType behaviorType = CTMapNavigationBehaviorType.NAVIGATE;
    /**
     * Callers may set this just before calling popMapNavigationDialog to tag the call log with
     * their platform. It is read once and then reset to null, so it only affects that one call;
     * when it is unset, the log records NATIVE.
     */
    public static CTMapNavigationCallPlatform currentCallPlatform;

    /**
     * 获取已安装且支持导航的地图列表
     */
    public static List<CTMapNavigationSupportMapModel> getSupportedMap() {
        // The result list is never null. It is empty when the data util returns null or an empty
        // list.
        List<CTMapNavigationSupportMapModel> result = new ArrayList<>();
        // Only apps that are installed and support the NAVIGATE behavior come back here. Their
        // order is kept in the result.
        List<NavigationMapType> mapTypeList = NavigationMapListDataUtil.getInstalledMapListWidthSDKType(behaviorType);
        if (mapTypeList == null) {
            return result;
        }
        // Each map type becomes a model with its key and display name only. For example, a single
        // installed type yields a one-element list.
        for (NavigationMapType mapType : mapTypeList) {
            CTMapNavigationSupportMapModel supportMapModel = new CTMapNavigationSupportMapModel(mapType.getKey(), mapType.getDisplayName());
            result.add(supportMapModel);
        }
        return result;
    }

    /**
     * 弹出多地图选择弹层，选择后直接跳转
     */
    public static void popMapNavigationDialog(Activity activity, CTMapNavigationModel model, final OnMapNavigationSelectedListener listener) {

        // 记录调用日志
        try {
            // Logging sits in its own try/catch, so a serialization or logging failure cannot stop
            // the sheet from showing.
            CTMapNavigationLogUtil.logCall(activity, behaviorType, "popMapNavigationDialog", JSON.toJSONString(model),
                    currentCallPlatform == null ? CTMapNavigationCallPlatform.NATIVE : currentCallPlatform);
        } catch (Exception e) {
            // ignore
        }
        // The platform tag is cleared before the parameter check. A call that returns early
        // therefore still uses up the tag, and it cannot carry over to a later call.
        currentCallPlatform = null;

        // 检查参数
        if (activity == null || model == null) {
            // A null activity or null model is logged as a navigate error with no map type. No
            // toast is shown and the listener is not called.
            CTMapNavigationLogUtil.logNavigateError(behaviorType, "popMapNavigationDialog", null,
                    "activity == null or params == null", null);
            return;
        }

        // 弹层展示数据获取
        final CTMapNavigationModel params = model;
        // The sheet data is computed here on the caller's thread. Only the dialog display is moved
        // to the main thread.
        final NavigationDialogDataModel dataModel = NavigationMapListDataUtil.getShowMapDialogDataList(behaviorType, params);
        // When no map can be offered, a localized "no map" toast is shown and the method returns.
        // The listener is not called in this case.
        if (dataModel.mapList == null || dataModel.mapList.isEmpty()) {
            CTMapNavigationLogUtil.logNavigateEmptyOption(behaviorType);
            CTNavigationExternalApiProvider.showToast(CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getNoMapToastData()));
            return;
        }

        // 在主线程执行弹层
        NavigationUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // By this point activity, params and dataModel have all passed the checks above.
                // The dialog must be shown on the main thread.
                doPopMapNavigationDialog(activity, params, dataModel, listener);
            }
        });
    }

    /**
     * Shows the picker and turns each tap into a launch plus a listener callback. It is always
     * reached through runOnMainThread, so exposure logging and showDialog run on the main thread.
     */
    private static void doPopMapNavigationDialog(
            final Activity activity,
            final CTMapNavigationModel params,
            final NavigationDialogDataModel dataModel,
            final OnMapNavigationSelectedListener listener) {

        // 记录弹层日志
        CTMapNavigationLogUtil.logExposure(behaviorType, params, dataModel);

        // 展示弹层
        NavigationMapDialogManager.showDialog(activity, dataModel, new NavigationMapDialogManager.OnItemClickListener() {
            // A null item, or an item without a map type, counts as a cancel. The listener then
            // gets a result with an empty name.
            @Override
            public void onItemClick(NavigationMapItemModel item, List<NavigationMapItemModel> originData) {

                // 点击取消
                if (item == null || item.mapType == null) {
                    // Cancel is logged before the callback, and no open method runs.
                    CTMapNavigationLogUtil.logCancelBtnClick(behaviorType);
                    CTMapNavigationManager.callbackMapSelected(listener, null);
                } else { // 点击地图
                    // The selection is saved together with the full option list before launching.
                    // This lets the data util know the last chosen map.
                    NavigationMapType mapType = item.mapType;

                    // 记录地图点击
                    NavigationMapListDataUtil.saveCurrentSelectedMap(originData, mapType);
                    // The click log receives both the item and the full list of options.
                    CTMapNavigationLogUtil.logMapBtnClick(behaviorType, item, originData);

                    // 跳转地图App

                    if (mapType == NavigationMapType.GOOGLE) {
                        // Only the GOOGLE branch gets the listener, because its launch may wait
                        // for a confirmation dialog. The other branches are reported right after
                        // the switch.
                        CTMapNavigationManager.openGoogleMap(activity, mapType, params, listener);
                    } else if (mapType == NavigationMapType.BAIDU) {
                        CTMapNavigationManager.openBaiduMap(activity, mapType, params);
                    } else if (mapType == NavigationMapType.GAODE) {
                        CTMapNavigationManager.openGaodeMap(activity, mapType, params);
                    } else if (mapType == NavigationMapType.TENCENT) {
                        CTMapNavigationManager.openTencentMap(activity, mapType, params);
                    } else if (mapType == NavigationMapType.BEIJING) {
                        CTMapNavigationManager.openBeijingMap(activity, mapType, params);
                    }

                    // For every map type except GOOGLE, the listener is called as soon as the open
                    // method returns, even if that method logged an error. A map type not covered
                    // by the branches above opens nothing, but it is still reported here.
                    if (mapType != NavigationMapType.GOOGLE) {
                        callbackMapSelected(listener, mapType);
                    }
                }
            }
        });
    }

    /**
     * 回调地图选择
     */
    private static void callbackMapSelected(OnMapNavigationSelectedListener listener, NavigationMapType mapType) {
        // A null listener is allowed, and the callback is then skipped. A null mapType is reported
        // as an empty string; otherwise the map type's English name is passed.
        if (listener != null) {
            MapSelectedResultModel selectedResultModel = new MapSelectedResultModel(mapType != null ? mapType.getEnName() : "");
            listener.onMapSelected(selectedResultModel);
        }
    }

    // 跳转Google地图：国际版直接跳转，否则先弹出提示框，确认后再跳转
    private static void openGoogleMap(final Activity activity, final NavigationMapType mapType, final CTMapNavigationModel model, OnMapNavigationSelectedListener listener) {
        // With the international SDK, the map opens at once and the listener is called right away.
        // Otherwise the listener is called only from the positive button, so pressing the negative
        // button never calls it.
        if (CTNavigationExternalApiProvider.isInternationalSDK()) {
            openGoogleMapExe(activity, mapType, model);
            callbackMapSelected(listener, mapType);
        } else {
            // The tips dialog decides whether the launch happens at all. Only onPositiveBtnClick
            // opens the map.
            GoogleMapNavigationTipsDialog.showDialog(activity, new GoogleMapNavigationTipsDialog.DialogClickCallback() {

                @Override
                public void onPositiveBtnClick() {
                    openGoogleMapExe(activity, mapType, model);
                    callbackMapSelected(listener, mapType);
                }

                // The negative button does nothing here: no launch, no log and no listener
                // callback.
                @Override
                public void onNegativeBtnClick() {
                }
            });
        }
    }

    /**
     * Builds a directions URL for the GOOGLE map type and targets the Maps activity by its class
     * name. Any Throwable, such as a null point used as a coordinate fallback, is caught, and its
     * text is logged as the error.
     */
    private static void openGoogleMapExe(final Activity activity, final NavigationMapType mapType, final CTMapNavigationModel model) {
        String errorStr = null, openUri = null;
        try {
            // 1. 参数组装和检查
            boolean isFromUserMyLocation = model.isNavigateFromUserLocation();

            // Both points are converted to the coordinate system this map type expects before they
            // are used as a lat,lng fallback.
            SimpleLatLng fromPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getFromLatLng(), mapType);
            SimpleLatLng toPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getToLatLng(), mapType);

            // Titles are URL-encoded here because getGooglePlaceStr puts them into the query
            // string as they are.
            String fromAddress = NavigationUtil.URLEncode(model.getFromGoogleAddressTitle());
            String toAddress = NavigationUtil.URLEncode(model.getToGoogleAddressTitle());
            String fromGooglePlaceId = model.getFromGooglePlaceId();
            String toGooglePlaceId = model.getToGooglePlaceId();

            // 2. 组装Google schema
            StringBuilder googleUriString = new StringBuilder("https://www.google.com/maps/dir/?api=1");
            String googleOriginString = null;
            String googleDestinaString = null;

            // When navigating from the user's location, the origin is left out, so the map picks
            // the current position itself.
            if (!isFromUserMyLocation) {
                googleOriginString = getGooglePlaceStr(true, fromPoint, fromAddress, fromGooglePlaceId);
            }
            googleDestinaString = getGooglePlaceStr(false, toPoint, toAddress, toGooglePlaceId);

            // The origin, if present, must come before the destination. The URL already holds
            // api=1, so each part starts with "&".
            if (googleOriginString != null) {
                googleUriString.append(googleOriginString);
            }
            googleUriString.append(googleDestinaString);
            // The model's navigate mode is mapped to a value for the travelmode parameter.
            String googleMode = "&travelmode=" + NavigationUtil.convertGoogleNavigationMode(model.getNavigateMode());
            googleUriString.append(googleMode);

            openUri = googleUriString.toString();

            // 3. 拼装intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUriString.toString()));
            // NEW_TASK lets the map app start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The explicit component means only that package's MapsActivity can take this Intent.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");

            // 4. 跳转
            NavigationUtil.startThirdMapActivity(activity, intent, openUri, mapType, behaviorType);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // The Throwable text becomes the error string, so the finally block treats the launch
            // as failed.
            errorStr = throwable.toString();
        } finally {
            // The error log fires only when errorStr is non-empty. The open-URI log fires every
            // time, with openUri null if the failure came before the URI was built.
            if (!TextUtils.isEmpty(errorStr)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openGoogleMap", mapType, errorStr, ext);
            }
            // This log is written on success too, with a null error.
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorStr);
        }
    }

    // 组装起点/终点参数：有地址标题时使用标题，否则使用经纬度；有Place_id时追加Place_id
    private static String getGooglePlaceStr(boolean isFrom, SimpleLatLng point, String title, String placeId) {
        // The defaults are the destination keys; isFrom switches them to the origin keys.
        String type = "destination";
        String typeName = "destination_place_id";
        if (isFrom) {
            type = "origin";
            typeName = "origin_place_id";
        }

        // A non-empty title takes priority, and the coordinates are used only when there is no
        // title.
        String placeStr = null;
        if (placeStr == null && !TextUtils.isEmpty(title)) {
            placeStr = title;
        }

        // The coordinate fallback never gives an empty string. For example, latitude 31.2 and
        // longitude 121.4 give "31.2,121.4".
        if (placeStr == null) {
            placeStr = point.getLatitude() + "," + point.getLongitude();
        }

        // For example, with isFrom true, no title and point 31.2,121.4, this gives
        // "&origin=31.2,121.4".
        if (!TextUtils.isEmpty(placeStr)) {
            placeStr = "&" + type + "=" + placeStr;
        }
        // The place id is appended after the value. For example, "&origin=31.2,121.4" with place
        // id "abc" becomes "&origin=31.2,121.4&origin_place_id=abc".
        if (!TextUtils.isEmpty(placeStr) && !TextUtils.isEmpty(placeId)) {
            placeStr += "&" + typeName + "=" + placeId;
        }
        return placeStr;
    }

    // 百度地图：起终点坐标系不一致时统一转换，有uid时优先使用uid
    private static void openBaiduMap(Activity activity, NavigationMapType mapType, CTMapNavigationModel model) {
        // A return inside the try still runs the finally block, so a "params error" is logged with
        // a null URI.
        String errorStr = null, openUri = null;
        try {
            // 1. 参数检查
            boolean isFromUserMyLocation = model.isNavigateFromUserLocation();
            CTMapNavigationLatLng fromPoint = model.getFromLatLng();
            CTMapNavigationLatLng toPoint = model.getToLatLng();

            // The start point may be null only when navigating from the user's location. The end
            // point is always required.
            if (fromPoint == null && !isFromUserMyLocation || toPoint == null) {
                errorStr = "params error";
                return;
            }

            String fromAddressName = NavigationUtil.transAddressTitle(model.getFromAddressTitle(), true);
            String toAddressName = NavigationUtil.transAddressTitle(model.getToAddressTitle(), false);

            // 2. 选取坐标系及数据
            double finalFromLatitude = 0.0, finalFromLongitude = 0.0, finalToLatitude = 0.0, finalToLongitude = 0.0;
            String finalCoordTypeStr = null;

            // From the user's location, only the destination is used, in its own coordinate type.
            // The start coordinates stay 0.0 and are never appended.
            if (isFromUserMyLocation) {
                finalCoordTypeStr = NavigationUtil.convertBaiduCooType(toPoint.getCoordinateType());
                finalToLatitude = toPoint.getLatitude();
                finalToLongitude = toPoint.getLongitude();
            } else {
                String fromType = fromPoint.getCoordinateType();
                String toType = toPoint.getCoordinateType();
                // When both points share a coordinate type, or the start has no type, the raw
                // values are sent together with the destination's type as coord_type. For example,
                // two points of the same type pass through unchanged.
                if (fromType == null || fromType.equals(toType)) {
                    finalCoordTypeStr = NavigationUtil.convertBaiduCooType(toType);
                    finalFromLatitude = fromPoint.getLatitude();
                    finalFromLongitude = fromPoint.getLongitude();
                    finalToLatitude = toPoint.getLatitude();
                    finalToLongitude = toPoint.getLongitude();
                } else {
                    // When the types differ, both points are converted for this map type.
                    // finalCoordTypeStr stays null, so no coord_type is appended.
                    SimpleLatLng fromResultPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getFromLatLng(), mapType);
                    SimpleLatLng toResultPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getToLatLng(), mapType);
                    finalFromLatitude = fromResultPoint.getLatitude();
                    finalFromLongitude = fromResultPoint.getLongitude();
                    finalToLatitude = toResultPoint.getLatitude();
                    finalToLongitude = toResultPoint.getLongitude();
                }
            }

            // 3. 组装Uri
            StringBuilder stringBuilder = new StringBuilder("intent://map/direction?");
            // The mode parameter is always written first, right after "direction?", so the later
            // parameters start with "&".
            String modeStr = String.format("mode=%s", NavigationUtil.convertBaiduNavigationMode(model.getNavigateMode()));
            stringBuilder.append(modeStr);

            // A non-empty start uid is sent with the start name only, without coordinates.
            // Otherwise the start is sent as latlng plus a name.
            if (!isFromUserMyLocation) {
                if (!TextUtils.isEmpty(model.getFromBaiduUid())) {
                    stringBuilder.append("&origin_uid=").append(model.getFromBaiduUid());
                    stringBuilder.append("&origin=").append(fromAddressName);
                } else {
                    stringBuilder.append("&origin=latlng:").append(finalFromLatitude).append(",").append(finalFromLongitude);
                    stringBuilder.append("|name:").append(fromAddressName);
                }
            }
            // The destination always carries coordinates and a name. A destination uid, when
            // present, is added after them.
            stringBuilder.append("&destination=latlng:").append(finalToLatitude).append(",").append(finalToLongitude);
            stringBuilder.append("|name:").append(toAddressName);
            if (!TextUtils.isEmpty(model.getToBaiduUid())) {
                stringBuilder.append("&destination_uid=").append(model.getToBaiduUid());
            }
            // coord_type is added only in the two raw-coordinate cases above.
            if (!TextUtils.isEmpty(finalCoordTypeStr)) {
                stringBuilder.append("&coord_type=").append(finalCoordTypeStr);
            }
            // The "#Intent;...;end" suffix is the intent-URI form, which Intent.getIntent parses
            // into the scheme and package for the launch.
            stringBuilder.append(
                    "&src=ctrip|ctripWiress#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            // 4. 组装intent
            openUri = stringBuilder.toString();
            // Intent.getIntent can throw URISyntaxException. That is caught below and logged as
            // the error.
            Intent intent = Intent.getIntent(openUri);
            intent.addFlags(0);

            // 5. 跳转
            NavigationUtil.startThirdMapActivity(activity, intent, openUri, mapType, behaviorType);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            errorStr = throwable.toString();
        } finally {
            if (!TextUtils.isEmpty(errorStr)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openBaiduMap", mapType, errorStr, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorStr);
        }
    }

    private static void openGaodeMap(Activity activity, NavigationMapType mapType, CTMapNavigationModel model) {
        String errorStr = null, openUri = null;
        try {
            // 高德版本低于153时提示不支持；获取不到版本号时直接尝试调起
            double versionCode = NavigationUtil.getVersionCodeByPackageName(mapType.getPackageName());
            // A version above 0 but below 153 is rejected with a localized toast. For example,
            // version 150 is blocked. A value of 0 or less means the version could not be read,
            // and the app is still launched.
            if (versionCode > 0 && versionCode < 153.0) {
                errorStr = "version NotSupport";
                CTNavigationExternalApiProvider.showToast(
                        CTNavigationLanguageManager.getLanguageText(
                                CTNavigationLanguageData.getNotSupportToastData()));
                return;
            }

            // 1. 参数检查
            boolean isFromUserMyLocation = model.isNavigateFromUserLocation();
            // Both points are converted for this map type before the null check. The check
            // therefore looks at the converted results, not the raw model points.
            SimpleLatLng fromPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getFromLatLng(), mapType);
            SimpleLatLng toPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getToLatLng(), mapType);

            // Same rule as the other maps: the start may be missing only when navigating from the
            // user's location.
            if (fromPoint == null && !isFromUserMyLocation || toPoint == null) {
                errorStr = "params error";
                return;
            }

            String fromAddressName = NavigationUtil.transAddressTitle(model.getFromAddressTitle(), true);
            String toAddressName = NavigationUtil.transAddressTitle(model.getToAddressTitle(), false);

            // 2. 绑定基本参数
            StringBuffer url = new StringBuffer("androidamap://route?sourceApplication=ctrip");
            // The slat, slon and sname parameters are left out when starting from the user's
            // location.
            if (!isFromUserMyLocation) {
                url.append("&slat=" + fromPoint.getLatitude() + "&slon=" + fromPoint.getLongitude());
                url.append("&sname=" + fromAddressName);
            }
            url.append("&dlat=" + toPoint.getLatitude() + "&dlon=" + toPoint.getLongitude());
            url.append("&dname=" + toAddressName);
            // These two flags are fixed for every launch. Only t changes, following the navigate
            // mode.
            url.append("&dev=0&m=0");
            url.append("&t=" + NavigationUtil.convertGaodeNavigationMode(model.getNavigateMode()));
            openUri = url.toString();

            // 3. 绑定intent
            Intent gaoDeMapIntent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(openUri));
            // The DEFAULT category and the package set below restrict the VIEW intent to the
            // installed app for this map type.
            gaoDeMapIntent.addCategory("android.intent.category.DEFAULT");
            // The package name comes from the map type, the same name used for the version check
            // above.
            gaoDeMapIntent.setPackage(mapType.getPackageName());

            // 4. 跳转
            NavigationUtil.startThirdMapActivity(activity, gaoDeMapIntent, openUri, mapType, behaviorType);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            errorStr = throwable.toString();
        } finally {
            if (!TextUtils.isEmpty(errorStr)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openGaodeMap", mapType, errorStr, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorStr);
        }
    }

    private static void openTencentMap(Activity activity, NavigationMapType mapType, CTMapNavigationModel model) {
        String errorStr = null, openUri = null;
        try {
            // 1. 参数检查
            boolean isFromUserMyLocation = model.isNavigateFromUserLocation();
            SimpleLatLng fromPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getFromLatLng(), mapType);
            SimpleLatLng toPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getToLatLng(), mapType);

            if (fromPoint == null && !isFromUserMyLocation || toPoint == null) {
                errorStr = "params error";
                return;
            }

            String fromAddressName = NavigationUtil.transAddressTitle(model.getFromAddressTitle(), true);
            String toAddressName = NavigationUtil.transAddressTitle(model.getToAddressTitle(), false);
            // From the user's location, fromcoord is the literal "CurrentLocation". Otherwise it
            // is "lat,lng" of the converted start, for example "31.2,121.4".
            String fromCoord = isFromUserMyLocation ? "CurrentLocation" : (fromPoint.getLatitude() + "," + fromPoint.getLongitude());

            // 2. 组装Uri
            StringBuilder stringBuilder = new StringBuilder("qqmap://map/routeplan?");
            // type is the first parameter after "?", so the following ones are joined with "&".
            stringBuilder.append("type=").append(NavigationUtil.convertTencentNavigationMode(model.getNavigateMode()));
            stringBuilder.append("&from=").append(fromAddressName);
            stringBuilder.append("&to=").append(toAddressName);
            stringBuilder.append("&fromcoord=").append(fromCoord);
            stringBuilder.append("&tocoord=").append(toPoint.getLatitude()).append(",").append(toPoint.getLongitude());
            openUri = stringBuilder.toString();

            // 3. 拼装Intent
            Intent intent = new Intent();
            // Only the data URI is set on this Intent. The qqmap scheme decides which app can take
            // it.
            intent.setData(Uri.parse(openUri));

            // 4. 跳转
            NavigationUtil.startThirdMapActivity(activity, intent, openUri, mapType, behaviorType);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            errorStr = throwable.toString();
        } finally {
            if (!TextUtils.isEmpty(errorStr)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openTencentMap", mapType, errorStr, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorStr);
        }
    }

    private static void openBeijingMap(Activity activity, NavigationMapType mapType, CTMapNavigationModel model) {
        String errorStr = null, openUri = null;
        try {
            // 1. 参数检查
            boolean isFromUserMyLocation = model.isNavigateFromUserLocation();
            CTMapNavigationLatLng fromPoint = model.getFromLatLng();
            CTMapNavigationLatLng toPoint = model.getToLatLng();

            if (fromPoint == null && !isFromUserMyLocation || toPoint == null) {
                errorStr = "params error";
                return;
            }

            String fromAddressName = NavigationUtil.transAddressTitle(model.getFromAddressTitle(), true);
            String toAddressName = NavigationUtil.transAddressTitle(model.getToAddressTitle(), false);

            // 2. 组装Uri
            StringBuilder stringBuilder = new StringBuilder("bjmap://web.beijingmap.cn/plan?");
            // With a given start point, both ends are sent. From the user's location, only the end
            // point and query are sent.
            if (!isFromUserMyLocation) {
                String fromType = fromPoint.getCoordinateType();
                String toType = toPoint.getCoordinateType();
                double finalFromLatitude = 0.0;
                double finalFromLongitude = 0.0;
                double finalToLatitude = 0.0;
                double finalToLongitude = 0.0;
                SimpleLatLng fromResultPoint = null;
                SimpleLatLng toResultPoint = null;
                // The presence check above used the raw model points, but the values sent here are
                // the converted ones.
                fromResultPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getFromLatLng(), mapType);
                toResultPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getToLatLng(), mapType);

                finalFromLatitude = fromResultPoint.getLatitude();
                finalFromLongitude = fromResultPoint.getLongitude();
                finalToLatitude = toResultPoint.getLatitude();
                finalToLongitude = toResultPoint.getLongitude();

                stringBuilder.append("s_lat=").append(finalFromLatitude);
                stringBuilder.append("&s_lon=").append(finalFromLongitude);
                stringBuilder.append("&e_lat=").append(finalToLatitude);
                stringBuilder.append("&e_lon=").append(finalToLongitude);
                // The coordinate type is always given as bd09ll, whatever the coordinate types in
                // the model.
                stringBuilder.append("&coord_type=").append("bd09ll");
                stringBuilder.append("&start_address=").append(fromAddressName);
                stringBuilder.append("&query=").append(toAddressName);
            } else {
                SimpleLatLng toResultPoint = null;
                double finalToLatitude = 0.0;
                double finalToLongitude = 0.0;
                // Only the destination is converted on this path, so the start point may be null
                // here.
                toResultPoint = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(model.getToLatLng(), mapType);

                finalToLatitude = toResultPoint.getLatitude();
                finalToLongitude = toResultPoint.getLongitude();

                stringBuilder.append("e_lat=").append(finalToLatitude);
                stringBuilder.append("&e_lon=").append(finalToLongitude);
                stringBuilder.append("&coord_type=").append("bd09ll");
                stringBuilder.append("&query=").append(toAddressName);
            }

            // For example, a trip from the user's location gives a URI holding e_lat, e_lon,
            // coord_type and query, with no start parameters.
            openUri = stringBuilder.toString();

            // 3. 拼装Intent
            Intent intent = new Intent();
            intent.setData(Uri.parse(openUri));

            // 4. 跳转
            NavigationUtil.startThirdMapActivity(activity, intent, openUri, mapType, behaviorType);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            errorStr = throwable.toString();
        } finally {
            if (!TextUtils.isEmpty(errorStr)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openBeijingMap", mapType, errorStr, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorStr);
        }
    }

}
