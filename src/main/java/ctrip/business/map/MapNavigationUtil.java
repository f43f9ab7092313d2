/*
 * Launches an installed map app with directions by building a URI for the app chosen by name and
 * starting it from a shared context. getInstance must run first, because it stores the context
 * that every launcher later uses to start activities, read strings and query packages.
 * openNavigation takes the destination from a Bundle and dispatches to one launcher per supported
 * name. Every launcher except the BaiduMap one parses the string coordinates, tags them with the
 * given coordinate system and converts them to the target map's system. Most failures end in a log
 * entry or a toast rather than a thrown exception.
 */
package ctrip.business.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.CTMapLogUtil;
import ctrip.android.map.util.GeoUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.geo.convert.GeoType;

/**
 * 调起具体地图的util类
 */
@Deprecated
public class MapNavigationUtil {

    /**
     * Static and overwritten on each getInstance call, so the most recent caller's context is the
     * one all launchers use. It is null until getInstance runs.
     */
    private static Context mContext;

    /**
     * Created eagerly once; getInstance returns this same instance every time.
     */
    private static MapNavigationUtil instance = new MapNavigationUtil();

    /**
     * Holds the destination Bundle from the most recent openNavigation call.
     */
    private Bundle mCoordsData;

    /**
     * 高德地图导航最低支持版本号
     */
    private static final double AUTO_NAVI_SUPPORT_MIN_VERSION_CODE = 153.0;

    /**
     * 步行模式
     */
    private static final String NAVIGATE_MODE_WALK = "walking";

    /**
     * Transit mode value: convertGoogleNavigationMode maps it to r, convertTenCentNavigationMode
     * to bus, and openAutoNaviMap to route type 1.
     */
    private static final String NAVIGATE_MODE_TRANS = "transit";

    /**
     * Default mode that openBaiduMap sends when no mode is given.
     */
    private final String NAVIGATE_MODE_DRIV = "driving";
    public static int NormalNav = 1;
    public static int OverseaNav = 2;

    private MapNavigationUtil() {
    }

    @Deprecated
    public static MapNavigationUtil getInstance(Context mContext) {
        // Replaces the shared context on every call, even when a different context was stored
        // before.
        MapNavigationUtil.mContext = mContext;
        CTMapLogUtil.logAPICall(false, MapNavigationUtil.class, "getInstance");
        return instance;
    }


    /**
     * 按地图名称调起对应地图导航
     *
     * @param callerBackName 地图名称：BaiduMap、GoogleMap、AMap、TencentMap
     * @param fromLongitude  起点经度
     * @param fromLatitude   起点纬度
     * @param fromName       起点名称
     * @param latlonSet      终点坐标，包含mGeoLongStr和mGeoLatStr
     * @param arrCityName    终点名称
     * @param gpsCoord       坐标类型
     */
    @Deprecated
    public void openNavigation(String callerBackName, String fromLongitude, String fromLatitude, String fromName, Bundle latlonSet, String arrCityName, String gpsCoord) {
        CTMapLogUtil.logAPICall(false, MapNavigationUtil.class, "openNavigation");
        LogUtil.d("openNavigation params :" + callerBackName + " " + fromLongitude + " " + latlonSet);
        mCoordsData = latlonSet;
        // An absent or empty Bundle stops here silently, before any launcher runs or any toast is
        // shown.
        if (null == mCoordsData || mCoordsData.size() <= 0) {
            return;
        }
        // Names are matched ignoring case, and an unrecognised name does nothing. Each launcher
        // receives the Bundle's mGeoLongStr and mGeoLatStr as the destination and a null mode, so
        // each falls back to its driving default.
        if ("BaiduMap".equalsIgnoreCase(callerBackName)) {
            openBaiduMap(fromLongitude, fromLatitude, fromName, mCoordsData.getString("mGeoLongStr"), mCoordsData.getString("mGeoLatStr"), arrCityName, gpsCoord, null);
        } else if ("GoogleMap".equalsIgnoreCase(callerBackName)) {
            // Passing false for onlyToLocation makes a parsed start coordinate mandatory, and the
            // null begin and end strings make the URI use the converted numbers.
            openGoogleMap(false, fromLongitude, fromLatitude, fromName, mCoordsData.getString("mGeoLongStr"), mCoordsData.getString("mGeoLatStr"), arrCityName, gpsCoord, null, null, null);
        } else if ("AMap".equalsIgnoreCase(callerBackName)) {
            // Passing false for onlyDest makes an unparseable start end the launch.
            openAutoNaviMap(fromLongitude, fromLatitude, fromName, mCoordsData.getString("mGeoLongStr"), mCoordsData.getString("mGeoLatStr"), arrCityName, gpsCoord, null, false);
        } else if ("TencentMap".equalsIgnoreCase(callerBackName)) {
            openTenCentGuideMap(fromLongitude, fromLatitude, fromName, mCoordsData.getString("mGeoLongStr"), mCoordsData.getString("mGeoLatStr"), arrCityName, gpsCoord, null, false);
        }
    }

    /**
     * 跳转到百度地图导航，起点格式为：纬度,经度,地点名
     */
    private void openBaiduMap(String fromLongitude, String fromLatitude, String fromName, String toLongitude, String toLatitude,
                              String toAddr, String isGPSCoord, String mode) {
        Intent intent = null;
        try {
            StringBuffer strBuffer = new StringBuffer();
            // The URI's fragment names the bdapp scheme and the target package. Coordinates are
            // written in latitude,longitude order, exactly as given, with no parsing or
            // conversion.
            strBuffer.append("intent://map/direction?origin=latlng:");
            String startName = TextUtils.isEmpty(fromName)? "起点":fromName;
            strBuffer.append(fromLatitude + "," + fromLongitude);
            strBuffer.append("|name:" + Uri.encode(startName));
            strBuffer.append("&destination=");
            // When either destination coordinate is empty, the latlng part is left out and only
            // the name part follows destination=.
            if (!StringUtil.emptyOrNull(toLatitude) && !StringUtil.emptyOrNull(toLongitude)) {
                strBuffer.append("latlng:");
                strBuffer.append(toLatitude + "," + toLongitude);
            }
            if (!TextUtils.isEmpty(toAddr)) {
                strBuffer.append("|name:" + Uri.encode(toAddr));
            } else {
                strBuffer.append("|name:终点");
            }
            strBuffer.append(String.format("&mode=%s", TextUtils.isEmpty(mode) ? NAVIGATE_MODE_DRIV : mode));
            // The caller's coordinate type string is passed through unchanged, and an empty or
            // null value becomes gcj02. The other launchers instead interpret this string through
            // parseLatlngFromStr.
            if (!StringUtil.emptyOrNull(isGPSCoord)) {
                strBuffer.append("&coord_type=" + isGPSCoord);
            } else {
                //默认 gcj02
                strBuffer.append("&coord_type=gcj02");
            }
            strBuffer.append("&src=ctrip|ctripWiress#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            String intentUri = strBuffer.toString();
            LogUtil.d("baidu intentUri" + intentUri);
            // A parse failure here is caught below and shown as the not-supported toast; intent
            // then stays null, so nothing is started.
            intent = Intent.getIntent(intentUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }

        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * @param onlyToLocation 是否只到终点，不带起点
     * @param beginCoord     起点地址字符串
     * @param endCoord       终点地址字符串
     */
    private void openGoogleMap(boolean onlyToLocation, String fromLongitude, String fromLatitude, String fromName, String toLongitude, String toLatitude,
                               String toAddr, String isGPSCoord, String mode, String beginCoord, String endCoord) {
        // Both destination strings must be non-empty; otherwise a toast is shown and nothing
        // starts.
        if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }

        // The start is parsed even when onlyToLocation is true, but it is required only on the
        // with-start path below.
        CtripMapLatLng fromMapCoord = parseLatlngFromStr(fromLatitude, fromLongitude, isGPSCoord);
        CtripMapLatLng toMapCoord = parseLatlngFromStr(toLatitude, toLongitude, isGPSCoord);
        if (toMapCoord == null) {
            return;
        }

        // Both points are converted to the Google map's system, starting from the type that
        // parseLatlngFromStr assigned.
        fromMapCoord = GeoUtils.convertGeoTypeV2(fromMapCoord, MapType.GOOGLE);
        toMapCoord = GeoUtils.convertGeoTypeV2(toMapCoord, MapType.GOOGLE);
        Intent intent;
        StringBuffer strBuffer = new StringBuffer();
        /* 当onlyToLocation为true时，不带起点信息 */
        strBuffer.append("http://maps.google.com/maps?");
        String navAddrs;
        // A non-empty endCoord is used verbatim in place of the numeric destination, and
        // beginCoord does the same for the start below.
        if (TextUtils.isEmpty(endCoord)) {
            navAddrs = "daddr=" + toMapCoord.getLatitude() + "," + toMapCoord.getLongitude();
        } else {
            navAddrs = "daddr=" + endCoord;
        }

        if (onlyToLocation) {
            // 不指定起始点
            strBuffer.append(navAddrs);
        } else {
            // Without a parsed start, the with-start path ends silently with no toast.
            if (null == fromMapCoord) {
                return;
            }

            String startAddrs;
            if (TextUtils.isEmpty(beginCoord)) {
                startAddrs = "saddr=" + fromMapCoord.getLatitude() + "," + fromMapCoord.getLongitude();
            } else {
                startAddrs = "saddr=" + beginCoord;
            }
            strBuffer.append(startAddrs);
            strBuffer.append("&" + navAddrs);
        }

        // For example, mode walking gives &dirflg=w, transit gives r, and anything else, including
        // null, gives driving.
        strBuffer.append(String.format("&dirflg=%s", convertGoogleNavigationMode(mode)));
        String intentUri = strBuffer.toString();

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri));
        intent.addFlags(0);
        // The explicit class name pins the target activity; if it cannot be started, the catch
        // below logs the error and shows the not-supported toast.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    private static String convertGoogleNavigationMode(String mode) {
        String googleMapMode = "driving";
        if (NAVIGATE_MODE_TRANS.equals(mode)) {
            googleMapMode = "r";
        } else if (NAVIGATE_MODE_WALK.equals(mode)) {
            googleMapMode = "w";
        }
        return googleMapMode;
    }


    /**
     * Uses the coordinate strings exactly as given, with no parsing or conversion, and appends
     * directionsmode only for a non-empty mode.
     */
    private void openGoogleMap(String fromLongitude, String fromLatitude, String fromName, String toLongitude, String toLatitude,
                               String toAddr, String mode) {
        if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
            CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
            return;
        }

        Intent intent;
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("http://maps.google.com/maps?");
        strBuffer.append("saddr=" + fromLatitude + "," + fromLongitude);
        strBuffer.append("&daddr=" + toLatitude + "," + toLongitude);
        if (!TextUtils.isEmpty(mode)) {
            strBuffer.append(String.format("&directionsmode=%s", mode));
        }
        String navAddrs = strBuffer.toString();

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navAddrs));
        intent.addFlags(0);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start google map exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }


    // 腾讯地图：onlyToLocation为true时不传起点，使用当前位置
    private void openTenCentGuideMap(String fromLongitude, String fromLatitude, String fromName, String toLongitude, String toLatitude,
                                     String toAddr, String isGPSCoord, String mode, boolean onlyToLocation) {
        // Any exception past the destination check is only printed, so no toast is shown for it.
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }
            // Zero start coordinates stand for no usable start and are replaced by CurrentLocation
            // below.
            double fromLat = 0.0;
            double fromLon = 0.0;
            CtripMapLatLng fromMapCoord = parseLatlngFromStr(fromLatitude, fromLongitude, isGPSCoord);
            // With onlyToLocation false, an unparseable start ends the launch; with true, a null
            // start is allowed through to conversion.
            if (!onlyToLocation) {
                if (fromMapCoord == null) {
                    return;
                }
            }
            CtripMapLatLng toMapCoord = parseLatlngFromStr(toLatitude, toLongitude, isGPSCoord);
            if (toMapCoord == null) {
                return;
            }
            fromMapCoord = GeoUtils.convertGeoTypeV2(fromMapCoord, MapType.TENCENT);
            if (fromMapCoord != null) {
                fromLat = fromMapCoord.getLatitude();
                fromLon = fromMapCoord.getLongitude();
            }
            // toLat and toLon stay 0.0 if conversion yields null, and the URI is still sent.
            toMapCoord = GeoUtils.convertGeoTypeV2(toMapCoord, MapType.TENCENT);

            double toLat = 0.0;
            double toLon = 0.0;
            if (toMapCoord != null) {
                toLat = toMapCoord.getLatitude();
                toLon = toMapCoord.getLongitude();
            }
            // For example, onlyToLocation true always sends fromcoord=CurrentLocation; otherwise a
            // start that ends up as 0.0,0.0 is sent as CurrentLocation as well.
            String fromCoordsString = fromLat + "," + fromLon;
            if (onlyToLocation) {
                fromCoordsString = "CurrentLocation";
            } else {
                if (0.0 == fromLat && 0.0 == fromLon) {
                    fromCoordsString = "CurrentLocation";
                }
            }

            StringBuilder tencenUrl = new StringBuilder("qqmap://map/routeplan?");
            tencenUrl.append("type=")
                    .append(convertTenCentNavigationMode(mode)).append("&from=")
                    .append(Uri.encode(fromName)).append("&fromcoord=")
                    .append(fromCoordsString).append("&to=")
                    .append(Uri.encode(toAddr)).append("&tocoord=")
                    .append(toLat).append(",").append(toLon);


            // No action or package is set, so the activity is resolved from the qqmap URI alone.
            Intent i = new Intent();

            i.setData(Uri.parse(tencenUrl.toString()));
            mContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching is exact and case-sensitive, so Walking with a capital W falls back to drive.
     */
    private static String convertTenCentNavigationMode(String mode) {
        String tecentMapMode = "drive";
        if (NAVIGATE_MODE_TRANS.equals(mode)) {
            tecentMapMode = "bus";
        } else if (NAVIGATE_MODE_WALK.equals(mode)) {
            tecentMapMode = "walk";
        }
        return tecentMapMode;
    }

    /**
     * @param onlyDest 为true时起点坐标解析失败也继续
     */
    private void openAutoNaviMap(String fromLongitude, String fromLatitude, String fromName, String toLongitude, String toLatitude,
                                 String toAddr, String isGPSCoord, String mode, boolean onlyDest) {
        try {
            if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
                CommonUtil.showToast("导航信息获取失败，暂时无法导航，建议检查手机内存或者网络后再试");
                return;
            }

            // The start is parsed before the onlyDest check, and a null start is rejected only
            // when onlyDest is false.
            CtripMapLatLng fromMapCoord = parseLatlngFromStr(fromLatitude, fromLongitude, isGPSCoord);
            if (!onlyDest) {
                if (fromMapCoord == null) {
                    return;
                }
            }

            CtripMapLatLng toMapCoord = parseLatlngFromStr(toLatitude, toLongitude, isGPSCoord);
            if (toMapCoord == null) {
                return;
            }

            fromMapCoord = GeoUtils.convertGeoTypeV2(fromMapCoord, MapType.GAODE);
            toMapCoord = GeoUtils.convertGeoTypeV2(toMapCoord, MapType.GAODE);

            Intent intent;
            LogUtil.d("toLatitude:" + toLatitude + "toLongitude:" + toLongitude);
            // getVersionCode returns 0 when the package is not installed, which is below the
            // minimum, so a missing app gets the not-supported toast.
            double versionNo = getVersionCode(mContext, "com.autonavi.minimap");
            LogUtil.d("versionNo:" + versionNo);
            if (versionNo < AUTO_NAVI_SUPPORT_MIN_VERSION_CODE) {
                CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
                return;
            }

            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("androidamap://route?sourceApplication=ctrip");
            strBuffer.append("&slat=" + fromMapCoord.getLatitude() + "&slon=" + fromMapCoord.getLongitude());
            strBuffer.append(("&sname=" + Uri.encode(TextUtils.isEmpty(fromName) ? "起点" : fromName)));
            strBuffer.append("&dlat=" + toMapCoord.getLatitude() + "&dlon=" + toMapCoord.getLongitude());
            strBuffer.append(("&dname=" + Uri.encode(TextUtils.isEmpty(toAddr) ? "终点" : toAddr)));
            strBuffer.append("&dev=0");
            strBuffer.append("&m=0");
            // Route type 2 is used for an empty or unrecognised mode; transit gives 1 and walking
            // gives 4. Unlike the Google and Tencent converters, this check ignores case.
            int type = 2;
            if (!TextUtils.isEmpty(mode)) {
                if (NAVIGATE_MODE_TRANS.equalsIgnoreCase(mode)) {
                    type = 1;
                } else if (NAVIGATE_MODE_WALK.equalsIgnoreCase(mode)) {
                    type = 4;
                }
            }
            strBuffer.append("&t=" + type);
            String intentUri = strBuffer.toString();

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Restricts resolution of the intent to that one package.
            intent.setPackage("com.autonavi.minimap");

            mContext.startActivity(intent);

        } catch (Exception e) {
            // Any exception in this launcher, including a failed startActivity, is logged and
            // shown as the not-supported toast.
            LogUtil.e("start auto naviMap exception:" + e);
            CommonUtil.showToast(mContext.getString(R.string.map_navigation_not_support_tip));
        }
    }

    private CtripMapLatLng parseLatlngFromStr(String latStr, String lonStr, String isGPSCoord) {
        // Returns null only when either string is empty. When a number does not parse, the error
        // is printed and setLatLng is skipped, but the object is still returned with its
        // coordinate type set.
        if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lonStr)) {
            // 创建经纬度
            CtripMapLatLng mapCoord = new CtripMapLatLng();
            try {
                mapCoord.setLatLng(Double.parseDouble(latStr), Double.parseDouble(lonStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // BD09 and bd09ll both map to BD09, case-insensitively; null or any other value
            // becomes UNKNOWN.
            if ("BD09".equalsIgnoreCase(isGPSCoord) || "bd09ll".equalsIgnoreCase(isGPSCoord)) {
                mapCoord.setCoordinateType(GeoType.BD09);
            } else if ("WGS84".equalsIgnoreCase(isGPSCoord)) {
                mapCoord.setCoordinateType(GeoType.WGS84);
            } else if ("GCJ02".equalsIgnoreCase(isGPSCoord)) {
                mapCoord.setCoordinateType(GeoType.GCJ02);
            } else {
                mapCoord.setCoordinateType(GeoType.UNKNOWN);
            }
            return mapCoord;
        }

        return null;
    }


    /**
     * Reads the integer versionCode of the installed package; a package that is not installed is
     * printed and yields 0.
     */
    private int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
