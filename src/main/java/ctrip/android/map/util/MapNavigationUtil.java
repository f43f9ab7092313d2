/*
 * Lists the installed map apps in a caller-supplied bottom dialog and hands a start point, an end
 * point or both to the chosen app, either as a route or as a single marked point.
 * popMapNavigationDialog first rebuilds mMapList through initialMapList and addLastMapToTop, turns
 * it into display names with getStrings and passes them to the injected CTMapAlertDialogProxy. The
 * index the dialog reports back picks a CMapModel, and its tag routes to openBaiduMapProxy,
 * openGoogleMap or openAutoNaviMap. The tag is then saved in shared preferences so the next list
 * starts with it. One shared instance keeps the latest context, language map and dialog proxy.
 * Until initLanguage runs, every label and toast lookup yields null.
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

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.map.model.CMapModel;
import ctrip.android.map.model.CtripLatLng;
import ctrip.android.map.model.IBULatLng;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapNavigationUtil {
    /**
     * Eagerly built single instance; the private constructor means getInstance is the only way to
     * reach it.
     */
    private static MapNavigationUtil instance = new MapNavigationUtil();
    public static final String PACKAGE_BAIDU_MAP_NAME = "com.baidu.BaiduMap";
    public static final String PACKAGE_AUTONAVI_MAP_NAME = "com.autonavi.minimap";
    public static final String PACKAGE_GOOGLE_MAP_NAME = "com.google.android.apps.maps";

    public static final String PARAM_LAT_STRING = "mGeoLatStr";
    public static final String PARAM_LON_STRING = "mGeoLongStr";
    public static final String PARAM_LAT_STRING_GOOGLE = "mGeoLatStr_google";
    public static final String PARAM_LON_STRING_GOOGLE = "mGeoLongStr_google";
    /**
     * Static and replaced on every getInstance call, so installs are checked and activities
     * started with the most recent caller's context, including inside a dialog callback that fires
     * later.
     */
    private static Context mContext;
    private final String NAV_GOOGLE_MAP_NAME = "GoogleMap";
    private final String NAV_GAODE_MAP_NAME = "AMap";
    private final String NAV_BAIDU_MAP_NAME = "BaiduMap";
    private final static String MAP_CACHE_NAME = "MapNavigationUtil";
    /**
     * Opened when the class is first loaded, so FoundationContextHolder must already hold a
     * context at that point.
     */
    private final static SharedPreferences mapCacheSettings = FoundationContextHolder.getContext()
            .getSharedPreferences(MAP_CACHE_NAME, Context.MODE_PRIVATE);
    /**
     * One editor shared by every saveSelectMap call; each save overwrites the single MAP_TAG
     * entry.
     */
    private final static SharedPreferences.Editor mapCacheSettingsEditor = mapCacheSettings.edit();
    /**
     * Preference key whose value is one of the three tags below, naming the map picked most
     * recently.
     */
    private static final String MAP_TAG = "map_type_tag";
    private static final String GOOGLE_MAP_TAG = "google";
    private static final String BAIDU_MAP_TAG = "baidu";
    private static final String AUTONAVI_MAP_TAG = "autonavi";

    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_NO = 413.0;
    /**
     * Compared with the installed package's versionCode in openAutoNaviMap; a lower code shows the
     * not-supported toast instead of launching.
     */
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_CODE = 153;

    /**
     * Passed as navType: OverseaNav leaves the autonavi entry out of the list and picks the
     * Google-specific empty-list toast.
     */
    public static int NormalNav = 1;
    public static int OverseaNav = 2;

    private CTMapAlertDialogProxy mCTMapAlertDialogProxy;
    /**
     * Its order is the order of the names shown in the dialog, and the index the dialog returns is
     * looked up here, so the two must stay in step.
     */
    private ArrayList<CMapModel> mMapList = new ArrayList<>();
    /**
     * Holds the localized labels and toasts under the key_hotel_map_* keys read below; a missing
     * key yields null text.
     */
    private Map<String, String> mLanguageMap = new HashMap<>();

    /**
     * Records the given context on every call before returning the shared instance.
     */
    public static MapNavigationUtil getInstance(Context context) {
        mContext = context;
        return instance;
    }

    private MapNavigationUtil() {

    }

    /**
     * 初始化底部导航地图，语言包map和对话框实现
     * 1、 mMapLanguage语言包map，应用需要传入，各个语言要对齐。
     * 2、 mCTMapAlertDialogProxy对话框的展示和监听实现
     * @param mMapLanguage
     * @param mCTMapAlertDialogProxy
     */
    public void initLanguage(Map<String, String> mMapLanguage, CTMapAlertDialogProxy mCTMapAlertDialogProxy) {
        // Keeps the caller's map object as given rather than merging it into the current one.
        this.mLanguageMap = mMapLanguage;
        this.mCTMapAlertDialogProxy = mCTMapAlertDialogProxy;
    }

    /**
     * 起点和终点至少设置一个；两个都设置时规划路线，只设置一个时在地图上标注该点
     *
     * @param startLatLng                    开始点坐标
     * @param startLocationName              开始点名称
     * @param ctLatLng                       结束点坐标
     * @param nameTitle                      结束点名称
     * @param coordType                      坐标类型，为空时使用gcj02
     * @param type                           导航方式，取值参照NAVIGATE_MODE_DRIV等
     */
    private void openBaiduMap(IBULatLng startLatLng, String startLocationName, IBULatLng ctLatLng,
                                     String nameTitle,String coordType, String type) {
        if (startLatLng == null && ctLatLng == null)
            return;
        Intent intent = null;
        try {
            StringBuilder sb = new StringBuilder();

            if (startLatLng != null && ctLatLng != null) {

                // Empty names fall back to the localized start and end labels, so a route always
                // carries a name for both points.
                String startTip = StringUtil.emptyOrNull(startLocationName) ? mLanguageMap.get("key_hotel_map_start_point") : startLocationName;
                String endTip = StringUtil.emptyOrNull(nameTitle) ? mLanguageMap.get("key_hotel_map_end_point") : nameTitle;

                sb.append("intent://map/direction?");
                sb.append("origin=latlng:");
                sb.append(startLatLng.getLatitude()).append(",").append(startLatLng.getLongitude());
                sb.append("|name:").append(Uri.encode(startTip));
                sb.append("&destination=latlng:");
                sb.append(ctLatLng.getLatitude()).append(",").append(ctLatLng.getLongitude());
                sb.append("|name:").append(Uri.encode(endTip));
                // A null or empty mode becomes driving; any other value is passed through
                // unchecked.
                sb.append(String.format("&mode=%s", type == null||type.isEmpty() ? NAVIGATE_MODE_DRIV : type));


            } else {
                //有开始点则标注开始点,没有就标注目的地
                IBULatLng target = startLatLng!=null? startLatLng:ctLatLng;
                // The name follows the coordinate choice: the start name goes with the start
                // point, otherwise the end name is used.
                String mName = startLatLng!=null? startLocationName:nameTitle;
                // Always true here, because the guard at the top returns when both points are
                // null.
                if (target != null) {
                    sb.append("intent://map/marker?location=").append(target.getLatitude()).append(",").append(target.getLongitude());
                }
                if (!StringUtil.emptyOrNull(mName)) {
                    sb.append("&title=").append(Uri.encode(mName)).append("&content=").append(Uri.encode(mName));
                }
            }
            // Appended in both branches; each branch has already opened the query with '?', so '&'
            // is valid here.
            if (!StringUtil.emptyOrNull(coordType)) {
                sb.append("&coord_type=").append(coordType);
            }
            else
            {
                sb.append("&coord_type=").append("gcj02");
            }
            // The #Intent;...;end fragment is read by Intent.parseUri, which sets the bdapp scheme
            // and restricts the intent to the Baidu map package.
            sb.append("&src=ctrip|ctripWiress#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            LogUtil.d("baidu intentUri" + sb.toString());
            // A malformed URI makes parseUri throw; the catch shows the not-supported toast and
            // returns before anything is started.
            intent = Intent.parseUri(sb.toString(), 0);
            // Required because mContext need not be an Activity, and starting an activity from a
            // non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
            return;
        }
        mContext.startActivity(intent);

    }

    private void openBaiduMapProxy(IBULatLng startLatLng, String startLocationName, IBULatLng ctLatLng,
                                     String nameTitle, CtripLatLng.CTLatLngType ctLatLngType, String type) {
        try {
            String mCoord ="gcj02";
            // Maps the coordinate type to the name the Baidu URI expects: COMMON to gcj02, BAIDU
            // to bd09ll, and any other value, null included, to wgs84.
            if(ctLatLngType == CtripLatLng.CTLatLngType.COMMON)
                mCoord="gcj02";
            else if(ctLatLngType == CtripLatLng.CTLatLngType.BAIDU)
                mCoord="bd09ll";
            else
                mCoord="wgs84";
            openBaiduMap(startLatLng,startLocationName,ctLatLng,nameTitle,mCoord,type);
        } catch (Exception e) {
            // Exceptions reaching this point, including one from the launch in openBaiduMap, are
            // only printed.
            e.printStackTrace();
        }
    }

    /**
     * 起点和终点至少设置一个；两个都设置时规划路线，只设置一个时在地图上显示该点
     *
     * @param startLatLng
     * @param startLocationName
     * @param endLatLng
     * @param endName
     * @param type
     */
    private void openGoogleMap(IBULatLng startLatLng, String startLocationName, IBULatLng endLatLng,
                               String endName, String type) {
        if (startLatLng == null && endLatLng == null)
            return;
        StringBuilder builder = new StringBuilder();
        if (startLatLng != null && endLatLng != null) {
            // Route mode as an HTTP URL, e.g. saddr=31.2,121.4&daddr=31.3,121.5. Point names are
            // not sent, and unlike the other two apps there is no default mode; directionsmode is
            // added only for a non-empty type.
            builder.append("http://maps.google.com/maps?");
            builder.append("saddr=");
            builder.append(startLatLng.getLatitude()).append(",").append(startLatLng.getLongitude());
            builder.append("&daddr=");
            builder.append(endLatLng.getLatitude()).append(",").append(endLatLng.getLongitude());
            if (!StringUtil.emptyOrNull(type)) {
                builder.append(String.format("&directionsmode=%s", type));
            }

        } else {
            // Single point as a geo URI, e.g. geo:31.2,121.4?q=Hotel%20A. The label is added only
            // when a usable name exists.
            IBULatLng target = startLatLng == null ? endLatLng : startLatLng;
            double lat = target.getLatitude();
            double lng = target.getLongitude();
            builder.append("geo:").append(lat).append(",").append(lng);

            // The query label prefers the start name when the start point is the target.
            if (startLatLng != null && !StringUtil.emptyOrNull(startLocationName)) {
                builder.append("?q=").append(Uri.encode(startLocationName));
            } else if (!StringUtil.emptyOrNull(endName)) {
                builder.append("?q=").append(Uri.encode(endName));
            }

        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
        intent.addFlags(0);
        // Pins an explicit component, so the intent opens only that activity; if it is absent,
        // startActivity throws and the catch below shows the not-supported toast.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
        }
    }

    /**
     * 起点和终点至少设置一个；两个都设置时规划路线，只设置一个时在地图上显示该点
     *
     * @param startLatLng
     * @param startName
     * @param endLatLng
     * @param endName
     * @param type
     */
    private void openAutoNaviMap(IBULatLng startLatLng, String startName, IBULatLng endLatLng, String endName, String type) {
        if (startLatLng == null && endLatLng == null)
            return;
        try {
            // getVersionCode returns 0 when the package cannot be found, which falls below the
            // minimum and leads to the toast.
            double versionNo = getVersionCode(mContext, PACKAGE_AUTONAVI_MAP_NAME);
            LogUtil.d("versionNo:" + versionNo);
            if (versionNo < AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
                return;
            }
            StringBuilder sb = new StringBuilder();
            if (startLatLng != null && endLatLng != null) {
                // As in the Baidu route, empty names fall back to the localized start and end
                // labels.
                String mStartName = StringUtil.emptyOrNull(startName) ? mLanguageMap.get("key_hotel_map_start_point") : startName;
                String mEndName = StringUtil.emptyOrNull(endName) ? mLanguageMap.get("key_hotel_map_end_point") : endName;

                // Route form carries start and end as separate slat/slon and dlat/dlon parameters.
                sb.append("androidamap://route");
                sb.append("?sourceApplication=ctrip");
                sb.append("&slat=").append(startLatLng.getLatitude());
                sb.append("&slon=").append(startLatLng.getLongitude());
                sb.append("&sname=").append(Uri.encode(mStartName));
                sb.append("&dlat=").append(endLatLng.getLatitude());
                sb.append("&dlon=").append(endLatLng.getLongitude());
                sb.append("&dname=").append(Uri.encode(mEndName));

            } else {
                // Single-point form: the start point is preferred when present, and poiname is
                // added only for a non-empty name.
                sb.append("androidamap://viewMap?sourceApplication=ctrip");
                if (startLatLng != null) {
                    if (!StringUtil.emptyOrNull(startName)) {
                        sb.append("&poiname=").append(Uri.encode(startName));
                    }
                    sb.append("&lat=").append(startLatLng.getLatitude());
                    sb.append("&lon=").append(startLatLng.getLongitude());

                } else {
                    if (!StringUtil.emptyOrNull(endName)) {
                        sb.append("&poiname=").append(Uri.encode(endName));
                    }
                    sb.append("&lat=").append(endLatLng.getLatitude());
                    sb.append("&lon=").append(endLatLng.getLongitude());
                }
            }
            sb.append("&dev=0&m=0");
            // Maps the mode to the t value: driving gives 2, transit gives 1 and walking gives 4,
            // with case ignored ("WALKING" gives 4). Any unrecognized mode keeps 2.
            int typeNum = 2;
            if (type == null || type.isEmpty()) {
                type = NAVIGATE_MODE_DRIV;
            }
            if (NAVIGATE_MODE_DRIV.equalsIgnoreCase(type)) {
                typeNum = 2;
            } else if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(type)) {
                typeNum = 1;
            } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(type)) {
                typeNum = 4;
            }

            sb.append("&t=").append(typeNum);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Restricts resolution to the AutoNavi package so no other app can answer the intent.
            intent.setPackage(PACKAGE_AUTONAVI_MAP_NAME);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start auto naviMap exception:" + e);
            CommonUtil.showToast(mLanguageMap.get("key_hotel_map_navigation_not_support_tip"));
        }
    }

    /**
     * 初始化地图列表数据，依赖手机app安装数据
     *
     * @param navType
     */
    private void initialMapList(int navType) {
        // A fresh list on each call keeps entries from earlier dialogs from building up.
        // addLastMapToTop runs first so the last-used map lands at index 0.
        mMapList = new ArrayList<>();
        String lastMapTag = addLastMapToTop(navType);
        if (navType != OverseaNav) {
            // Skips the tag already placed first to avoid a duplicate. Example: with the stored
            // tag google, all three apps installed and NormalNav, the list becomes Google,
            // AutoNavi, Baidu.
            if (DeviceUtil.isAppInstalled(mContext, PACKAGE_AUTONAVI_MAP_NAME) && !AUTONAVI_MAP_TAG.equals(lastMapTag)) {
                CMapModel mapModel = new CMapModel();
                mapModel.setName(mLanguageMap.get("key_hotel_map_gaode_name"));
                mapModel.setTag(AUTONAVI_MAP_TAG);
                mMapList.add(mapModel);
            }
        }
        if (DeviceUtil.isAppInstalled(mContext, PACKAGE_BAIDU_MAP_NAME) && !BAIDU_MAP_TAG.equals(lastMapTag)) {
            CMapModel mapModel = new CMapModel();
            mapModel.setName(mLanguageMap.get("key_hotel_map_baidu_name"));
            mapModel.setTag(BAIDU_MAP_TAG);
            mMapList.add(mapModel);
        }
        if (DeviceUtil.isAppInstalled(mContext, PACKAGE_GOOGLE_MAP_NAME) && !GOOGLE_MAP_TAG.equals(lastMapTag)) {
            CMapModel mapModel = new CMapModel();
            mapModel.setName(mLanguageMap.get("key_hotel_map_google_name"));
            mapModel.setTag(GOOGLE_MAP_TAG);
            mMapList.add(mapModel);
        }
    }

    /**
     * 历史最后选择地图排第一个
     *
     * @param navType
     * @return 上次选择的地图标记
     */
    private String addLastMapToTop(int navType) {
        // Reads the saved tag; when none is stored, the emptiness check below skips every branch.
        String lastMapPackage = mapCacheSettings.getString(MAP_TAG, "");
        if (!StringUtil.emptyOrNull(lastMapPackage)) {
            if (lastMapPackage.equals(BAIDU_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, PACKAGE_BAIDU_MAP_NAME)) {
                    CMapModel mapModel = new CMapModel();
                    mapModel.setName(mLanguageMap.get("key_hotel_map_baidu_name"));
                    mapModel.setTag(BAIDU_MAP_TAG);
                    mMapList.add(mapModel);
                }
            } else if (navType != OverseaNav && lastMapPackage.equals(AUTONAVI_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, PACKAGE_AUTONAVI_MAP_NAME)) {
                    CMapModel mapModel = new CMapModel();
                    mapModel.setName(mLanguageMap.get("key_hotel_map_gaode_name"));
                    mapModel.setTag(AUTONAVI_MAP_TAG);
                    mMapList.add(mapModel);
                }
            } else if (lastMapPackage.equals(GOOGLE_MAP_TAG)) {
                if (DeviceUtil.isAppInstalled(mContext, PACKAGE_GOOGLE_MAP_NAME)) {
                    CMapModel mapModel = new CMapModel();
                    mapModel.setName(mLanguageMap.get("key_hotel_map_google_name"));
                    mapModel.setTag(GOOGLE_MAP_TAG);
                    mMapList.add(mapModel);
                }
            }
        }
        // Returns the stored tag even when its app is not installed. initialMapList then skips
        // that tag too, because its install check fails as well, so no entry is added twice.
        return lastMapPackage;
    }

    /**
     * 底部导航浮层，依赖地图安装
     *
     * @param mFromCoordsData
     * @param fromWhere
     * @param mDestCoordsData
     * @param toWhere
     * @param type            MapNavigationUtil.NormalNav，MapNavigationUtil.OverseaNav
     */
    public void popMapNavigationDialog(final Bundle mFromCoordsData, final String fromWhere, final Bundle mDestCoordsData, final String toWhere, int type, final CtripLatLng.CTLatLngType ctLatLngType, final String navigateType) {
        // Must come before getStrings, which reads the list this call builds.
        initialMapList(type);
        String[] mapNamesArray = getStrings(type);
        // Stops with no dialog when no map names are available or both bundles hold no entries.
        if (mapNamesArray == null || (mFromCoordsData.size() <= 0 && mDestCoordsData.size() <= 0)) {
            return;
        }
        if (mCTMapAlertDialogProxy != null) {
            // The callback reads mMapList when the user picks an item, not when the dialog opens;
            // an index at or past the list size is ignored.
            mCTMapAlertDialogProxy.showDialog(mContext, mapNamesArray, new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int message) {
                    LogUtil.d("onItemSelected message");
                    if (message < mMapList.size()) {
                        CMapModel selectedMapName = mMapList.get(message);
                        if (BAIDU_MAP_TAG.equals(selectedMapName.getTag())) {
                            // Baidu and AutoNavi read the plain keys while Google reads the
                            // _google keys. A missing key reads as 0.0 from the Bundle, and points
                            // that fail GeoUtils.isValidLatLng become null so the open methods
                            // treat them as absent.
                            IBULatLng fromBaiDuPt = new IBULatLng(mFromCoordsData.getDouble(PARAM_LAT_STRING), mFromCoordsData.getDouble(PARAM_LON_STRING));
                            IBULatLng destBaiDuPt = new IBULatLng(mDestCoordsData.getDouble(PARAM_LAT_STRING), mDestCoordsData.getDouble(PARAM_LON_STRING));
                            fromBaiDuPt = GeoUtils.isValidLatLng(fromBaiDuPt) ? fromBaiDuPt : null;
                            destBaiDuPt = GeoUtils.isValidLatLng(destBaiDuPt) ? destBaiDuPt : null;
                            openBaiduMapProxy(fromBaiDuPt, fromWhere, destBaiDuPt, toWhere, ctLatLngType, navigateType);
                            // The tag is saved whether or not the launch succeeded, since the open
                            // methods handle their own failures.
                            if (selectedMapName.getTag() != null && !selectedMapName.getTag().isEmpty()) {
                                saveSelectMap(selectedMapName.getTag());
                            }
                        } else if (GOOGLE_MAP_TAG.equals(selectedMapName.getTag())) {
                            IBULatLng fromGooglePt = new IBULatLng(mFromCoordsData.getDouble(PARAM_LAT_STRING_GOOGLE), mFromCoordsData.getDouble(PARAM_LON_STRING_GOOGLE));
                            IBULatLng destGooglePt = new IBULatLng(mDestCoordsData.getDouble(PARAM_LAT_STRING_GOOGLE), mDestCoordsData.getDouble(PARAM_LON_STRING_GOOGLE));

                            fromGooglePt = GeoUtils.isValidLatLng(fromGooglePt) ? fromGooglePt : null;
                            destGooglePt = GeoUtils.isValidLatLng(destGooglePt) ? destGooglePt : null;

                            openGoogleMap(fromGooglePt, fromWhere, destGooglePt, toWhere,navigateType);
                            if (selectedMapName.getTag() != null && !selectedMapName.getTag().isEmpty()) {
                                saveSelectMap(selectedMapName.getTag());
                            }
                        } else if (AUTONAVI_MAP_TAG.equals(selectedMapName.getTag())) {
                            IBULatLng fromGaoDePt = new IBULatLng(mFromCoordsData.getDouble(PARAM_LAT_STRING), mFromCoordsData.getDouble(PARAM_LON_STRING));
                            IBULatLng destGaoDePt = new IBULatLng(mDestCoordsData.getDouble(PARAM_LAT_STRING), mDestCoordsData.getDouble(PARAM_LON_STRING));

                            fromGaoDePt = GeoUtils.isValidLatLng(fromGaoDePt) ? fromGaoDePt : null;
                            destGaoDePt = GeoUtils.isValidLatLng(destGaoDePt) ? destGaoDePt : null;

                            openAutoNaviMap(fromGaoDePt, fromWhere, destGaoDePt, toWhere, navigateType);
                            if (selectedMapName.getTag() != null && !selectedMapName.getTag().isEmpty()) {
                                saveSelectMap(selectedMapName.getTag());
                            }
                        }
                    }
                }
            });
        }
    }

    public interface OnMapSelectedCallback {
        void selectedMapCallback(String packageName);
    }


    /**
     * Receives the position of the chosen name in the array given to showDialog, which equals its
     * index in mMapList.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int message);
    }

    /**
     * 导航app列表底部浮层
     */
    public interface CTMapAlertDialogProxy {
        /**
         * 自定义对话框显示
         *
         * @param context
         * @param mapNames
         * @param listener
         */
        void showDialog(Context context, String[] mapNames, OnItemSelectedListener listener);
    }

    /**
     * @param navType MapNavigationUtil.NormalNav，MapNavigationUtil.OverseaNav
     * @return 地图名称数组，没有可用地图或页面正在关闭时为null
     */
    private String[] getStrings(int navType) {
        String[] mapNamesArray = null;
        // With an empty list, the toast depends on navType; any value other than the two constants
        // shows nothing. Null is returned either way.
        if (mMapList.size() == 0) {
            if (navType == OverseaNav) {
                CommonUtil.showToast(mLanguageMap.get("key_hotel_map_no_google_map_tip"));
            } else if (navType == NormalNav) {
                CommonUtil.showToast(mLanguageMap.get("key_hotel_map_no_map_tip"));
            }
            return mapNamesArray;
        }
        mapNamesArray = new String[mMapList.size()];
        int i = 0;
        for (CMapModel mapModel : mMapList) {
            mapNamesArray[i++] = mapModel.getName();
        }
        // A finishing Activity yields null, so popMapNavigationDialog shows no dialog over a
        // closing page.
        if(mContext instanceof Activity){
            if(((Activity)mContext).isFinishing()){
                return null;
            }
        }
        return mapNamesArray;
    }

    /**
     * commit writes the tag to disk synchronously before returning.
     */
    private void saveSelectMap(String packageName) {
        mapCacheSettingsEditor.putString(MAP_TAG, packageName);
        mapCacheSettingsEditor.commit();
    }

    /**
     * 获取某个包名的版本名，去掉"."后转为数字
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 版本号，获取不到时为0
     */
    private double getVeisonName(Context context, String packageName) {
        // Drops the dots and parses the rest, so "4.1.3" becomes "413" and then 413.0. An unknown
        // package leaves the version empty and returns 0, and a version name with non-digit
        // characters makes parseDouble throw NumberFormatException.
        PackageManager mPackageManager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return !StringUtil.emptyOrNull(version) ? Double.parseDouble(version.replace(".", "")) : 0d;
    }

    /**
     * Returns the package's integer versionCode, or 0 when the package is not installed.
     */
    private int getVersionCode(Context context, String packageName) {
        PackageManager mPackageManager = context.getPackageManager();
        int version = 0;
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Mode strings shared by all three open methods; openAutoNaviMap compares them ignoring case.
     */
    public final static String NAVIGATE_MODE_TRANS = "transit";
    public final static String NAVIGATE_MODE_DRIV = "driving";
    public final static String NAVIGATE_MODE_WALK = "walking";
}
