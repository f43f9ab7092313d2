/*
 * Collects the location module's logging. Debug and error output goes to the Android log, gated by
 * a static switch. Metric reports go through reflection to a tracking agent that is looked up by
 * class name. logLocationFail builds one flat tag map from the failure, the request, the current
 * config and the caller's extras, converting values with formatTypeCode and formatLocationBizType.
 * It then hands the map and the elapsed seconds to logMonitor. updateUBTGlobalGPSInfo pushes the
 * first usable coordinate pair into the tracking environment, guarded by a static flag, and d and
 * e print nothing until setLogEnable(true) is called.
 */
package ctrip.android.location;

import android.text.TextUtils;
import android.util.Log;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 定位日志工具类
 */
public class LocationLogUtil {

    public static final String TAG = "CTLocation_Tag";
    /**
     * Static and false by default, so logging is off for the whole process until setLogEnable
     * turns it on.
     */
    private static boolean mLogEnable;

    public static void d(String msg) {
        if (mLogEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (mLogEnable) {
            Log.e(TAG, msg);
        }
    }

    /**
     * The agent class is found by name at runtime, so there is no compile-time dependency on it.
     * Any failure, such as the class or a method being absent, is caught and printed through e
     * only when logging is enabled.
     */
    public static void logMonitor(String metric, Number value, Map<String, Object> tags) {
        try {
            Class cls = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
            Object agent = cls.getMethod("getInstance").invoke(cls);
            cls.getMethod("trackMonitor", String.class, Number.class, Map.class).invoke(agent, metric, value, tags);
        } catch (Exception e) {
            e(e.toString());
        }
    }

    /**
     * 定位失败上报
     *
     * @param failType       定位失败错误码
     * @param bizType        业务:userid-bizname
     * @param reqType        定位类型
     * @param sequenceId     流水号生成
     * @param errorReason    SDK定位错误信息
     * @param extra          扩展参数
     * @param startCostTs    定位开始时间(单位：毫秒)
     */
    public static void logLocationFail(CTLocation.CTLocationFailType failType, String bizType,
                                       CTLocationType reqType, long sequenceId,
                                       String errorReason, Map<String, Object> extra,
                                       long startCostTs) {
        // Any exception while building or sending the report is caught and printed, so reporting a
        // failure never throws into the caller. A null failType makes the switch in formatTypeCode
        // throw and also ends up here.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("failType", formatTypeCode(failType));
            map.put("failReason", String.valueOf(failType));
            map.put("sequenceId", sequenceId);
            map.put("locationType", reqType != null ? reqType.name() : "");
            map.put("biztype", formatLocationBizType(bizType));
            map.put("rawErrorReason", errorReason);
            if (CTLocationConfig.isBdLocationHighAccuracy()) {
                map.put("bdLocationHighAccuracy", "1");
            } else {
                map.put("bdLocationHighAccuracy", "0");
            }
            map.put("currentTimeZone", TimeZone.getDefault().getID());
            map.put("locationPolicy", CTLocationConfig.getLocationPolicy().getDescription());
            // Extras are merged last, so a caller key such as "biztype" replaces the value
            // computed above.
            if (extra != null && !extra.isEmpty()) {
                map.putAll(extra);
            }
            // Cost is reported in seconds: a start 2500 ms before now gives 2.5. A start of zero
            // or less falls back to now and reports about 0.
            long startTs = startCostTs > 0 ? startCostTs : System.currentTimeMillis();
            long currTs = System.currentTimeMillis();
            float cost = (float) (currTs - startTs) / 1000.0f;
            LocationLogUtil.logMonitor("o_location_fail", (double) cost, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each listed failure type to a fixed code from 1 to 9; any constant not listed keeps the
     * default 0.
     */
    public static int formatTypeCode(CTLocation.CTLocationFailType type) {
        int result = 0;
        switch (type) {
            case CTLocationFailTypeNotEnabled:
                result = 1;
                break;
            case CTLocationFailTypeCoordinate:
                result = 2;
                break;
            case CTLocationFailTypeTimeout:
                result = 3;
                break;
            case CTLocationFailTypeGeoAddress:
                result = 4;
                break;
            case CTLocationFailTypeCtripCity:
                result = 5;
                break;
            case CTLocationFailTypeKeyError:
                result = 6;
                break;
            case CTLocationFailTypeManualTypeNotAllow:
                result = 7;
                break;
            case CTLocationFailTypePrivacyRestrictedMode:
                result = 8;
                break;
            case CTLocationFailTypeCacheExpire:
                result = 9;
                break;
        }
        return result;
    }

    /**
     * Cuts at the last hyphen, so "a-b-c" gives "a-b". A value with no hyphen, or a null or empty
     * value, is returned unchanged, and any exception also falls through to the unchanged value.
     */
    public static String formatLocationBizType(String bizType) {
        try {
            if (TextUtils.isEmpty(bizType)) {
                return bizType;
            }

            if (bizType.contains("-")) {
                int index = bizType.lastIndexOf("-");
                if (index >= 0) {
                    return bizType.substring(0, index);
                }
            }
        } catch (Exception e) {

        }

        return bizType;
    }

    /**
     * Set after the first push and never reset, so only the first usable pair in the process
     * reaches the environment.
     */
    private static boolean hasUpdate;
    /**
     * 更新UBT里面的经纬度信息，用于上报。
     */
    public static void updateUBTGlobalGPSInfo(String lat, String lng) {
        if (hasUpdate) {
            return;
        }

        // Skips only when both values are empty; a pair with one side filled is still pushed.
        if (TextUtils.isEmpty(lat) && TextUtils.isEmpty(lng)) {
            return;
        }

        if (!hasUpdate) {
            Map<String, Object> params = new HashMap<>();
            params.put("lat", lat);
            params.put("long", lng);
            UBTLogUtil.setEnvironmentWithParams(params);
            hasUpdate = true;
        }
    }

    public static void setLogEnable(boolean logEnable) {
        mLogEnable = logEnable;
    }
}
