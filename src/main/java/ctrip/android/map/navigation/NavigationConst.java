/*
 * Plain constants: a display name for each supported map, the Android package names of the map
 * apps, and one numeric threshold.
 */
package ctrip.android.map.navigation;

/**
 * Only static final fields; the class holds no state.
 */
public class NavigationConst {

    /**
     * 地图名称
     */
    public static final String NAV_GAODE_MAP_NAME = "AMap";
    public static final String NAV_BAIDU_MAP_NAME = "BaiduMap";
    public static final String NAV_BEIJING_MAP_NAME = "BeijingMap";
    public static final String NAV_TENCENT_MAP_NAME = "TencentMap";
    public static final String NAV_GOOGLE_MAP_NAME = "GoogleMap";

    /**
     * 地图包名
     */
    public static final String PACKAGE_GOOGLE_MAP_NAME = "com.google.android.apps.maps";
    public static final String PACKAGE_BAIDU_MAP_NAME = "com.baidu.BaiduMap";
    public static final String PACKAGE_AUTONAVI_MAP_NAME = "com.autonavi.minimap";//高德地图
    public static final String PACKAGE_BEIJING_MAP_NAME = "com.bjmap.baidu";
    public static final String PACKAGE_TENCENT_MAP_NAME = "com.tencent.map";//腾讯地图

    /**
     * 地图参数
     */
    public static final double AUTO_NAVI_SUPPORT_MIN_VERSION_CODE = 153;// 高德地图支持的最小版本号


}
