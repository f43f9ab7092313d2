/*
 * Shows a chooser of map apps for one point of interest and opens the chosen app on a marker for
 * it. popMapPoiMarkerDialog logs the call, builds the option list, and posts the dialog to the
 * main thread. The click handler saves the choice, builds a scheme URI for that map type, and
 * launches it through NavigationUtil.startThirdMapActivity. Each open method logs the URI it
 * tried, and logs an error as well when building or launching threw. The listener gets the chosen
 * type's English name, or an empty name on cancel; for GOOGLE it is called only after the app is
 * opened. currentCallPlatform is shared static state: a caller sets it before a call, and that
 * call clears it.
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
import ctrip.android.map.navigation.model.CTMapPoiMarkerModel;
import ctrip.android.map.navigation.model.MapSelectedResultModel;
import ctrip.android.map.navigation.model.NavigationDialogDataModel;
import ctrip.android.map.navigation.type.CTMapNavigationBehaviorType;
import ctrip.android.map.navigation.type.NavigationMapType;
import ctrip.android.map.navigation.util.CTMapNavigationLogUtil;
import ctrip.android.map.navigation.widget.GoogleMapNavigationTipsDialog;
import ctrip.android.map.navigation.widget.NavigationMapDialogManager;
import ctrip.android.map.navigation.widget.NavigationMapItemModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTMapPoiMarkerManager {
    /**
     * Every log call in this class is tagged with this fixed type, and the option list is built
     * for it.
     */
    private static final CTMapNavigationBehaviorType behaviorType = CTMapNavigationBehaviorType.POIMARKER;
    /**
     * The next popMapPoiMarkerDialog reads this once to tag its call log, using NATIVE when it is
     * null, and then clears it, so a value set here applies to one call only.
     */
    public static CTMapNavigationCallPlatform currentCallPlatform;

    public static void popMapPoiMarkerDialog(final Activity activity, final CTMapPoiMarkerModel params, final OnMapNavigationSelectedListener listener) {
        // The try covers only the logging, including the JSON serialization of params, so an
        // exception there is swallowed and the dialog still opens.
        try {
            CTMapNavigationLogUtil.logCall(activity, behaviorType, "popMapPoiMarkerDialog", JSON.toJSONString(params), currentCallPlatform != null ? currentCallPlatform : CTMapNavigationCallPlatform.NATIVE);
        }catch (Exception e){

        }
        // This is cleared before the null checks, so a rejected call also uses up the platform
        // value.
        currentCallPlatform = null;

        // Neither this path nor the empty-list path below calls the listener; they only log, and
        // the empty-list path also shows a toast.
        if (activity == null || params == null) {
            CTMapNavigationLogUtil.logNavigateError(behaviorType, "popMapPoiMarkerDialog", null, "activity == null or params == null", null);
            return;
        }
        final NavigationDialogDataModel dataModel = NavigationMapListDataUtil.getShowMapDialogDataList(behaviorType, params);

        // A null or empty list leaves nothing to offer, so the user gets the no-map toast in the
        // current language instead of a dialog.
        if (dataModel.mapList == null || dataModel.mapList.isEmpty()) {
            CTMapNavigationLogUtil.logNavigateEmptyOption(behaviorType);
            CTNavigationExternalApiProvider.showToast(CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getNoMapToastData()));
            return;
        }
        // The list is built on the calling thread, and only the dialog is posted to the main
        // thread.
        NavigationUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                doPopMapPoiMarkerDialog(activity, params, dataModel, listener);
            }
        });
    }

    private static void doPopMapPoiMarkerDialog(final Activity activity, final CTMapPoiMarkerModel params, NavigationDialogDataModel dataModel, final OnMapNavigationSelectedListener listener) {
        // Exposure is logged with the same dataModel that the dialog then shows.
        CTMapNavigationLogUtil.logExposure(behaviorType,params,dataModel);
        NavigationMapDialogManager.showDialog(activity, dataModel, new NavigationMapDialogManager.OnItemClickListener() {
            @Override
            public void onItemClick(NavigationMapItemModel mapItemModel, List<NavigationMapItemModel> mapList) {
                // A null item, or an item with no mapType, takes the cancel branch.
                if (mapItemModel != null && mapItemModel.mapType != null) {
                    NavigationMapType mapType = mapItemModel.mapType;
                    // The selection is saved before the launch, so it is stored even if the app
                    // then fails to open.
                    NavigationMapListDataUtil.saveCurrentSelectedMap(mapList,mapType);
                    CTMapNavigationLogUtil.logMapBtnClick(behaviorType, mapItemModel, mapList);

                    // A map type outside these four opens nothing, but it still reaches the
                    // listener below.
                    if (mapType == NavigationMapType.GOOGLE) {
                        openGoogleMapPoi(activity, mapType, params, listener);
                    }else if (mapType == NavigationMapType.BAIDU) {
                        openBaiduMapPoi(activity, mapType, params);
                    }else if (mapType == NavigationMapType.GAODE) {
                        openGDMapPoi(activity, mapType, params);
                    }else if (mapType == NavigationMapType.TENCENT) {
                        openTencentMapPoi(activity, mapType, params);
                    }

                    // GOOGLE reports from openGoogleMapPoi instead, because it may first have to
                    // wait for a tips dialog.
                    if (mapType != NavigationMapType.GOOGLE) {
                        callbackMapSelected(listener, mapType);
                    }

                }else {
                    CTMapNavigationLogUtil.logCancelBtnClick(behaviorType);
                    callbackMapSelected(listener, null);
                }
            }
        });
    }

    private static void callbackMapSelected(final OnMapNavigationSelectedListener listener, NavigationMapType mapType) {
        if (listener != null) {
            // A null type becomes an empty name, so a cancel gives "" while GOOGLE gives its
            // getEnName value.
            MapSelectedResultModel mapSelectedResultModel = new MapSelectedResultModel(mapType != null ? mapType.getEnName() : "");
            listener.onMapSelected(mapSelectedResultModel);
        }
    }

    private static void openGoogleMapPoi(final Activity activity, final NavigationMapType mapType, final CTMapPoiMarkerModel params, final OnMapNavigationSelectedListener listener) {
        // In the international SDK the app opens at once; otherwise the user must confirm the tips
        // dialog first.
        if (CTNavigationExternalApiProvider.isInternationalSDK()) {
            openGoogleMapPoiExe(activity, mapType, params);

            callbackMapSelected(listener, mapType);
            return;
        }
        GoogleMapNavigationTipsDialog.showDialog(activity, new GoogleMapNavigationTipsDialog.DialogClickCallback() {
            @Override
            public void onPositiveBtnClick() {
                openGoogleMapPoiExe(activity, mapType, params);

                callbackMapSelected(listener, mapType);
            }

            // A negative click neither opens the app nor calls the listener.
            @Override
            public void onNegativeBtnClick() {

            }
        });
    }

    private static void openGoogleMapPoiExe(Activity activity, NavigationMapType mapType, CTMapPoiMarkerModel params) {
        String openUri = null;
        String errorMsg = null;
        try {
            // A non-empty place id selects the https search URL; otherwise a geo: URI is built
            // from the coordinates and the title.
            if (!TextUtils.isEmpty(params.getGooglePlaceId())) {
                openUri = getGooglePoiUriNew(params);
            }else {
                openUri = getGooglePoiUri(params);
            }

            Intent googleIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(openUri));
            googleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The explicit class name sends the intent to that one activity in the Google Maps
            // package, instead of letting the system pick a handler for the URI.
            googleIntent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");

            NavigationUtil.startThirdMapActivity(activity, googleIntent, openUri, mapType, behaviorType);
        } catch (Throwable e) {
            e.printStackTrace();
            errorMsg = e.toString();
        }finally {
            // errorMsg stays null on success, so only a failure logs an error. The URI log below
            // runs either way, and its openUri is null if building the URI threw.
            if (!TextUtils.isEmpty(errorMsg)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openGoogleMapPoi", mapType, errorMsg, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorMsg);
        }
    }

    private static void openBaiduMapPoi(Activity activity, NavigationMapType mapType, CTMapPoiMarkerModel params) {
        String openUri = null;
        String errorMsg = null;
        try {
            openUri = getBaiduMapPoiUri(params);
            Intent intent;
            // Only the URI data is set, with no action, unlike the GOOGLE and GAODE intents.
            intent = new Intent();
            intent.setData(Uri.parse(openUri));
            intent.addFlags(0);

            NavigationUtil.startThirdMapActivity(activity, intent, openUri, mapType, behaviorType);
        } catch (Throwable e) {
            e.printStackTrace();
            errorMsg = e.toString();
        }finally {
            if (!TextUtils.isEmpty(errorMsg)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openBaiduMapPoi", mapType, errorMsg, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorMsg);
        }
    }

    private static void openGDMapPoi(Activity activity, NavigationMapType mapType, CTMapPoiMarkerModel params) {
        String openUri = null;
        String errorMsg = null;
        try {
            openUri = getGDMapPoiUri(params);
            Intent intent;
            intent = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(openUri));
            intent.addCategory("android.intent.category.DEFAULT");
            // Limiting the intent to this map type's package keeps other apps that handle the same
            // scheme from receiving it.
            intent.setPackage(mapType.getPackageName());

            NavigationUtil.startThirdMapActivity(activity, intent, openUri, mapType, behaviorType);
        } catch (Throwable e) {
            // The error is logged in the finally block; unlike the other open methods, no stack
            // trace is printed here.
            errorMsg = e.toString();
        }finally {
            if (!TextUtils.isEmpty(errorMsg)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openGDMapPoi", mapType, errorMsg, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorMsg);
        }
    }

    private static void openTencentMapPoi(Activity activity, NavigationMapType mapType, CTMapPoiMarkerModel params) {
        String openUri = null;
        String errorMsg = null;
        try {
            openUri = getTencentPoiUri(params);
            Intent intent;
            intent = new Intent();
            intent.setData(Uri.parse(openUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            NavigationUtil.startThirdMapActivity(activity, intent, openUri, mapType, behaviorType);
        } catch (Throwable e) {
            e.printStackTrace();
            errorMsg = e.toString();
        }finally {
            if (!TextUtils.isEmpty(errorMsg)) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("openUri", openUri);
                CTMapNavigationLogUtil.logNavigateError(behaviorType, "openTencentMapPoi", mapType, errorMsg, ext);
            }
            CTMapNavigationLogUtil.logOpenMapUri(behaviorType, mapType, openUri, errorMsg);
        }
    }
    private static String getBaiduMapPoiUri(CTMapPoiMarkerModel params) throws Exception {


        // Unlike the other builders, this does not convert the coordinates; the model's coordinate
        // type is mapped by convertBaiduCooType and sent as coord_type.
        CTMapNavigationLatLng latLng = params.getLatLng();
        String title = NavigationUtil.URLEncodeWithMCDConfig(params.getAddressTitle());
        String subTitle = NavigationUtil.URLEncodeWithMCDConfig(params.getContent());

        // The title is checked after encoding, so a null or empty address title throws here, and
        // the caller logs the message.
        if (latLng == null || TextUtils.isEmpty(title)) {
            throw new Exception("latlng or addressTitle cannot be empty");
        }

        String coordType = NavigationUtil.convertBaiduCooType(params.getLatLng().getCoordinateType());
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("baidumap://map/marker?location=");
        uriBuilder.append(latLng.getLatitude()).append(",").append(latLng.getLongitude())
                .append("&coord_type=").append(coordType);

        if (!TextUtils.isEmpty(title)) {
            uriBuilder.append("&title=").append(title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            uriBuilder.append("&content=").append(subTitle);
        }

        uriBuilder.append("&traffic=on").append("&src=andr.baidu.openAPIdemo");
        return uriBuilder.toString();
    }

    private static String getGDMapPoiUri(CTMapPoiMarkerModel params) throws Exception {
        // The coordinates are converted for GAODE. Only a null result throws; a missing title
        // becomes an empty poiname instead of an error.
        SimpleLatLng gdLatlng = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(params.getLatLng(), NavigationMapType.GAODE);

        if (gdLatlng == null) {
            throw new Exception("latlng cannot be empty");
        }

        String name = NavigationUtil.URLEncodeWithMCDConfig(params.getAddressTitle());
        String latitude = String.valueOf(gdLatlng.getLatitude());
        String longitude = String.valueOf(gdLatlng.getLongitude());

        StringBuilder uriBuilder = new StringBuilder();
        // With latitude 31.2, longitude 121.5 and no title, the URI ends in
        // poiname=&lat=31.2&lon=121.5&dev=0.
        uriBuilder.append("androidamap://viewMap?sourceApplication=ctrip&poiname=")
                .append(name == null ? "" : name).append("&lat=").append(latitude)
                .append("&lon=").append(longitude).append("&dev=0");

        return uriBuilder.toString();
    }

    private static String getTencentPoiUri(CTMapPoiMarkerModel params) throws Exception {
        SimpleLatLng tencentLatlng = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(params.getLatLng(), NavigationMapType.TENCENT);
        String name = NavigationUtil.URLEncodeWithMCDConfig(params.getAddressTitle());


        // Both the converted coordinates and the encoded title are required here, unlike the GAODE
        // builder.
        if (tencentLatlng == null || TextUtils.isEmpty(name)) {
            throw new Exception("latlng or title cannot be empty");
        }

        String addrs = NavigationUtil.URLEncodeWithMCDConfig(params.getContent());
        String latitude = String.valueOf(tencentLatlng.getLatitude());
        String longitude = String.valueOf(tencentLatlng.getLongitude());

        StringBuilder uriBuilder = new StringBuilder();
        // All fields go inside one marker parameter, separated by semicolons, for example
        // marker=coord:31.2,121.5;title:Name;addr:Street.
        uriBuilder.append("qqmap://map/marker?marker=")
                .append("coord:").append(latitude)
                .append(",").append(longitude);

        if (!TextUtils.isEmpty(name)) {
            uriBuilder.append(";title:").append(name);
        }

        if (!TextUtils.isEmpty(addrs)) {
            uriBuilder.append(";addr:").append(addrs);
        }

        return uriBuilder.toString();
    }

    private static String getGooglePoiUri(CTMapPoiMarkerModel params) throws Exception {
        SimpleLatLng googleLatlng = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(params.getLatLng(), NavigationMapType.GOOGLE);
        String titleEn = NavigationUtil.URLEncodeWithMCDConfig(params.getAddressTitle());
        // The Google-specific title is encoded with plain URLEncode, not with the configured
        // variant, and it is used in place of the address title whenever it is non-empty.
        String googleTitle = NavigationUtil.URLEncode(params.getGoogleAddressTitle());
        if (googleLatlng == null) {
            throw new Exception("latlng cannot be empty");
        }

        double latitude = googleLatlng.getLatitude();
        double longitude = googleLatlng.getLongitude();
        String title = !TextUtils.isEmpty(googleTitle) ? googleTitle:titleEn;

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("geo:");
        // With a title, the coordinates move into the q parameter with the label in parentheses,
        // as in geo:0,0?q=31.2,121.5(Name); without a title the result is geo:31.2,121.5.
        if (!TextUtils.isEmpty(title)) {
            uriBuilder.append("0,0?q=");
            uriBuilder.append(latitude).append(",").append(longitude);
            uriBuilder.append("(").append(title).append(")");
        }else {
            uriBuilder.append(latitude).append(",").append(longitude);
        }

        return uriBuilder.toString();
    }

    /**
     * Unlike the geo: builder, this does not throw when coordinates are missing but a Google title
     * exists. The query comes from getGooglePoiStr, and the title argument is not used there.
     */
    private static String getGooglePoiUriNew(CTMapPoiMarkerModel params) {
        // googleLatlng may be null here; getGooglePoiStr then falls back on the Google title
        // alone.
        SimpleLatLng googleLatlng = GeoConvertCoreFroNavigation.convertLatLngAdapterMapType(params.getLatLng(), NavigationMapType.GOOGLE);
        String title = NavigationUtil.URLEncodeWithMCDConfig(params.getAddressTitle());
        String googleAddressTitle = NavigationUtil.URLEncode(params.getGoogleAddressTitle());
        String placeId = params.getGooglePlaceId();

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("https://www.google.com/maps/search/?api=1");
        String poiStr = getGooglePoiStr(googleLatlng, title, googleAddressTitle, placeId);
        // A null result means there was neither a Google title nor coordinates.
        // openGoogleMapPoiExe catches this exception and logs it like any other launch failure.
        if (poiStr == null) {
            throw new IllegalStateException("latlng and googleAddressTitle cannot both be empty");
        }
        uriBuilder.append(poiStr);

        return uriBuilder.toString();
    }

    /**
     * The Google title, or failing that "lat,lng", becomes the query, and the place id is appended
     * only when there is a query and the id is non-empty. For example, no title, coordinates
     * 31.2,121.5 and id X give &query=31.2,121.5&query_place_id=X, while no title and no
     * coordinates give null whatever the id.
     */
    private static String getGooglePoiStr(SimpleLatLng googleLatlng, String title, String googleAddressTitle, String placeId) {
        String googleTitle = TextUtils.isEmpty(googleAddressTitle)? null:googleAddressTitle;
        if (TextUtils.isEmpty(googleTitle) && googleLatlng != null) {
            googleTitle = googleLatlng.getLatitude() + "," + googleLatlng.getLongitude();
        }
        googleTitle = !TextUtils.isEmpty(googleTitle)? "&query=" + googleTitle:null;
        return (TextUtils.isEmpty(googleTitle) || TextUtils.isEmpty(placeId)) ? googleTitle : googleTitle + "&query_place_id=" + placeId;
    }

}
