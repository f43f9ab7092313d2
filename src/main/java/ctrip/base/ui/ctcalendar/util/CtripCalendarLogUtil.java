/*
 * Reports calendar-opening metrics through UBTLogUtil. One is a failure metric tagged with show
 * mode, error source and message. The other is a call-duration metric that carries the elapsed
 * milliseconds and the show mode. Each call builds a fresh map, which accepts null values.
 */
package ctrip.base.ui.ctcalendar.util;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 供CtripCalendar使用的 业务相关日志工具类
 */
public class CtripCalendarLogUtil {


    /**
     * 打开日历失败
     * @param showMode
     */
    public static void logOpenCalendarFail(String showMode,String errorSource,String errorMsg) {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("showMode", showMode);
        valueMap.put("errorSource",errorSource);
        valueMap.put("errorMsg",errorMsg);
        // The failure metric's value is always 0, and the details travel in the tags.
        UBTLogUtil.logMetric("o_platform_calendar_open_fail", (float) (0), valueMap);
    }

    /**
     * 打开日历调用时长
     * @param milliSecond
     * @param showMode
     */
    public static void logOpenCalendarCallTime(float milliSecond,String showMode) {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("showMode", showMode);
        UBTLogUtil.logMetric("o_bbz_calendar_call_time", milliSecond, valueMap);
    }

}
