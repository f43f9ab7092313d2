/*
 * Wraps the mobile analytics agent singleton for the app. initAppEnvironment finds this process's
 * name through the privacy-hooked process list and uses it to decide whether this is the main
 * process. It then initializes the agent for DEV or PRD, pushes global device, location and
 * network variables, and seeds and sends the traffic-byte delta metrics. The remaining static
 * methods forward page views, events, metrics and traces to the agent. The page and marketing
 * paths first merge app, locale and device fields into the caller's map.
 */
package ctrip.common.ubt;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.UBTObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTHMTType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.common.util.AppInfoUtil;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.EmulatorUtils;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CtripActionLogUtil {
    /**
     * Created lazily by getInstance. The class holds no instance state, so every logging method is
     * static.
     */
    private static CtripActionLogUtil actionLogUtil;
    /**
     * Becomes true on the first setUBTInitEnv call with a non-null context and is never reset
     * here.
     */
    public static boolean hasUBTInit = false;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized CtripActionLogUtil getInstance() {
        if (actionLogUtil == null) {
            actionLogUtil = new CtripActionLogUtil();
        }
        return actionLogUtil;
    }

    private CtripActionLogUtil() {
    }

    private static long getReceivedBytes() {
        int uid = Process.myUid();
        // A counter the platform cannot report (UNSUPPORTED) is mapped to 0. The counter is read
        // twice, so the returned value comes from the second read.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getUidRxBytes(uid);
    }

    private static long getSentBytes() {
        int uid = Process.myUid();
        return TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getUidTxBytes(uid);
    }

    /**
     * Registers the two byte counters as baselines under the same metric names that
     * logNativeDataFlow and logHybridDataFlowWithTags later send.
     */
    private static void initNativeDataFlow() {
        long receivedBytes = getReceivedBytes();
        long sentBytes = getSentBytes();
        UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes);
        UBTMobileAgent.getInstance().initDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes);
    }

    /**
     * create pv identify
     *
     * @return
     */
    public static int createPageviewIdentify() {
        return UBTMobileAgent.getInstance().createPageviewIdentify();
    }

    /**
     * 日志记录Native的流量数据
     */
    public static void logNativeDataFlow() {
        long receivedBytes = getReceivedBytes();
        long sentBytes = getSentBytes();

        // Sends the current cumulative counters for this app's uid with no tags. Any delta is
        // computed by the agent against the registered baseline.
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes, null);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes, null);
    }


    /**
     * 日志记录Hybrid的流量数据
     */
    public static void logHybridDataFlowWithTags(HashMap<String, String> tags) {
        long receivedBytes = getReceivedBytes();
        long sentBytes = getSentBytes();

        // Same metrics as logNativeDataFlow, but carrying the caller's tags.
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.receivedBytes", receivedBytes, tags);
        UBTMobileAgent.getInstance().sendDeltaMetric("fx.ubt.mobile.pv.sentBytes", sentBytes, tags);
    }

    /**
     * 初始化UBT
     *
     * @param appContext
     */
    public static void initAppEnvironment(Context appContext) {
        String clientID = ClientID.getClientID();
        String appKey = "5107";
        int appPid = Process.myPid();
        String appName = "";
        // When the privacy check does not answer listen, the hook returns an empty list. appName
        // then stays "", so isMainProcess is false even in the main process.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos =
                CtripActionLogHooks.getRunningAppProcessesHook((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE));
        if (runningAppProcessInfos != null) {
            // There is no break, so if several entries share this pid the last one wins.
            for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcessInfos) {
                if (procInfo.pid == appPid) {
                    appName = procInfo.processName;
                }
            }
        }
        // The main process is the one whose name equals the package name. For example, a process
        // named with a ":push" suffix after the package name is not the main one.
        boolean isMainProcess = appName.equals(appContext.getPackageName());
        if (Env.isTestEnv()) {
            UBTMobileAgent.getInstance().init(appContext, appKey, clientID, isMainProcess, Environment.DEV);
        } else {
            UBTMobileAgent.getInstance().init(appContext, appKey, clientID, isMainProcess, Environment.PRD);
        }
        // Global variables are set before the byte metrics are seeded and then sent, so the first
        // traffic report already carries them.
        setUBTInitEnv(appContext);
        initNativeDataFlow();
        logNativeDataFlow();
    }

    /**
     * AppPropVis数据需要重新设置全局变量
     *
     * @param context
     */
    public static void setUBTInitEnv(Context context) {
        setUBTInitEnv(context, false);
    }

    /**
     * 设置全局变量，可选重新检测模拟器
     *
     * @param context
     * @param isReCalculateEmulator
     */
    public static void setUBTInitEnv(Context context, boolean isReCalculateEmulator) {
        // A null context returns early and leaves hasUBTInit unchanged.
        if (context == null) return;
        hasUBTInit = true;
        HashMap<String, Object> appStatusInfo = getAppStatusInfo(context);
        boolean mEmulator = false;
        if (isReCalculateEmulator) {
            // The isEmulatorV2 key is added only when re-detection is requested. Otherwise the key
            // is absent from the map.
            mEmulator = EmulatorUtils.isEmulator();
            appStatusInfo.put("isEmulatorV2", mEmulator);
        }
        // The map holds everything getAppStatusInfo collected, plus the optional emulator flag.
        UBTMobileAgent.getInstance().setGlobalVars(appStatusInfo);
    }


    public static void freeUBTEnv() {
        UBTMobileAgent.getInstance().appTerminated();
    }

    /**
     * AppPropVis数据设置
     *
     * @param globalVars
     */
    public static void setEnvironmentWithParams(Map<String, Object> globalVars) {
        UBTMobileAgent.getInstance().setGlobalVars(globalVars);
    }

    /**
     * 日志记录
     *
     * @param name
     */
    public static void logPage(String name) {
        logPage(name, null);
    }

    public static void logPage(String name, Map<String, Object> tags) {
        logPage(name, tags, null);
    }

    /**
     * 日志记录
     *
     * @param name
     * @param pvAttributes
     */
    public static void logPage(String name, Map<String, Object> tags, Map<String, String> pvAttributes) {
        Tick.start("ActionLog_logPage");
        // Null or empty names log nothing, and no traffic metrics are sent for them.
        if (name == null || name.length() == 0) {
            return;
        }

        Tick.start("logNativeDataFlow");
        // Each page view first reports the traffic byte counters, so traffic is attributed per
        // page view.
        logNativeDataFlow();
        Tick.end();

        Tick.start("startPageView with PVAttributes");
        // A null tags map is replaced by a new one. A non-null map from the caller is filled in
        // place.
        tags = appendRemarketingParams(tags);
        UBTMobileAgent.getInstance().startPageView(name, tags, pvAttributes);
        Tick.end();
    }

    /**
     * 打印hybird半路app的移动营销
     *
     * @param url
     * @param extras
     */
    public static void logPage4Hybrid(String url, Map<String, Object> extras) {
        if (StringUtil.emptyOrNull(url))
            return;
        extras = appendRemarketingParams(extras);
        // appendRemarketingParams never returns null, so the put is safe even when extras was
        // null.
        extras.put("url", url);
        UBTMobileAgent.getInstance().trace("o_remarking", extras);
    }

    public static void logCode(String code) {
        logCode(code, null);
    }

    public static void logCode(String code, Map<String, Object> data) {
        // Every code is sent with the fixed type pair "control"/"click".
        UBTMobileAgent.getInstance().sendEvent(code, "control", "click", data);
    }

    /**
     * 一次指标日志
     *
     * @param metricCode
     * @param value
     * @param tags
     */
    public static void logMetrics(String metricCode, Double value, Map<String, String> tags) {
        UBTMobileAgent.getInstance().sendMetric(metricCode, value, tags);
    }

    /**
     * 日志埋点
     *
     * @param key
     * @param value
     */
    public static void logTrace(String key, Object value) {
        logTrace(key, value, null);
    }

    public static void logTrace(String key, Object value, Map<String, String> tags) {
        Tick.start("trace");
        UBTMobileAgent.getInstance().trace(key, value, tags);
        Tick.end();
    }

    public static CtripActionObject logTraceWithCode(String key) {
        Tick.start("tracewithCode");
        // The agent result is wrapped even if it is null. CtripActionObject guards each call
        // against a null inner object.
        UBTObject ubtObject = UBTMobileAgent.getInstance().traceWithCode(key);
        Tick.end();
        return new CtripActionObject(ubtObject);
    }

    public static CtripActionObject setTraceCodeMap(CtripActionObject ubtObject, Map<String, String> map) {
        // A null wrapper is returned as null, and nothing is attached.
        if (ubtObject != null) {
            ubtObject.attachData(map);
        }
        return ubtObject;
    }

    /**
     * 日志埋点
     *
     * @param orderID
     * @param pageid
     */
    public static void logOrder(String orderID, String pageid, Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        // The caller's map gains orderID. Because logPage drops empty names, an empty pageid logs
        // nothing.
        map.put("orderID", orderID);
        logPage(pageid, map);
    }

    /**
     * 打印hybird半路app的移动营销
     *
     * @param pageid
     * @param extras
     */
    public static void logHybridMarketing(String pageid, Map<String, Object> extras) {
        if (StringUtil.emptyOrNull(pageid))
            return;
        extras = appendRemarketingParams(extras);
        extras.put("page_id", pageid);
        // Identical to logMarketing except for the trace key "o_remarking_hybrid".
        UBTMobileAgent.getInstance().trace("o_remarking_hybrid", extras);
    }


    /**
     * 打印半路app的移动营销
     *
     * @param pageid
     * @param extras
     */
    public static void logMarketing(String pageid, Map<String, Object> extras) {
        if (StringUtil.emptyOrNull(pageid))
            return;
        extras = appendRemarketingParams(extras);
        extras.put("page_id", pageid);
        // Uses the same trace key as logPage4Hybrid. The two differ only in adding page_id instead
        // of url.
        UBTMobileAgent.getInstance().trace("o_remarking", extras);
    }

    /**
     * Hybrid javascript日志采集
     *
     * @param trackId
     * @param data
     * @return
     */
    public static Map<String, String> trackJSLog(String trackId, Map data) {
        return UBTMobileAgent.getInstance().trackJSLog(trackId, data);
    }

    /**
     * 整合移动营销数据eg: country_no
     *
     * @param extra
     * @return
     */
    private static Map<String, Object> appendRemarketingParams(Map<String, Object> extra) {
        // The returned map is the same instance that was passed in, if it was non-null. Existing
        // keys with these names are overwritten.
        if (extra == null) {
            extra = new HashMap<>();
        }
        Context context = FoundationContextHolder.getContext();
        extra.put("app_version", AppInfoUtil.getVersionName(context));
        Locale locale = Locale.getDefault();
        // These are display names in the default locale's own language, not ISO codes.
        extra.put("country_no", locale.getDisplayCountry());
        extra.put("country_language", locale.getDisplayLanguage());
        // Goes through the privacy hook, so the id may be an empty string or a cached value rather
        // than a fresh read.
        extra.put("androidid", CtripActionLogHooks.getSecureStringHook(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        extra.put("view_time", DateUtil.getCalendarStrBySimpleDateFormat(DateUtil.getCurrentCalendar(), 2));
        extra.put("package", "com.ctrip.b.welfare");
        return extra;
    }


    private static void showToast(final String message) {
        // The message is posted to the UI thread, so this may be called from any thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(message);
            }
        });
    }

    private static HashMap<String, Object> getLocationInfo(HashMap<String, Object> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        CTCoordinate2D coordinate2D = CTLocationUtil.getCachedCoordinate();
        if (coordinate2D != null) {
            param.put("lat", coordinate2D.latitude);
            param.put("long", coordinate2D.longitude);
        }
        // Defaults are written first, so these keys are always present even when no cached city
        // exists.
        param.put("country", "Unknown");
        param.put("province", "Unknown");
        param.put("city", "Unknown");
        CTCtripCity ctCtripCity = CTLocationUtil.getCachedCtripCity();
        if (ctCtripCity != null) {
            if (ctCtripCity.CountryName != null)
                param.put("country", ctCtripCity.CountryName);
            if (ctCtripCity.ProvinceName != null)
                param.put("province", ctCtripCity.ProvinceName);
            ArrayList<CTCtripCity.CityEntity> cityEntities = ctCtripCity.CityEntities;
            // Only the first city entry is used, and its name and ID are taken from that same
            // entry.
            if (cityEntities.size() > 0) {
                CTCtripCity.CityEntity cityEntity = cityEntities.get(0);
                param.put("city", cityEntity.CityName);
                param.put("cityID", cityEntity.CityID);
            }
        }
        // 国内外/港澳台
        CTCountryType countryType = CTLocationUtil.getCachedCountryType();
        // Domestic maps to 0, OVERSEA to 1, and every other type to 2.
        switch (countryType) {
            case Domestic: {
                param.put("countryType", 0);
                break;
            }
            case OVERSEA: {
                param.put("countryType", 1);
                break;
            }
            default: {
                param.put("countryType", 2);
                break;
            }
        }
        //港澳台
        CTHMTType hmtType = CTLocationUtil.getCachedHMTType();
        // These regions override whatever country name the cached city supplied. For example, a
        // HONGKONG type replaces a CountryName read from the city with the Hong Kong label.
        switch (hmtType) {
            case HONGKONG: {
                param.put("country", "中国香港");
                break;
            }
            case MACAU: {
                param.put("country", "中国澳门");
                break;
            }
            case TAIWAN: {
                param.put("country", "中国台湾");
                break;
            }
        }
        return param;
    }

    private static HashMap<String, Object> getNetworkInfo(HashMap<String, Object> info) {

        // Fills the passed map in place, or a new one if it is null, and returns that map.
        if (info == null)
            info = new HashMap<>();

        info.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        info.put("carrier", NetworkStateUtil.getCarrierName());

        return info;
    }

    /**
     * 获取初始化信息
     *
     * @param appContext
     * @return
     */
    public static HashMap<String, Object> getAppStatusInfo(Context appContext) {
        // A new map is built on every call, so each setUBTInitEnv sends a fresh snapshot with a
        // new logtime.
        HashMap<String, Object> appStatusInfo = new HashMap<>();
        // The pattern uses the default locale and time zone, so logtime is device-local, for
        // example "2-digit month/day, 24-hour clock".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String logTime = formatter.format(new Date(DateUtil.getCurrentCalendar().getTimeInMillis()));
        appStatusInfo.put("logtime", logTime);
        appStatusInfo.put("systemCode", "32");
        appStatusInfo.put("appVersion", "4.0.5");
        appStatusInfo.put("os", "Android");
        appStatusInfo.put("osVersion", Build.VERSION.RELEASE);
        appStatusInfo.put("deviceType", Build.MODEL);
        appStatusInfo.put("deviceName", Build.USER);

        appStatusInfo.put("imsi", DeviceInfoUtil.getTelePhoneIMSI());
        appStatusInfo.put("androidID", DeviceInfoUtil.getAndroidID());
        appStatusInfo.put("serialNum", DeviceInfoUtil.getSerialNum());

        appStatusInfo.put("buildID", Package.getPackageBuildID());
        // Both emulator keys are present only for emulators. For real devices they are absent, not
        // false.
        if (DeviceInfoUtil.isEmulator()) {
            appStatusInfo.put("isEmulator", true);
            appStatusInfo.put("emulatorInfo", DeviceInfoUtil.getEmulatorInfo());
        }
        int[] screenSize = DeviceInfoUtil.getScreenSize(FoundationContextHolder.getApplication().getResources().getDisplayMetrics());
        // Screen dimensions are added only when the helper returns exactly a width and a height.
        if (screenSize != null && screenSize.length == 2) {
            appStatusInfo.put("screenWidth", screenSize[0]);
            appStatusInfo.put("screenHeight", screenSize[1]);
        }
        // The location and network helpers write directly into this map, so their keys sit
        // alongside the device fields.
        getLocationInfo(appStatusInfo);
        getNetworkInfo(appStatusInfo);
        return appStatusInfo;
    }
}
