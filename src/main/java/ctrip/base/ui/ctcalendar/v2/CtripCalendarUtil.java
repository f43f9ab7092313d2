/*
 * Static date helpers for the calendar: month-span counting, day/month comparison, building and
 * formatting Calendar copies, exposure-log fields and resolving an Activity from a Context. Every
 * comparison reads only the YEAR, MONTH or DAY_OF_YEAR fields, so time of day never affects a
 * result. Methods that return a Calendar work on a clone or a new instance and leave the argument
 * unchanged. Most methods return 0, false, "" or null for a null argument; px2dp and
 * getCalendarByPosition have no null check.
 */
package ctrip.base.ui.ctcalendar.v2;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.uimanager.ThemedReactContext;

import ctrip.foundation.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于存放一些工具的方法
 * 坑：
 * 跟用户日期选择没关系的Calendar，需要初始化后重置高精度毫秒时间
 * calendarInitClone()
 */

public class CtripCalendarUtil {


    /**
     * 计算两个日子中间相隔了多少个月
     */
    public static int getCalendarMonthMinus(Calendar monthStartCal, Calendar monthEndCal) {
        // The arguments are passed to dayBeforeOtherByDay in reverse order, so a result of 0 means
        // the end day is earlier than the start day; equal months also give 0.
        if (monthStartCal == null || monthEndCal == null)
            return 0;
        //如果开始日子比结束日子要晚了,不进行日期转换
        if (CtripCalendarUtil.dayBeforeOtherByDay(monthEndCal, monthStartCal))
            return 0;
        //计算两个月的跨越月
        int months = (monthEndCal.get(Calendar.MONTH) - monthStartCal.get(Calendar.MONTH));
        // Example: start Nov 2017, end Feb 2018 gives months = 1 - 10 = -9, so the result is 12 *
        // 1 - 9 = 3 months between them.
        int moResult = Math.abs(12 * (monthEndCal.get(Calendar.YEAR) - monthStartCal.get(Calendar.YEAR)) + months);
        return moResult;
    }

    /**
     * 一共包含了几个月
     */
    public static int getAllCalendarMonthCount(Calendar startCal, Calendar endCal) {
        // Unlike getCalendarMonthMinus, both end months are counted.
        if (startCal == null || endCal == null)
            return 0;
        //如果开始日子比结束日子要晚了,不进行日期转换
        if (CtripCalendarUtil.dayBeforeOtherByDay(endCal, startCal))
            return 0;
        int months = (endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH)) + 1;
        // Example: Nov 2017 to Feb 2018 gives months = -9 + 1 = -8, so 12 - 8 = 4 months (Nov,
        // Dec, Jan, Feb). The same month gives 1.
        int moResult = Math.abs(12 * (endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) + months);
        return moResult;
    }

    /**
     * 判断两个时间是否是相同时间
     * 判断方式
     * 1 年相同
     * 2 天数相同
     **/
    public static boolean calendarsIsSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null)
            return false;
        // Each field is read in its own calendar's time zone, and the hours are ignored, so 00:01
        // and 23:59 on the same date count as the same day.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断两个时间是否是相同时间
     * 比calendarsIsSameDay 方法，多了对象一样的情况
     * 判断方式
     * 1 年相同
     * 2 天数相同
     **/
    public static boolean calendarsIsSameDayOrObject(Calendar cal1, Calendar cal2) {
        // This identity check runs before the null check, so two null arguments return true here
        // but false in calendarsIsSameDay.
        if (cal1 == cal2)
            return true;
        if (cal1 == null || cal2 == null)
            return false;
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断两个时间是否是相同时间
     * 判断方式
     * 1 年相同
     * 2 月相同
     **/
    public static boolean calendarsIsSameMonth(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null)
            return false;
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    /**
     * 判断两个时间是 cal1是否更早按照天来说
     * 按天对比
     * 1 年相同
     * 2 cal1 更早
     **/
    public static boolean dayBeforeOtherByDay(Calendar cal1, Calendar cal2) {
        // Same-day inputs return false, so this is a strict "earlier day" test; a null on either
        // side also returns false.
        if (cal1 == null || cal2 == null)
            return false;
        if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR))
            return true;
        if (cal2.get(Calendar.YEAR) < cal1.get(Calendar.YEAR))
            return false;
        return cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 图表打点基础条件
     */
    public static Map<String, Object> getEmbedLogBase(CtripCalendarOptions pageOptions) {
        // "mode" is always set, while "biztype" and "scroll" are added only when options are
        // given; any style other than HORIZONTAL is logged as "v".
        Map<String, Object> result = new HashMap<>();
        if (null != pageOptions) {
            result.put("biztype", pageOptions.getBiztype());
            result.put("scroll", (pageOptions.getCalendarStyle() == CtripCalendarOptions.CalendarStyle.HORIZONTAL) ? "h" : "v");
        }
        result.put("mode", "embed");
        return result;
    }

    /**
     * 因为从CalendarInit 过来的calendar,每个毫秒都可能不是整数,存在用户时间选择和calendar选定日子对不上的情况
     * 将日期时间重置到00:00:00.000
     */
    public static Calendar calendarInitClone(Calendar calendar) {
        if (calendar == null)
            return null;
        // Only year, month and day are copied from the argument onto a fresh calendar from
        // DateUtil.
        Calendar cloneResult = DateUtil.getLocalCalendar();
        cloneResult.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The six-argument set leaves MILLISECOND unchanged, so it has to be zeroed separately for
        // exact equality checks.
        cloneResult.set(Calendar.MILLISECOND, 0);
        return cloneResult;
    }


    /**
     * px转dp方法
     */
    public static float px2dp(Context context, float pxVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 is added and then truncated, rounding to the nearest dp. For example, 30px at density 3 returns 10.
        return (int) ((pxVal / scale) + 0.5f);
    }

    public static Calendar getCalendarByPosition(Calendar firstCalendar, int position) {
        // 参考系是从第一个月开始
        Calendar resultCal = (Calendar) firstCalendar.clone();
        resultCal.add(Calendar.MONTH, position);
        return resultCal;
    }

    /**
     * 将Calendar 转化为"20171203" 格式字符串
     */
    public static String calendar2yyyyMMdd(Calendar calendar) {
        if (calendar == null)
            return "";
        // Example: 3 Dec 2017 becomes "2017" + "12" + "03". MONTH is zero-based, hence the + 1.
        String result = calendar.get(Calendar.YEAR) + "";
        result += tranInt(calendar.get(Calendar.MONTH) + 1);
        result += tranInt(calendar.get(Calendar.DAY_OF_MONTH));
        return result;
    }

    /**
     * 将Calendar 转化为"201712" 格式字符串
     */
    public static String calendar2yyyyMM(Calendar calendar) {
        if (calendar == null)
            return "";
        String result = calendar.get(Calendar.YEAR) + "";
        result += tranInt(calendar.get(Calendar.MONTH) + 1);
        return result;
    }

    /**
     * Pads single digits to two characters, so 3 becomes "03" and 12 stays "12".
     */
    private static String tranInt(int i) {
        return i >= 10 ? ("" + i) : ("0" + i);
    }

    /**
     * 获取上周的第一天,不存在跨月
     * Calendar.DAY_OF_WEEK   1 周日  2 周一 3  周二 4 周三 5 周四 6 周五  7 周六
     */
    public static Calendar getPreviousWeekFirstDate(Calendar familyCalendar) {
        if (familyCalendar == null)
            return null;
        int weekOfMonth = familyCalendar.get(Calendar.WEEK_OF_MONTH);
        // In the first week of the month, the previous week lies in an earlier month, and that is
        // not supported, so null is returned.
        if (weekOfMonth == 1)
            return null;
        if (weekOfMonth == 2) {
            // 本周是第二周时,上周是第一周,取这个月的1号
            Calendar clone = (Calendar) familyCalendar.clone();
            clone.set(Calendar.DAY_OF_MONTH, 1);
            return clone;
        }
        Calendar clone = (Calendar) familyCalendar.clone();
        // Steps back one week and then moves to Calendar.DAY_OF_WEEK 1 within that week. The time
        // of day is carried over from the argument.
        clone.add(Calendar.WEEK_OF_MONTH, -1);
        clone.set(Calendar.DAY_OF_WEEK, 1);
        return clone;
    }


    /**
     * 获取传入Calendar 某一个月的1号
     */
    public static Calendar getFirstDayOfMonth(Calendar familyCalendar) {
        if (familyCalendar == null)
            return null;
        // The clone keeps the argument's time fields; only the day of the month changes.
        Calendar clone = (Calendar) familyCalendar.clone();
        clone.set(Calendar.DAY_OF_MONTH, 1);
        return clone;
    }

    public static Activity scanForActivity(Context cont) {
        // Only a direct Activity or a ThemedReactContext is resolved; any other Context, including
        // wrappers, gives null.
        if (cont == null) return null;
        else if (cont instanceof Activity) return (Activity) cont;
        else if (cont instanceof ThemedReactContext)
            return ((ThemedReactContext) cont).getCurrentActivity();
        return null;
    }


}
