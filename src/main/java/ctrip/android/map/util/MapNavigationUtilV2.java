/*
 * Builds a chooser of installed map apps for navigating to a destination, then launches the chosen
 * app with an app-specific URI. popMapNavigationDialog is the entry point. initialMapList fills
 * mMapList with the last-chosen app first. checkNavigationModel validates the model and stores it
 * in mMapNavigationModel. getStrings turns the list into dialog labels, and the item handler picks
 * an open method by tag. The one shared instance keeps mContext, mMapList and mMapNavigationModel
 * between calls, so getInstance must supply a usable Context before a popup, and a later popup
 * replaces the state that earlier dialog handlers read.
 */
package ctrip.android.map.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.android.map.model.CtripLatLng;
import ctrip.android.map.model.MapModel;
import ctrip.android.map.model.MapNavigationModel;
import ctrip.android.map.model.MapType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户使用地图APP进行导航的跳转类
 */

public class MapNavigationUtilV2 {
    public static int NormalNav = 1;
    public static int OverseaNav = 2;

    /**
     * These tags are stored in each MapModel, persisted under MAP_TAG, and matched by the switch
     * statements. Renaming one means a previously saved choice no longer matches any app.
     */
    private static final String BAIDU_MAP_TAG = "baidu";
    private static final String GOOGLE_MAP_TAG = "google";
    private static final String AUTONAVI_MAP_TAG = "autonavi";
    private static final String TENCENT_MAP_TAG = "tencent";

    /**
     * Display labels; getStrings copies them into the dialog items in list order.
     */
    private static final String BAIDU_MAP_NAME = "百度地图";
    private static final String GOOGLE_MAP_NAME = "Google Maps";
    private static final String AUTONAVI_MAP_NAME = "高德地图";
    private static final String TENCENT_MAP_NAME = "腾讯地图";

    /**
     * Each open method maps these values differently. Gaode turns transit into 1, walking into 4
     * and anything else into 2. Google turns them into r, w or d. Baidu passes the value through,
     * with an empty value becoming driving.
     */
    private static final String NAVIGATE_MODE_DRIV = "driving"; //驾车导航
    private static final String NAVIGATE_MODE_WALK = "walking"; //步行
    private static final String NAVIGATE_MODE_TRANS = "transit"; //公交

    /**
     * Both Gaode open methods compare the installed app's versionCode against this value and stop
     * with a toast when it is lower.
     */
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_CODE = 153.0;
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_NO = 413.0;

    /**
     * SharedPreferences key holding the tag of the app the user last picked; addLastMapToTop reads
     * it and saveSelectMap writes it.
     */
    private static final String MAP_TAG = "map_type_tag"; //用户上次选中的导航的地图
    private static final String MAP_CACHE_NAME = "MapNavigationUtil";
    /**
     * Created when the class is initialized, from FoundationContextHolder's context, so that
     * holder must already have a context before this class is first touched. The editor on the
     * next line is one shared instance, used only by saveSelectMap.
     */
    private static final SharedPreferences mapCacheSettings = FoundationContextHolder.getContext().getSharedPreferences(MAP_CACHE_NAME, Activity.MODE_PRIVATE);
    private static final SharedPreferences.Editor mapCacheSettingsEditor = mapCacheSettings.edit();

    /**
     * Sent as "appid" in every click, cancel and awake trace map built here.
     */
    private static final String APP_ID = "99999999";

    /**
     * Its order is the dialog order: the index the dialog reports is used directly as an index
     * into this list. initialMapList replaces it on each popup.
     */
    private ArrayList<MapModel> mMapList = new ArrayList<>();

    /**
     * Values passed to OnMapSelectedCallback once an app has been launched.
     */
    private final String NAV_GOOGLE_MAP_NAME = "GoogleMap";
    private final String NAV_GAODE_MAP_NAME = "AMap";
    private final String NAV_BAIDU_MAP_NAME = "BaiduMap";
    private final String NAV_TENCENT_MAP_NAME = "TencentMap";

    /**
     * Static and overwritten by each getInstance call, so toasts, package checks and startActivity
     * all use the most recently supplied context.
     */
    private static Context mContext;
    private Bundle mCoordsData;
    /**
     * Written only by checkNavigationModel, as null or as the validated model; the dialog handlers
     * read it when an item is clicked.
     */
    private MapNavigationModel mMapNavigationModel;

    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static MapNavigationUtilV2 instance = new MapNavigationUtilV2();

    /**
     * Each call replaces the shared context before returning the singleton.
     */
    public static MapNavigationUtilV2 getInstance(Context context) {
        mContext = context;
        return instance;
    }

    private MapNavigationUtilV2() {
    }

    @Deprecated
    private void openBaiduMap(
                      String longitudeS,
                      String latitudeS,
                      String addressS,
                      String longitudeD,
                      String latitudeD,
                      String addressD,
                      String navigateType) {

        Intent baiduIntent = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("intent://map/direction?origin=latlng:");
            stringBuffer.append(latitudeS + "," + longitudeS);
            if (!TextUtils.isEmpty(addressS)) {
                stringBuffer.append("|name:" + Uri.encode(addressS));
            } else {
                stringBuffer.append("|name:起点");
            }
            stringBuffer.append("&destination=");
            stringBuffer.append("latlng:");
            stringBuffer.append(latitudeD + "," + longitudeD);
            if (!TextUtils.isEmpty(addressD)) {
                stringBuffer.append("|name:" + Uri.encode(addressD));
            } else {
                stringBuffer.append("|name:终点");
            }
            stringBuffer.append(String.format("&mode=%s", TextUtils.isEmpty(navigateType) ? NAVIGATE_MODE_DRIV : navigateType));
            // This older variant always declares gcj02, whatever system the coordinates are in.
            stringBuffer.append("&coord_type=gcj02");
            stringBuffer.append("&src=ctrip|ctripWiress#Intent;");
            stringBuffer.append("scheme=bdapp;" + "package=com.baidu.BaiduMap;" + "end");
            LogUtil.d("baidu intentUri" + stringBuffer.toString());
            baiduIntent = Intent.getIntent(stringBuffer.toString());
            baiduIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
        mContext.startActivity(baiduIntent);
    }

    /***
     * 导航起点为用户当前位置时，只设置终点。
     */
    private void openBaiduMap(
                      String longitudeS,
                      String latitudeS,
                      String addressS,
                      String longitudeD,
                      String latitudeD,
                      String addressD,
                      String mapSystem,
                      String navigationType) {

        Intent baiduIntent = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("intent://map/direction?");
            // An empty start name is replaced by the default label before it is used below.
            if (TextUtils.isEmpty(addressS)){
                addressS = "起点";
            }
            // When navigating from the user's location, the origin is left out, so the URI begins
            // with destination=.
            if (mMapNavigationModel != null && mMapNavigationModel.isNavigateFromUserLocation()) {
                stringBuffer.append("destination=");
            } else {
                stringBuffer.append("origin=latlng:");
                stringBuffer.append(latitudeS + "," + longitudeS);
                stringBuffer.append("|name:" + Uri.encode(addressS));
                stringBuffer.append("&destination=");
            }
            // The destination latlng is added only when both parts are non-empty. Otherwise the
            // destination carries only a name, for example destination=|name:B.
            if (!StringUtil.emptyOrNull(latitudeD) && !StringUtil.emptyOrNull(longitudeD)){
                stringBuffer.append("latlng:");
                stringBuffer.append(latitudeD + "," + longitudeD);
            }
            if (!TextUtils.isEmpty(addressD)) {
                stringBuffer.append("|name:" + Uri.encode(addressD));
            } else {
                stringBuffer.append("|name:终点");
            }
            stringBuffer.append(String.format("&mode=%s", TextUtils.isEmpty(navigationType) ? NAVIGATE_MODE_DRIV : navigationType));
            // mapSystem comes from openBaiduMapProxy as gcj02, bd09ll or wgs84. An empty value
            // falls back to gcj02.
            if (!StringUtil.emptyOrNull(mapSystem)){
                stringBuffer.append("&coord_type="+mapSystem);
            }else {
                stringBuffer.append("&coord_type=gcj02");
            }
            stringBuffer.append("&src=ctrip|ctripWiress#Intent;");
            stringBuffer.append("scheme=bdapp;" + "package=com.baidu.BaiduMap;" + "end");
            String openUri = stringBuffer.toString();
            LogUtil.d("baidu intentUri" + openUri);
            // The URI is logged before it is parsed, so a URI that fails to parse is still
            // recorded.
            logOpenMapUri("baidu",openUri);
            baiduIntent = Intent.getIntent(openUri);
            baiduIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
        mContext.startActivity(baiduIntent);
    }

    /***
     *
     * @param longitudeS 起点经度
     * @param latitudeS  起点纬度
     * @param addressS   起点名称
     * @param longitudeD 终点经度
     * @param latitudeD  终点纬度
     * @param addressD   终点名称
     * @param geoType    经纬度类型
     * @param navigateType 导航类型
     *
     */
    private void openBaiduMapProxy(
            String longitudeS,
            String latitudeS,
            String addressS,
            String longitudeD,
            String latitudeD,
            String addressD,
            CtripLatLng.CTLatLngType geoType,
            String navigateType){

        try{
            String baiduMapSystem;
            // Maps COMMON to gcj02 and BAIDU to bd09ll. Every other value, including a null type
            // left by checkNavigationModel for an unknown system, becomes wgs84.
            // parseStrFromLatlngType uses the same mapping.
            if(geoType == CtripLatLng.CTLatLngType.COMMON){
                baiduMapSystem = "gcj02";
            }else if(geoType == CtripLatLng.CTLatLngType.BAIDU){
                baiduMapSystem = "bd09ll";
            }else {
                baiduMapSystem = "wgs84";
            }
            openBaiduMap(longitudeS, latitudeS, addressS, longitudeD, latitudeD, addressD, baiduMapSystem, navigateType);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens Google Maps directions after converting both points into the system MapType.GOOGLE
     * asks GeoUtils for. When isFromUserLocation is true, only the destination is sent.
     */
    private void openGoogleMap(
            boolean isFromUserLocation,
            String longitudeS,
            String latitudeS,
            String addressS,
            String longitudeD,
            String latitudeD,
            String addressD,
            String geoSystem,
            String navigateType){
        // Both destination strings are required. Without them, the user sees a toast and no URI is
        // built.
        if (TextUtils.isEmpty(latitudeD) || TextUtils.isEmpty(longitudeD)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }

        // geoSystem tells parseLatlngFromStr which system the strings are in. An empty start gives
        // a null sPoint, which is acceptable only when navigating from the user's location.
        CtripMapLatLng sPoint = parseLatlngFromStr(latitudeS, longitudeS, geoSystem);
        CtripMapLatLng dPoint = parseLatlngFromStr(latitudeD, longitudeD, geoSystem);
        if(dPoint == null){
            return;
        }
        CtripMapLatLng googlSPoint = GeoUtils.convertGeoTypeV2(sPoint, MapType.GOOGLE);
        CtripMapLatLng googleDPoint = GeoUtils.convertGeoTypeV2(dPoint, MapType.GOOGLE);

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("http://maps.google.com/maps?");
        String destinationPoint = "daddr=" +
                googleDPoint.getLatitude()
                +","+googleDPoint.getLongitude();

        if(isFromUserLocation){
            stringBuffer.append(destinationPoint);
        }else{
            if(googlSPoint == null){
                return;
            }
            stringBuffer.append("saddr=" +
                            googlSPoint.getLatitude()
                            +","+googlSPoint.getLongitude());

            stringBuffer.append("&"+destinationPoint);
        }
        stringBuffer.append(String.format("&dirflg=%s", convertGoogleNavigationMode(navigateType)));
        String openUri = stringBuffer.toString();
        logOpenMapUri("google",openUri);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUri));
        intent.addFlags(0);
        // The explicit class name targets the Google Maps activity. If it cannot be started, the
        // exception is caught below and a toast is shown.
        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        }catch (Exception e){
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    /**
     * @deprecated
     *
     {@link MapNavigationUtilV2#openGoogleMap(boolean, String, String, String, String, String, String, String, String)}
     *
     */
    @Deprecated
    private void openGoogleMap(
            String longitudeS,
            String latitudeS,
            String addressS,
            String longitudeD,
            String latitudeD,
            String addressD,
            String navigateType) {

        if (TextUtils.isEmpty(latitudeD) || TextUtils.isEmpty(longitudeD)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }

        // This variant sends the raw coordinates with no conversion, and adds directionsmode only
        // when a mode is given.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("http://maps.google.com/maps?");
        stringBuffer.append("saddr=" + latitudeS + "," + longitudeS);
        stringBuffer.append("&daddr=" + latitudeD + "," + longitudeD);
        if (!TextUtils.isEmpty(navigateType)) {
            stringBuffer.append(String.format("&directionsmode=%s", navigateType));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        intent.addFlags(0);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }

    }

    /**
     * @deprecated 使用 {@link MapNavigationUtilV2#openAutoNaviMap(String, String, String, String, String, String, String, String)}
     */
    @Deprecated
    private void openAutoNaviMap(
            String longitudeS,
            String latitudeS,
            String addressS,
            String longitudeD,
            String latitudeD,
            String addressD,
            String navigateType) {

        try {
            if (TextUtils.isEmpty(latitudeD) || TextUtils.isEmpty(longitudeD)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }
            LogUtil.d("toLatitude:" + latitudeD + "toLongitude:" + longitudeD);
            // getVersionCode returns 0 when the app is absent, so a missing app also fails the
            // minimum check below.
            double versionNo = getVersionCode(mContext, "com.autonavi.minimap");
            LogUtil.d("versionNo:" + versionNo);

            if(versionNo<AUTO_NAVI_SUPPORT_MIN_VERSION_CODE){
                CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
                return;
            }

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("androidamap://route");
            stringBuffer.append("?sourceApplication=ctrip");
            // The start coordinates are added only when no model is set or the model does not
            // navigate from the user's location.
            if (mMapNavigationModel == null || !mMapNavigationModel.isNavigateFromUserLocation()) {
                stringBuffer.append("&slat=" + latitudeS + "&slon=" + longitudeS);
            }
            stringBuffer.append("&sname=" + (TextUtils.isEmpty(addressS) ? "起点" : Uri.encode(addressS)));
            stringBuffer.append("&dlat=" + latitudeD + "&dlon=" + longitudeD);
            stringBuffer.append("&dname=" + (TextUtils.isEmpty(addressD) ? "终点" : Uri.encode(addressD)));
            stringBuffer.append("&dev=0&m=0");
            // Mode codes are matched case-insensitively. For example, "Walking" gives 4, "transit"
            // gives 1, and empty or driving gives 2.
            int modeInt = 2;
            if (!TextUtils.isEmpty(navigateType)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(navigateType)) {
                    modeInt = 1;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(navigateType)) {
                    modeInt = 4;
                }
            }
            stringBuffer.append("&t=" + modeInt);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    /**
     * Opens Gaode route planning after converting both points into the system MapType.GAODE asks
     * GeoUtils for. It uses the version check and t= mode codes of the older variant.
     */
    private void openAutoNaviMap(
            String longitudeS,
            String latitudeS,
            String addressS,
            String longitudeD,
            String latitudeD,
            String addressD,
            String geoSystem,
            String navigateType){

        try {
            if (TextUtils.isEmpty(latitudeD) || TextUtils.isEmpty(longitudeD)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            CtripMapLatLng sPoint = parseLatlngFromStr(latitudeS, longitudeS, geoSystem);
            CtripMapLatLng dPoint = parseLatlngFromStr(latitudeD, longitudeD, geoSystem);
            // Returns without a toast when the destination does not parse into a point, or when
            // the start is missing while the model does not navigate from the user's location.
            // This line reads mMapNavigationModel, which the dialog has already set.
            if((sPoint == null && !mMapNavigationModel.isNavigateFromUserLocation()) || dPoint == null){
                return;
            }
            CtripMapLatLng autonaviSPoint = GeoUtils.convertGeoTypeV2(sPoint, MapType.GAODE);
            CtripMapLatLng autonaviDPoint = GeoUtils.convertGeoTypeV2(dPoint, MapType.GAODE);


            LogUtil.d("toLatitude:" + latitudeD + "toLongitude:" + longitudeD);
            double versionNo = getVersionCode(mContext, "com.autonavi.minimap");
            LogUtil.d("versionNo:" + versionNo);
            // The version check runs after the conversions, so a too-old or missing app is
            // reported only once the coordinates are valid.
            if (versionNo< AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
                return;
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("androidamap://route");
            stringBuffer.append("?sourceApplication=ctrip");
            // The start coordinates are skipped when navigating from the user's location, which
            // also avoids reading autonaviSPoint when no start was given.
            if (mMapNavigationModel == null || !mMapNavigationModel.isNavigateFromUserLocation()) {
                stringBuffer.append("&slat=" +
                        autonaviSPoint.getLatitude() + "&slon=" +
                        autonaviSPoint.getLongitude());
            }
            stringBuffer.append("&sname=" + (TextUtils.isEmpty(addressS) ?
                    "起点" : Uri.encode(addressS)));
            stringBuffer.append("&dlat=" + autonaviDPoint.getLatitude() + "&dlon=" + autonaviDPoint.getLongitude());
            stringBuffer.append("&dname=" + (TextUtils.isEmpty(addressD) ? "终点" : Uri.encode(addressD)));
            stringBuffer.append("&dev=0&m=0");
            int modeInt = 2;
            if (!TextUtils.isEmpty(navigateType)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(navigateType)) {
                    modeInt = 1;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(navigateType)) {
                    modeInt = 4;
                }
            }
            stringBuffer.append("&t=" + modeInt);
            String openUri = stringBuffer.toString();
            logOpenMapUri("autonavi",openUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUri));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // setPackage limits resolution to the Gaode app. When nothing can handle the intent,
            // startActivity throws, and the catch shows the not-supported toast.
            intent.setPackage("com.autonavi.minimap");
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    /**
     * Returns null if either string is empty. On an unparsable number, setLatLng is skipped, so
     * the point keeps whatever the no-arg constructor set. System names match case-insensitively:
     * BD09 or bd09ll, WGS84, GCJ02, and anything else, including an empty string, becomes UNKNOWN.
     */
    private CtripMapLatLng parseLatlngFromStr(String latitudeS, String longitudeS,String geoSystem) {
        if (TextUtils.isEmpty(latitudeS) || TextUtils.isEmpty(longitudeS)){
            return null;
        }
        CtripMapLatLng ctripLatLng = new CtripMapLatLng();
        try {
            ctripLatLng.setLatLng(Double.parseDouble(latitudeS),Double.parseDouble(longitudeS));
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
        if("BD09".equalsIgnoreCase(geoSystem) ||
                "bd09ll".equalsIgnoreCase(geoSystem)){
            ctripLatLng.setCoordinateType(GeoType.BD09);
        } else if ("WGS84".equalsIgnoreCase(geoSystem)){
            ctripLatLng.setCoordinateType(GeoType.WGS84);
        } else if("GCJ02".equalsIgnoreCase(geoSystem)){
            ctripLatLng.setCoordinateType(GeoType.GCJ02);
        } else {
            ctripLatLng.setCoordinateType(GeoType.UNKNOWN);
        }
        return ctripLatLng;
    }

    /**
     * Rebuilds mMapList from scratch. The last-chosen app comes first, followed by installed apps
     * in the order Tencent, Gaode, Baidu, Google.
     */
    private void initialMapList(MapNavigationModel model) {
        mMapList = new ArrayList<>();
        String lastSelectedMap = "";
        boolean overseaOrTw = false;

        // When either valid endpoint lies overseas or in Taiwan, Tencent and Gaode are left out
        // entirely; Baidu and Google stay.
        if(!isShowGDNavigate(model)){
            overseaOrTw = true;
        }

        /**
         * 将上一次选择的导航软件放置在列表的首位。
         */
        lastSelectedMap = addLastMapToTop(overseaOrTw);

        // Each app below is skipped when its tag equals the stored tag, so the app already placed
        // first is not listed twice. Example: stored baidu, all apps installed, domestic trip
        // gives Baidu, Tencent, Gaode, Google. The same on an overseas trip gives Baidu, Google.
        if (lastSelectedMap != null){
            if(!overseaOrTw && DeviceUtil.isAppInstalled(mContext, "com.tencent.map")) {
                if (!lastSelectedMap.equals(TENCENT_MAP_TAG)) {
                    MapModel mapModel = new MapModel();
                    mapModel.setName(TENCENT_MAP_NAME);
                    mapModel.setTag(TENCENT_MAP_TAG);
                    this.mMapList.add(mapModel);
                }
            }

            if(!overseaOrTw && DeviceUtil.isAppInstalled(mContext, "com.autonavi.minimap")) {
                if (!lastSelectedMap.equals(AUTONAVI_MAP_TAG)) {
                    MapModel mapModel = new MapModel();
                    mapModel.setName(AUTONAVI_MAP_NAME);
                    mapModel.setTag(AUTONAVI_MAP_TAG);
                    this.mMapList.add(mapModel);
                }
            }
            if(DeviceUtil.isAppInstalled(mContext, "com.baidu.BaiduMap")) {
                if (!lastSelectedMap.equals(BAIDU_MAP_TAG)) {
                    MapModel mapModel = new MapModel();
                    mapModel.setName(BAIDU_MAP_NAME);
                    mapModel.setTag(BAIDU_MAP_TAG);
                    this.mMapList.add(mapModel);
                }
            }
            if(DeviceUtil.isAppInstalled(mContext, "com.google.android.apps.maps")){
                if (!lastSelectedMap.equals(GOOGLE_MAP_TAG)) {
                    MapModel mapModel = new MapModel();
                    mapModel.setName(GOOGLE_MAP_NAME);
                    mapModel.setTag(GOOGLE_MAP_TAG);
                    this.mMapList.add(mapModel);
                }
            }
        }
    }

    /**
     * Adds the stored app first, but only if it is installed and allowed in this region. It
     * returns the stored tag, or "" when nothing was saved, even if no entry was added.
     * initialMapList uses that tag only to avoid listing the same app twice.
     */
    private String addLastMapToTop(boolean overseaOrTw) {
        String lastSelectedMap =  mapCacheSettings.getString(MAP_TAG,"");

        if(!StringUtil.emptyOrNull(lastSelectedMap)){
            if(lastSelectedMap.equals(TENCENT_MAP_TAG) &&
                    !overseaOrTw &&
                    DeviceUtil.isAppInstalled(mContext, "com.tencent.map")){
                MapModel lastSelectedMode = new MapModel();
                lastSelectedMode.setName(TENCENT_MAP_NAME);
                lastSelectedMode.setTag(TENCENT_MAP_TAG);
                this.mMapList.add(lastSelectedMode);
            }
            if(lastSelectedMap.equals(BAIDU_MAP_TAG)){
                if(DeviceUtil.isAppInstalled(mContext, "com.baidu.BaiduMap")){
                    MapModel lastSelectedMode = new MapModel();
                    lastSelectedMode.setName(BAIDU_MAP_NAME);
                    lastSelectedMode.setTag(BAIDU_MAP_TAG);
                    this.mMapList.add(lastSelectedMode);
                }
            }else if(lastSelectedMap.equals(AUTONAVI_MAP_TAG)){
                if(!overseaOrTw && DeviceUtil.isAppInstalled(mContext, "com.autonavi.minimap")){
                    MapModel lastSelectedMode = new MapModel();
                    lastSelectedMode.setName(AUTONAVI_MAP_NAME);
                    lastSelectedMode.setTag(AUTONAVI_MAP_TAG);
                    this.mMapList.add(lastSelectedMode);
                }
            }else if(lastSelectedMap.equals(GOOGLE_MAP_TAG)){
                if(DeviceUtil.isAppInstalled(mContext, "com.google.android.apps.maps")){
                    MapModel lastSelectedMode = new MapModel();
                    lastSelectedMode.setName(GOOGLE_MAP_NAME);
                    lastSelectedMode.setTag(GOOGLE_MAP_TAG);
                    this.mMapList.add(lastSelectedMode);
                }
            }
        }

        return lastSelectedMap;
    }


    /**
     * Entry point. It logs the raw model, builds the app list, validates the model, and shows the
     * chooser. It returns early with no dialog when checkNavigationModel rejects the model or
     * getStrings yields nothing.
     */
    public void popMapNavigationDialog(MapNavigationModel model, OnMapSelectedCallback onMapSelectedCallback){
        // Logging runs before validation, so rejected requests are traced as well.
        logNavigateLocation(model);

        // The list is built from the model as passed in, before checkNavigationModel changes its
        // start coordinate and type.
        initialMapList(model);
        checkNavigationModel(model);
        if (mMapNavigationModel == null) {
            return;
        }

        // Null here means either no map app is installed, in which case a toast was shown, or the
        // Activity is finishing.
        final String[] items = getStrings();
        if (items == null){
            return;
        }
        CtripAlertDialog.showAlert(mContext, null, items, null, new CtripAlertDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int message) {
                LogUtil.d("onItemSelected message");
                // An index inside the list selects an app. Any other index is treated as a cancel
                // by the else branch. The index is resolved against mMapList at click time.
                if (message < mMapList.size()) {
                    Map<String, String> maps = new HashMap<>();
                    maps.put("system", "android");
                    maps.put("appid", APP_ID);
                    MapModel mapModel = mMapList.get(message);
                    switch (mapModel.getTag()) {
                        case BAIDU_MAP_TAG:
                            maps.put("maptype", "Baidu");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", maps);
                            // The start is null after checkNavigationModel when navigating from
                            // the user's location, so "" is passed. The destination is known to be
                            // non-null. The CTLatLngType is passed as is, and the proxy turns it
                            // into a Baidu coord_type.
                            openBaiduMapProxy("" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLongitude() : ""),
                                    mMapNavigationModel.getFromCoordinate() != null ? "" + mMapNavigationModel.getFromCoordinate().getLatitude() : "",
                                    mMapNavigationModel.getFromWhere(),
                                    "" + mMapNavigationModel.getToCoordinate().getLongitude(), "" + mMapNavigationModel.getToCoordinate().getLatitude(),
                                    mMapNavigationModel.getToWhere(),
                                    mMapNavigationModel.getCoordinateType(),
                                    mMapNavigationModel.getNavigationType());
                            saveSelectMap(mapModel.getTag());
                            if (onMapSelectedCallback != null) {
                                onMapSelectedCallback.selectedMapCallback(NAV_BAIDU_MAP_NAME);
                            }
                            break;
                        case AUTONAVI_MAP_TAG:
                            maps.put("maptype", "Gaode");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", maps);
                            // Gaode receives the type as a system string. A null type gives "",
                            // which parseLatlngFromStr treats as UNKNOWN.
                            openAutoNaviMap("" + (mMapNavigationModel.getFromCoordinate() != null ? mMapNavigationModel.getFromCoordinate().getLongitude() : ""),
                                    mMapNavigationModel.getFromCoordinate() != null ? "" + mMapNavigationModel.getFromCoordinate().getLatitude() : "",
                                    mMapNavigationModel.getFromWhere(),
                                    "" + mMapNavigationModel.getToCoordinate().getLongitude(), "" + mMapNavigationModel.getToCoordinate().getLatitude(),
                                    mMapNavigationModel.getToWhere(),
                                    mMapNavigationModel.getCoordinateType() != null ? parseStrFromLatlngType(mMapNavigationModel.getCoordinateType()) : "",
                                    mMapNavigationModel.getNavigationType());
                            saveSelectMap(mapModel.getTag());
                            if (onMapSelectedCallback != null) {
                                onMapSelectedCallback.selectedMapCallback(NAV_GAODE_MAP_NAME);
                            }
                            break;
                        case TENCENT_MAP_TAG: {
                            maps.put("maptype", "Tencent");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", maps);
                            // 缺失的坐标按0处理，起点为0时由腾讯地图使用当前位置
                            CtripMapLatLng fromCoordinate = mMapNavigationModel.getFromCoordinate();
                            CtripMapLatLng toCoordinate = mMapNavigationModel.getToCoordinate();
                            double fromLongitude = 0.0;
                            double fromLatitude = 0.0;
                            double toLongitude = 0.0;
                            double toLatitude = 0.0;
                            if (fromCoordinate != null) {
                                fromLongitude = fromCoordinate.getLongitude();
                                fromLatitude = fromCoordinate.getLatitude();
                            }
                            if (toCoordinate != null) {
                                toLongitude = toCoordinate.getLongitude();
                                toLatitude = toCoordinate.getLatitude();
                            }
                            openTenCentGuideMap("" + fromLongitude,
                                    "" + fromLatitude,
                                    mMapNavigationModel.getFromWhere(),
                                    "" + toLongitude, "" + toLatitude,
                                    mMapNavigationModel.getToWhere(),
                                    mMapNavigationModel.getCoordinateType() != null ? parseStrFromLatlngType(mMapNavigationModel.getCoordinateType()) : "",
                                    mMapNavigationModel.getNavigationType());
                            saveSelectMap(mapModel.getTag());
                            if (onMapSelectedCallback != null) {
                                onMapSelectedCallback.selectedMapCallback(NAV_TENCENT_MAP_NAME);
                            }
                            break;
                        }
                        case GOOGLE_MAP_TAG:
                            maps.put("maptype", "Google");
                            UBTLogUtil.logTrace("c_thirdmap_map_click", maps);
                            // Google first shows a tips dialog. The negative button reopens the
                            // whole chooser with the stored model. Only the positive button
                            // launches Google Maps, saves the choice and calls back.
                            GoogleMapTipsDialog googleMapTipsDialog = new GoogleMapTipsDialog(mContext, new GoogleMapTipsDialog.DialogClickCallback() {
                                @Override
                                public void onNegtiveBtnClick() {
                                    popMapNavigationDialog(mMapNavigationModel,onMapSelectedCallback);
                                }

                                @Override
                                public void onPositiveBtnClick() {
                                    openGoogleMap(mMapNavigationModel.isNavigateFromUserLocation(),
                                            mMapNavigationModel.getFromCoordinate() != null ? "" + mMapNavigationModel.getFromCoordinate().getLongitude() : "",
                                            mMapNavigationModel.getFromCoordinate() != null ? "" + mMapNavigationModel.getFromCoordinate().getLatitude() : "",
                                            mMapNavigationModel.getFromWhere(),
                                            "" + mMapNavigationModel.getToCoordinate().getLongitude(), "" + mMapNavigationModel.getToCoordinate().getLatitude(),
                                            mMapNavigationModel.getToWhere(),
                                            mMapNavigationModel.getCoordinateType() != null ? parseStrFromLatlngType(mMapNavigationModel.getCoordinateType()) : "",
                                            mMapNavigationModel.getNavigationType());
                                    // mapModel is the outer handler's local variable, captured by
                                    // this inner callback.
                                    saveSelectMap(mapModel.getTag());
                                    if (onMapSelectedCallback != null) {
                                        onMapSelectedCallback.selectedMapCallback(NAV_GOOGLE_MAP_NAME);
                                    }
                                }
                            });
                            googleMapTipsDialog.show();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Cancel path: traces the cancel and calls back with an empty name.
                    Map<String, String> maps = new HashMap<>();
                    maps.put("system", "android");
                    maps.put("appid", APP_ID);
                    UBTLogUtil.logTrace("c_thirdmap_cancel_click", maps);
                    if (onMapSelectedCallback != null) {
                        onMapSelectedCallback.selectedMapCallback("");
                    }
                }
            }
        });

        // After the dialog is shown, one awake trace lists the offered apps as a comma-separated
        // string, for example Baidu,Gaode,Google.
        Map<String, String> maps = new HashMap<>();
        maps.put("system", "android");
        maps.put("appid", APP_ID);
        StringBuilder stringBuffer = new StringBuilder();
        if (!mMapList.isEmpty()){
            for (MapModel map : mMapList){
                if (!StringUtil.isEmpty(stringBuffer.toString())){
                    stringBuffer.append(",");
                }
                // Tencent has no case here, so a Tencent entry adds no name of its own.
                switch (map.getTag()) {
                    case BAIDU_MAP_TAG:
                        stringBuffer.append("Baidu");
                        break;
                    case GOOGLE_MAP_TAG:
                        stringBuffer.append("Google");
                        break;
                    case AUTONAVI_MAP_TAG:
                        stringBuffer.append("Gaode");
                        break;
                    default:
                        break;
                }
            }
        }
        maps.put("maptype",stringBuffer.toString());
        UBTLogUtil.logTrace("o_map_awake", maps);
    }

    /**
     *  腾讯地图导航
     */
    private void openTenCentGuideMap(
            String longitudeS,
            String latitudeS,
            String addressS,
            String longitudeD,
            String latitudeD,
            String addressD,
            String geoSystem,
            String navigateType) {

        try{
            // The dialog always passes text such as "0.0", so these strings are empty only for
            // other callers.
            if (TextUtils.isEmpty(latitudeD) || TextUtils.isEmpty(longitudeD)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            CtripMapLatLng sPoint = parseLatlngFromStr(latitudeS, longitudeS, geoSystem);
            CtripMapLatLng dPoint = parseLatlngFromStr(latitudeD, longitudeD, geoSystem);

            // Both points are converted into the system MapType.TENCENT asks GeoUtils for. Any
            // exception in this method is caught below and only printed, with no toast, unlike the
            // Google and Gaode methods.
            CtripMapLatLng tencentSPoint = GeoUtils.convertGeoTypeV2(sPoint, MapType.TENCENT);
            CtripMapLatLng tencentDPoint = GeoUtils.convertGeoTypeV2(dPoint, MapType.TENCENT);

            double fromLatitude = tencentSPoint.getLatitude();
            double fromLongitude = tencentSPoint.getLongitude();
            double toLatitude = tencentDPoint.getLatitude();
            double toLongitude = tencentDPoint.getLongitude();

            String fromCoord = fromLatitude+","+fromLongitude;
            // The test is made on the converted start. Exactly 0.0 for both values sends
            // CurrentLocation instead of a coordinate pair.
            boolean isFromCurrentApp = (0.0d==fromLatitude&&0.0d==fromLongitude);
            // The route type here is always drive, whatever navigateType holds. Names are encoded.
            String url = "qqmap://map/routeplan?type=drive" +
                    "&from="+Uri.encode(addressS)+
                    "&fromcoord="+(isFromCurrentApp?"CurrentLocation":fromCoord)+
                    "&to="+Uri.encode(addressD)+
                    "&tocoord="+toLatitude+","+toLongitude;

            logOpenMapUri("tencent",url);
            // The intent carries only the data URI, with no action or package. The qqmap scheme
            // alone decides which app handles it.
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Validates the model and stores it in mMapNavigationModel. It converts the start into the
     * destination's coordinate system and records that system as a CTLatLngType on the model
     * itself, so the caller's object is changed.
     */
    private void checkNavigationModel(MapNavigationModel mapNavigationModel){
        mMapNavigationModel = null;
        // From the user's location only a destination is needed; otherwise both points are. A
        // missing point leaves the field null, and the warning toast appears only in development
        // packages.
        if (mapNavigationModel.isNavigateFromUserLocation()){
            if (mapNavigationModel.getToCoordinate() == null){
                if (ctrip.android.basebusiness.env.Package.isDEVPackage()){
                    Toast.makeText(mContext, "coordinate is empty!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        } else {
            if (mapNavigationModel.getFromCoordinate() == null || mapNavigationModel.getToCoordinate() == null) {
                if (ctrip.android.basebusiness.env.Package.isDEVPackage()){
                    Toast.makeText(mContext, "coordinate is empty!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

        CtripLatLng.CTLatLngType type = null;

        // The start is dropped when navigating from the user's location, and that null is written
        // back into the model below.
        CtripMapLatLng fromCoordinate = mapNavigationModel.isNavigateFromUserLocation() ? null : mapNavigationModel.getFromCoordinate();
        CTCoordinate2D coordinate2D = new CTCoordinate2D(mapNavigationModel.getToCoordinate().getLongitude(), mapNavigationModel.getToCoordinate().getLatitude());

        // The destination's system drives everything. BD09 converts the start to BD09 and sets
        // BAIDU. GCJ02 sets COMMON. WGS84 sets GPS. Any other system leaves the type null, which
        // later maps to wgs84.
        switch (mapNavigationModel.getToCoordinate().getCoordinateType()) {
            case BD09:
                if (fromCoordinate != null){
                    // The converted Baidu LatLng is copied back into the same start object,
                    // changing it in place.
                    LatLng latLng = fromCoordinate.convertBD02LatLng();
                    fromCoordinate.setLatLng(latLng.latitude,latLng.longitude);
                    fromCoordinate.setCoordinateType(GeoType.BD09);
                }
                type = CtripLatLng.CTLatLngType.BAIDU;
                coordinate2D.setCoordinateType(CTCoordinateType.UNKNOWN);
                break;
            case GCJ02:
                coordinate2D.setCoordinateType(CTCoordinateType.GCJ02);
                if (fromCoordinate != null){
                    fromCoordinate.convertGCJ02LatLng();
                }
                type = CtripLatLng.CTLatLngType.COMMON;
                break;
            case WGS84:
                coordinate2D.setCoordinateType(CTCoordinateType.WGS84);
                if (fromCoordinate != null){
                    fromCoordinate.convertWGS84LatLng();
                }
                type = CtripLatLng.CTLatLngType.GPS;
                break;
            default:
                coordinate2D.setCoordinateType(CTCoordinateType.UNKNOWN);
                break;
        }

        // A GCJ02 destination in Taiwan or overseas only triggers a development-package toast.
        // Validation still succeeds.
        if (coordinate2D.getCoordinateType() == CTCoordinateType.GCJ02 && (CTLocationUtil.isTaiwanLocation(coordinate2D) || CTLocationUtil.isOverseaLocation(coordinate2D))){
            if (ctrip.android.basebusiness.env.Package.isDEVPackage()){
                Toast.makeText(mContext, "coordinateType is illegal!", Toast.LENGTH_LONG).show();
            }
        }
        // This is reached only when the required coordinates exist. On an early return above,
        // mMapNavigationModel stays null and no dialog is shown. The instance
        // is shared, so click handlers read that value.
        mMapNavigationModel = mapNavigationModel;
        // Writes back the start, which is null when navigating from the user's location, and the
        // derived type that the dialog handlers pass to the open methods.
        mMapNavigationModel.setFromCoordinate(fromCoordinate);
        mMapNavigationModel.setCoordinateType(type);
    }

    /**
     * Produces the strings parseLatlngFromStr accepts: bd09ll matches its BD09 branch, and gcj02
     * and wgs84 match case-insensitively. GPS and any other value become wgs84.
     */
    private String parseStrFromLatlngType(CtripLatLng.CTLatLngType transferType) {
        if(transferType == CtripLatLng.CTLatLngType.COMMON){
            return "gcj02";
        }else if(transferType == CtripLatLng.CTLatLngType.BAIDU){
            return "bd09ll";
        }else {
            return "wgs84";
        }
    }

    /**
     * The labels keep mMapList order, so dialog index i selects mMapList entry i in the click
     * handler.
     */
    private String[] getStrings() {
        if (mMapList.size() == 0){
            CommonUtil.showToast(mContext.getString(R.string.no_map_tip));
            return null;
        }
        String[] items = new String[mMapList.size()];
        int i = 0;
        Iterator<MapModel> iterator = mMapList.iterator();
        while (iterator.hasNext()){
            items[i] = iterator.next().getName();
            i++;
        }
        // Returns null for a finishing Activity, so no dialog is attached to a closing window.
        // Unlike the empty-list case, no toast is shown.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return null;
        }
        return items;
    }

    /**
     * commit writes synchronously on the calling thread through the shared editor. The next
     * addLastMapToTop reads this tag.
     */
    private void saveSelectMap(String mapTag) {
        mapCacheSettingsEditor.putString(MAP_TAG, mapTag);
        mapCacheSettingsEditor.commit();
    }


    private double getVeisonName(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        double ver = 0;
        if(!TextUtils.isEmpty(name)){
            ver = Double.parseDouble(name.replace(".",""));
        }
        return ver;
    }

    /**
     * Returns the installed versionCode, or 0 when the package is not found. Callers compare that
     * 0 against the Gaode minimum.
     */
    private int getVersionCode(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * The match is case-sensitive, unlike Gaode's. For example, transit gives r, walking gives w,
     * and null, driving or "Walking" give d.
     */
    public static String convertGoogleNavigationMode(String navigateMode){
        return NAVIGATE_MODE_TRANS.equals(navigateMode) ? "r"
                :NAVIGATE_MODE_WALK.equals(navigateMode) ? "w"
                :"d";
    }

    /**
     * A null model counts as domestic, so Gaode and Tencent stay offered.
     */
    private static boolean isShowGDNavigate(MapNavigationModel mapNavigationModel) {
        if(mapNavigationModel == null){
            return true;
        }else{
            return isShowGDNavigate(mapNavigationModel.getFromCoordinate(),
                    mapNavigationModel.getToCoordinate());
        }
    }

    /**
     * Only valid points are checked; a null or (0,0) point is ignored. Example: a null start with
     * a (0,0) destination checks nothing and returns true.
     */
    public static boolean isShowGDNavigate(CtripMapLatLng fromCoordinate, CtripMapLatLng toCoordinate) {
        List<CtripMapLatLng> navCoords = new ArrayList<>();
        if(isValidCoordinate(fromCoordinate)){
            navCoords.add(fromCoordinate);
        }
        if(isValidCoordinate(toCoordinate)){
            navCoords.add(toCoordinate);
        }
        //终点、起点中有一个在台湾或海外，则不显示高德
        for(CtripMapLatLng navCoord:navCoords){
            if(isOverseaOrTaiwan(navCoord)){
                return false;
            }
        }

        return true;
    }

    /**
     * A point counts as present when either value is non-zero; exactly (0,0) is treated as no
     * coordinate.
     */
    private static boolean isValidCoordinate(CtripMapLatLng coordinate) {
        if(coordinate == null){
            return false;
        }

        return coordinate.getLatitude() != 0 || coordinate.getLongitude() != 0;
    }

    /**
     * true表示在台湾或海外，否则不在
     */
    private static boolean isOverseaOrTaiwan(CtripMapLatLng sourceCoordinate) {
        // Any exception leaves the result false, so a failed check treats the point as domestic.
        boolean isTw = false;
        try {
            CTCoordinate2D ctCoordinate2D = new CTCoordinate2D(sourceCoordinate.getLongitude(), sourceCoordinate.getLatitude());
            isTw =  CTLocationUtil.isTaiwanLocation(ctCoordinate2D) || CTLocationUtil.isOverseaLocation(ctCoordinate2D);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTw;
    }

    /**
     * A null model logs nothing. Missing coordinates are logged as empty text, and present ones as
     * their decimal value, such as 121.47.
     */
    private static void logNavigateLocation(MapNavigationModel mapNavigationModel){
        if(mapNavigationModel != null){
            logNavigateLocation(mapNavigationModel.isNavigateFromUserLocation(),
                    String.valueOf(mapNavigationModel.getFromCoordinate() != null ? mapNavigationModel.getFromCoordinate().getLongitude() : ""),
                    String.valueOf(mapNavigationModel.getFromCoordinate() != null ? mapNavigationModel.getFromCoordinate().getLatitude() : ""),
                    String.valueOf(mapNavigationModel.getToCoordinate() != null ? mapNavigationModel.getToCoordinate().getLongitude() : ""),
                    String.valueOf(mapNavigationModel.getToCoordinate() != null ? mapNavigationModel.getToCoordinate().getLatitude() : ""),
                    mapNavigationModel.getCoordinateType()!= null ? mapNavigationModel.getCoordinateType().toString() : "",
                    mapNavigationModel.getFromWhere(),
                    mapNavigationModel.getToWhere(),
                    mapNavigationModel.getNavigationType());
        }
    }

    /**
     * Builds one development trace. fromLocation and toLocation are longitude then latitude, for
     * example 121.4,31.2, or just a comma when both are empty.
     */
    public static void logNavigateLocation(boolean isNavigateFromUserLocation,
                                String fromLongitude,
                                String fromLatitude,
                                String toLongitude,
                                String toLatitude,
                                String coordinateType,
                                String fromAddressTitle,
                                String toAddressTitle,
                                String navigateMode){
        Map<String,Object> args = new HashMap<>();
        args.put("isNavigateFromUserLocation",isNavigateFromUserLocation);
        args.put("fromLocation",fromLongitude+","+fromLatitude);
        args.put("toLocation",toLongitude+","+toLatitude);
        args.put("coordinateType",coordinateType);
        args.put("fromAddressTitle",fromAddressTitle);
        args.put("toAddressTitle",toAddressTitle);
        args.put("navigateMode",navigateMode);
        UBTLogUtil.logDevTrace("o_map_navigate_location",args);
    }

    /**
     * The Baidu, Gaode, Google and Tencent open paths call this with the exact URI before
     * launching, so the trace shows what was sent to the app.
     */
    public static void logOpenMapUri(String mapType,String openUri){
        Map<String,Object> args = new HashMap<>();
        args.put("mapType",mapType);
        args.put("openUri",openUri);
        UBTLogUtil.logDevTrace("o_map_navigate_open_uri",args);
    }

    /**
     * Receives one of the NAV_*_MAP_NAME values after a launch attempt, or an empty string when
     * the dialog is cancelled.
     */
    public interface OnMapSelectedCallback {
        void selectedMapCallback(String mapName);
    }
}
