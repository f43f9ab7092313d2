/*
 * Collects device, app, network and carrier attributes as strings for the analytics agent, caching
 * many of them in static volatile fields. getSystemInfo is the main entry point. It merges the
 * app, build and device maps with network type, carrier, locale, IMEI, root and emulator flags,
 * process name, ROM and density into one map keyed by the public constants. Privacy-sensitive
 * reads go through the SystemInfoMetric$_boostWeave wrappers, which may withhold the value. Some
 * getters return fixed values: getMacAddress returns preDefaultMac, and the IMEI and IMSI getters
 * return empty strings.
 */
package com.ctrip.ubt.mobile.metric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.RomUtils;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SystemInfoMetric {
    public static final String TIME_ZONE = "timezone";
    public static final String SYSTEM_VERSION = "osver";
    public static final String MANUFACTURER = "mfr";
    public static final String MODEL = "model";
    public static final String SDK_VERSION = "sdkver";
    public static final String IMEI = "imei";
    public static final String MAC = "mac";
    public static final String SCREEN_SIZE = "screen";
    public static final String SCREEN_SIZE_REL = "screen_rel";
    public static final String ACCESS = "access";
    public static final String CARRIER = "carrier";
    public static final String PROXY = "proxy";
    public static final String APP_PACKAGE_NAME = "pkg";
    public static final String APP_VERSION_NAME = "appver";
    public static final String LANG = "lang";
    /**
     * A value of -1 means not yet read; getDeviceInfo, getScreenWidth and getScreenHeight fill
     * these in.
     */
    static private int screenWidth = -1;
    static private int screenHeight = -1;
    /**
     * These start as "0", but getTelePhoneIMEI and getTelePhoneIMSI overwrite them with empty
     * strings.
     */
    static private volatile String imeiValue = "0";
    static private volatile String imsiValue = "0";
    /**
     * An empty value means unresolved; getRawCarrier queries only while this is empty and only in
     * the main process.
     */
    static private volatile String rawCarrier = "";
    /**
     * Holds the comma-joined subscription display names built by getAllCarriers; when non-empty it
     * replaces rawCarrier during a carrier query.
     */
    static private volatile String allSimCarrier = "";
    static private volatile String appVer = "";
    /**
     * Set on the first getDisplayMetrics call and never refreshed afterwards.
     */
    static private volatile DisplayMetrics displayMetrics;
    /**
     * Boxed so that null can mean the check has not run yet.
     */
    static private volatile Boolean isEmulatorDevice;
    /**
     * Filled once by getMacAddressAboveSDK23; empty means no scan has stored a result.
     */
    static private volatile String mac = "";
    /**
     * Lazy caches where null means not built. Only systemInfo is rebuilt when it is present but
     * incomplete.
     */
    static private volatile Map<String, String> systemInfo;
    static private volatile Map<String, String> appInfo;
    static private volatile Map<String, String> builderInfo;
    static private volatile Map<String, String> deviceInfo;
    /**
     * Returned whenever a real address is not read, whether it is disabled, lacks permission or is
     * not found.
     */
    static private final String preDefaultMac = "02:00:00:00:00:11";
    /**
     * Uses three states: 0 means no su found, 1 means su found, and 2 means not checked yet.
     */
    static private volatile int rootState = 2;


    public static final String LOG_TAG = "UBTMobileAgent-"
            + SystemInfoMetric.class.getSimpleName();

    public static final String USB = "usb";

    private SystemInfoMetric() {
    }

    /**
     * The map is rebuilt while it is null, empty or lacks the package name. If a step throws, the finally block still
     * caches the keys put so far. If nothing had been put, the empty map makes the next call
     * retry.
     */
    public static Map<String, String> getSystemInfo(Context context) {
        Map<String, String> info;
        // A map cached after a failed getAppInfo lacks the pkg key, so it keeps being rebuilt
        // until the package lookup succeeds.
        if (null == systemInfo || systemInfo.isEmpty() || !systemInfo.containsKey(APP_PACKAGE_NAME)) {
            info = new HashMap<>();
            try {
                info.put("os", "Android");
                info.put(TIME_ZONE, TimeZone.getDefault().getID());
                Map<String, String> app = getAppInfo(context);
                // getAppInfo returns null when the package lookup failed, in which case pkg and
                // appver are simply absent.
                if (null != app) {
                    info.putAll(app);
                }
                info.putAll(getBuilderInfo(context));
                info.putAll(getDeviceInfo(context));
                info.put(ACCESS, getNetType(context));
                info.put(CARRIER, getRawCarrier(context));
                // The proxy key is always empty in this map; getProxy computes its own value
                // separately.
                info.put(PROXY, "");
                info.put(LANG, getLang(context));
                // getTelePhoneIMEI clears the cached identifiers and returns "", so imei is always
                // empty here.
                info.put(IMEI, getTelePhoneIMEI(context));
                info.put("root", String.valueOf(isRoot()));
                info.put("emu", String.valueOf(isEmulator(context)));
                info.put("pname", getProcessName());
                info.put(USB, "0");
                info.put("androidrom", RomUtils.getRomTypeString(context));
                info.put("androidromver", Build.VERSION.INCREMENTAL);
                info.put("scale", String.valueOf(PxDipUtil.getDesity(context)));
                systemInfo = info;
            } catch (Throwable e) {
                // Errors are only logged. The caller still receives the keys put before the throw,
                // because the finally block publishes the partial map.
                LogCatUtil.e(LOG_TAG, "getSystemInfo exception." + e.getMessage(), e);
            } finally {
                systemInfo = info;
            }
        }
        return systemInfo;
    }

    /**
     * Builds the pkg and appver keys from PackageManager. appInfo stays null after any failure, so
     * each later call retries, and callers must handle a null return.
     */
    public static Map<String, String> getAppInfo(Context context) {
        Map<String, String> info;
        if (null == appInfo) {
            info = new HashMap<>();
            try {
                PackageInfo pkg;
                PackageManager pkgManager = context.getPackageManager();
                pkg = pkgManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (null != pkg) {
                    // A missing versionName is reported as the literal string "null". The same
                    // value goes into the static appVer read by getAppVer.
                    String appVer = "null";
                    if (null != pkg.versionName) {
                        appVer = pkg.versionName;
                    }
                    SystemInfoMetric.appVer = appVer;
                    info.put(APP_PACKAGE_NAME, pkg.packageName);
                    info.put(APP_VERSION_NAME, appVer);
                    appInfo = info;
                }
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG, "getAppInfo exception." + e.getMessage(), e);
            }
        }
        return appInfo;
    }

    /**
     * Cached after the first call. It holds the OS release, model and manufacturer from Build,
     * plus a fixed SDK version string.
     */
    public static Map<String, String> getBuilderInfo(Context context) {
        if (null == builderInfo) {
            HashMap<String, String> info = new HashMap<>();
            info.put(SYSTEM_VERSION, Build.VERSION.RELEASE);
            info.put(SDK_VERSION, "3.9.15.0");
            info.put(MODEL, Build.MODEL);
            info.put(MANUFACTURER, Build.MANUFACTURER);
            builderInfo = info;
        }
        return builderInfo;
    }

    /**
     * Built once and cached. screen is width*height from the cached metrics, for example
     * "1080*2340". screen_rel is the real display size, and mac always comes from getMacAddress.
     * It also seeds screenWidth and screenHeight.
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        if (null == deviceInfo) {
            Map<String, String> info = new HashMap<>();
            DisplayMetrics dm = getDisplayMetrics(context);
            info.put(SCREEN_SIZE, new String(dm.widthPixels
                    + "*" + dm.heightPixels));
            info.put(SCREEN_SIZE_REL, getRealDisplay(context));
            info.put(MAC, getMacAddress(context));
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            deviceInfo = info;
        }
        return deviceInfo;
    }


    /**
     * Reads the width lazily through the dispatcher's context and the cached metrics; the value
     * stays -1 if the metrics are null.
     */
    public static int getScreenWidth() {
        if (screenWidth < 0) {
            Context context = DispatcherContext.getInstance().getContext();
            DisplayMetrics dm = getDisplayMetrics(context);
            if (null != dm) {
                screenWidth = dm.widthPixels;
            }
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight < 0) {
            Context context = DispatcherContext.getInstance().getContext();
            DisplayMetrics dm = getDisplayMetrics(context);
            if (null != dm) {
                screenHeight = dm.heightPixels;
            }
        }
        return screenHeight;
    }

    /**
     * Cached on first use, so later size or orientation changes are not reflected.
     * Display.getMetrics can report a smaller area than getRealSize, which is why screen and
     * screen_rel may differ.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (null == displayMetrics) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(dm);
            displayMetrics = dm;
        }
        return displayMetrics;
    }

    /**
     * Not cached. It returns "0*0" for a null context or when any lookup throws. Otherwise it
     * returns the full display size formatted with the US locale, for example "1080*2400".
     */
    public static String getRealDisplay(Context context) {
        String result = "0*0";
        try {
            if (context != null) {
                Point point = new Point();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                display.getRealSize(point);
                result = StringUtil.formatToUSString("%d*%d", point.x, point.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Ignores the context and always returns preDefaultMac; the interface scan lives in
     * getMacAddressAboveSDK23.
     */
    public static String getMacAddress(Context context) {
        return preDefaultMac;
    }

    /**
     * Returns preDefaultMac without caching when the initiator disables MAC reading or
     * ACCESS_FINE_LOCATION is not granted, so a later call can still scan once those change.
     */
    public static String getMacAddressAboveSDK23() {
        String wifiAddress = "";
        final boolean isDisableGetMac = UBTInitiator.getInstance().isDisableGetMac();
        if (isDisableGetMac) {
            return preDefaultMac;
        }

        // 判断是否有 ACCESS_FINE_LOCATION 权限
        boolean hasPermission = SystemUtil.checkHasPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasPermission) {
            return preDefaultMac;
        }

        if (StringUtil.emptyOrNull(mac)) {// 为空才进行获取，同时保存于内存使用
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                // Stops at the first interface whose name starts with wlan0 or eth0, in
                // enumeration order. If neither appears, wifiAddress stays empty and preDefaultMac
                // is stored.
                while (interfaces.hasMoreElements()) {
                    NetworkInterface net = interfaces.nextElement();
                    if (net.getName().startsWith("wlan0")) {
                        wifiAddress = getHardwareMacAddress(net);
                        break;
                    } else if (net.getName().startsWith("eth0")) {
                        wifiAddress = getHardwareMacAddress(net);
                        break;
                    }
                }
            } catch (Exception ex) {
                // A failed scan still falls through and stores preDefaultMac in mac, so the scan
                // is not retried in this process.
                LogCatUtil.e("getMacAddressAboveSDK23", "getMacAddressAboveSDK23 Exception");
            }

            // 获取不到时使用默认 mac 地址
            mac = !TextUtils.isEmpty(wifiAddress) ? wifiAddress : preDefaultMac;
        }

        return mac;
    }

    /**
     * Formats each byte as two uppercase hex digits plus a colon, then drops the trailing colon.
     * For example, bytes 0A 1B 2C 3D 4E 5F become "0A:1B:2C:3D:4E:5F". A null or empty array, a
     * denied hook or an exception gives "".
     */
    private static String getHardwareMacAddress(NetworkInterface networkInterface) {
        String address = "";
        try {
            byte[] byteArray = SystemInfoMetric$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_java_net_NetworkInterfaceHook_getHardwareAddress(networkInterface);
            if (byteArray == null || byteArray.length == 0)
                return address;
            StringBuilder strBuilder = new StringBuilder();
            for (byte b : byteArray) {
                strBuilder.append(StringUtil.formatToUSString("%02X:", b));
            }
            if (strBuilder.length() > 0) {
                strBuilder.deleteCharAt(strBuilder.length() - 1);
            }
            address = strBuilder.toString();
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "getHardwareMacAddress exception:", e);
        }
        return address;
    }

    /**
     * Resets both cached identifiers to empty and always returns ""; the context is not read.
     */
    public static String getTelePhoneIMEI(Context context) {

        imeiValue = "";
        imsiValue = "";

        return imeiValue;
    }

    /**
     * Always returns an empty string and stores it in imsiValue.
     */
    public static String getTelePhoneIMSI(Context context) {
        imsiValue = "";
        return imsiValue;
    }


    /**
     * Only the main process queries, and only while rawCarrier is empty. It tries the SIM operator
     * name first, then the network operator name if that is empty and openAllCarriers is on. Other
     * processes, or calls after a non-empty result, get the cached value unchanged.
     */
    private static String getRawCarrier(Context context) {
        if (!UBTMobileAgent.getInstance().isRunInMainProcess() || !"".equals(rawCarrier)) {
            return rawCarrier;
        }

        try {
            if (UBTMobileAgent.getInstance().isRunInMainProcess() && "".equals(rawCarrier)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != manager) {
                    rawCarrier = manager.getSimOperatorName();
                    rawCarrier = getUnNullString(rawCarrier);
                }
                if ((TextUtils.isEmpty(rawCarrier) || TextUtils.isEmpty(rawCarrier)) && DispatcherContext.getInstance().openAllCarriers()) {
                    rawCarrier = manager.getNetworkOperatorName();
                    rawCarrier = getUnNullString(rawCarrier);
                }

            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "getRawCarrier exception." + e.getMessage(), e);
        } finally {
            // This override runs only on calls that reached the query. A non-empty allSimCarrier
            // from getAllCarriers replaces the operator name, so the subscription list wins when
            // both exist.
            if (!TextUtils.isEmpty(allSimCarrier)) {
                rawCarrier = allSimCarrier;
            }
        }
        return rawCarrier;
    }

    /**
     * Runs only in the main process, while allSimCarrier is empty and openAllCarriers is on. It
     * joins the display names of non-null subscriptions with commas, so two SIMs named A and B
     * give "A,B". A null list from the hook leaves the value empty, so a later call retries.
     */
    public static String getAllCarriers(Context context) {
        try {
            if (UBTMobileAgent.getInstance().isRunInMainProcess() && "".equals(allSimCarrier) && DispatcherContext.getInstance().openAllCarriers()) {
                SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> subscriptionInfos =
                        SystemInfoMetric$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_telephony_SubscriptionManagerHook_getActiveSubscriptionInfoList(manager);
                if (null != subscriptionInfos) {
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
                        if (subscriptionInfo != null) {
                            if (TextUtils.isEmpty(allSimCarrier)) {
                                // The empty-string prefix converts the CharSequence display name
                                // to a String; a null name becomes the text "null".
                                allSimCarrier = "" + subscriptionInfo.getDisplayName();// 使用DisplayName
                            } else {
                                allSimCarrier = allSimCarrier + "," + subscriptionInfo.getDisplayName();
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "getAllCarriers exception." + e.getMessage(), e);
        }
        return allSimCarrier;
    }

    /**
     * Built fresh on every call. Null or empty strings become "", and any exception returns the
     * keys gathered so far. SimOperator goes through the privacy hook, so it is "" when the hook
     * denies it.
     */
    public static Map<String, String> getRoamingInfo(Context context) {

        Map<String, String> roamingInfo = new HashMap<>(8);

        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (null != manager) {
                // MobileCountryCode stores the network country ISO, and MobileNetworkCode below
                // stores the SIM country ISO.
                roamingInfo.put("MobileCountryCode", getUnNullString(manager.getNetworkCountryIso()));
                roamingInfo.put("SimOperator", getUnNullString(SystemInfoMetric$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_telephony_TelephonyManagerHook_getSimOperator(manager)));
                roamingInfo.put("SimOperatorName", getUnNullString(manager.getSimOperatorName()));
                roamingInfo.put("NetworkOperator", getUnNullString(manager.getNetworkOperator()));
                roamingInfo.put("NetworkOperatorName", getUnNullString(manager.getNetworkOperatorName()));

                boolean isNetworkRoaming = manager.isNetworkRoaming();//IsRoaming
                roamingInfo.put("IsRoaming", String.valueOf(isNetworkRoaming));
                roamingInfo.put("MobileNetworkCode", getUnNullString(manager.getSimCountryIso()));
            }

        } catch (Exception exc) {
            ;
        }
        return roamingInfo;

    }


    /**
     * Maps NetworkUtil's type constant to a label, with any unmatched value becoming "unknown".
     * The final toUpperCase turns "none" and "unknown" into NONE and UNKNOWN.
     */
    public static String getNetType(Context context) {
        int netType = NetworkUtil.getNetworkType(context);
        String accessState =
                netType == Constant.NET_TYPE_WIFI ? "WIFI" :
                        netType == Constant.NET_TYPE_3G ? "3G" :
                                netType == Constant.NET_TYPE_2G ? "2G" :
                                        netType == Constant.NET_TYPE_4G ? "4G" :
                                                netType == Constant.NET_TYPE_5G ? "5G" :
                                                        netType == Constant.NET_TYPE_NONE ? "none" : "unknown";
        return accessState.toUpperCase();
    }

    /**
     * Uses Locale.toString, which gives forms such as "en_US" rather than a hyphenated language
     * tag.
     */
    private static String getLang(Context context) {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }


    /**
     * Computed once. It is true if any listed Build property matches a known emulator value.
     * Otherwise it falls back to the IMEI test, which yields false because getTelePhoneIMEI
     * returns "".
     */
    public static boolean isEmulator(Context context) {
        if (null == isEmulatorDevice) {
            try {
                isEmulatorDevice = Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")
                        || Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86")
                        || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("vbox")
                        || "sdk".equals(Build.PRODUCT) || "sdk_x86".equals(Build.PRODUCT)
                        || Build.FINGERPRINT.contains("generic") || "goldfish".equals(Build.HARDWARE);

                if (!isEmulatorDevice) {
                    String imei = getTelePhoneIMEI(context);
                    isEmulatorDevice = imei == null || imei.equals("000000000000000");
                }
            } catch (Exception e) {

            }
        }
        return isEmulatorDevice;
    }

    /**
     * Checks for a file named su in five system directories and caches the outcome in rootState,
     * returning true at the first hit. An exception ends the search and records false.
     */
    public static boolean isRoot() {
        if (rootState == 0) {
            return false;
        }
        if (rootState == 1) {
            return true;
        }
        File f = null;
        final String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                f = new File(kSuSearchPaths[i] + "su");
                if (f != null && f.exists()) {
                    rootState = 1;
                    return true;
                }
            }
        } catch (Exception e) {

        }
        rootState = 0;
        return false;
    }


    public static String createReqUserAgentString(Context context) {
        String packageName = "";
        String appver = "";
        Map<String, String> appinfo = getAppInfo(context);
        try {
            packageName = appinfo.get(APP_PACKAGE_NAME);
            appver = appinfo.get(APP_VERSION_NAME);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 格式如  包名/版本号 Android SDK/3.9.15.0
        return StringUtil.formatToUSString("%s/%s %s/%s", packageName, appver, "Android SDK", "3.9.15.0");
    }

    /**
     * Treats whatever StringUtil.emptyOrNull reports as empty as "", so the map values built with
     * it are never null.
     */
    private static String getUnNullString(String value) {
        if (StringUtil.emptyOrNull(value)) {
            return "";
        }
        return value;
    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it throws.
     */
    public static int getAndroidAPILevel() {
        int apiLevel = 0;
        try {
            apiLevel = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return apiLevel;
    }


    /**
     * Reads the SSID through both privacy hooks. A denied connection-info call yields null, and
     * any resulting throw is caught, so the result is "" whenever either hook denies or no context
     * is set.
     */
    public static String getWifiSSID() {
        String SSID = "";
        try {
            Context context = DispatcherContext.getInstance().getContext();
            if (null != context) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = SystemInfoMetric$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_net_wifi_WifiManagerHook_getConnectionInfo(wifi);
                SSID = SystemInfoMetric$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_net_wifi_WifiInfoHook_getSSID(wifiInfo);
            }
        } catch (Throwable e) {
            SSID = "";
        }
        return SSID;
    }


    public static String getProcessName() {
        return SystemUtil.getCurrentProcessName();
    }

    /**
     * True only when processName equals the package name plus one of five fixed suffixes. For
     * example, "com.example:pushservice" matches, but "com.example:other" does not.
     */
    public static boolean isCtripRomteProcess(Context context, String processName) {
        boolean isRemoteProcess = false;
        try {
            if (!TextUtils.isEmpty(processName)) {
                String main = context.getPackageName();
                if (processName.equals(main + ":remote")
                        || processName.equals(main + ":pushsdk.v1")
                        || processName.equals(main + ":pushservice")
                        || processName.equals(main + ":publicproduct")
                        || processName.equals(main + ":cdexopt")) {
                    isRemoteProcess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRemoteProcess;
    }

    // 共有三个类型，NONE(默认), HTTP(wifi代理), VPN(vpn代理)
    public static String getProxy(Context context) {
        if (null != context) {
            // The Wi-Fi proxy is checked first, so a device with both a proxy setting and a VPN
            // reports HTTP.
            boolean ret = isWifiProxy(context);
            if (ret) {
                return "HTTP";
            }

            if (isVpnUsed()) {
                return "VPN";
            }
        }
        return "NONE";
    }

    /**
     * Reads the http.proxyHost and http.proxyPort system properties. A missing port becomes -1,
     * and a non-numeric port makes parseInt throw, which also leaves -1. Only a non-empty host
     * with a parsed port, such as 8080, gives true.
     */
    private static boolean isWifiProxy(Context context) {

        String proxyAddress = "";
        int proxyPort = -1;
        try {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            if (TextUtils.isEmpty(portStr)) {
                portStr = "-1";
            }
            proxyPort = Integer.parseInt(portStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;

    }

    /**
     * True if an interface named exactly tun0 or ppp0 is up and has at least one address. Other
     * interface names are not matched, and any exception gives false.
     */
    private static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return false;
            }
            java.util.List<NetworkInterface> networkInterfacesList = Collections.list(networkInterfaces);
            for (NetworkInterface networkInterface : networkInterfacesList) {
                if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0) {
                    if ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName())) {
                        return true;
                    }
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Empty until getAppInfo succeeds once; it may be the string "null" when the package has no
     * version name.
     */
    public static String getAppVer() {
        return appVer;
    }

}
