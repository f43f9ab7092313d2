package ctrip.foundation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ctrip.android.basebusiness.BaseUIConfig;

/**
 * Date helpers. Date strings without separators are "yyyyMMdd" or "yyyyMMddHHmmss"; formatted
 * output takes one of the SIMPLEFORMATTYPE numbers below.
 */
public class DateUtil {
    public static final String DATE_TIME_PATTERN = "yyyyMMddHHmmss";
    public static final String DATE_PATTERN = "yyyyMMdd";

    /** Patterns of getCalendarStrBySimpleDateFormat, by type number (index). */
    private static final String[] SIMPLE_FORMATS = {
            DATE_TIME_PATTERN,          // 0
            "yyyy-MM-dd HH:mm:ss",      // 1
            "yyyy-MM-dd HH:mm:ss",      // 2
            "yyyy/MM/dd HH:mm:ss",      // 3
            "yyyy年MM月dd日 HH:mm:ss",   // 4
            "yyyy-MM-dd HH:mm",         // 5
            "yyyy-MM-dd",               // 6
            "yyyy/MM/dd",               // 7
            "yyyy年MM月dd日",            // 8
            DATE_PATTERN,               // 9
            "MM-dd",                    // 10
            "HH:mm",                    // 11
            "yyyy-MM",                  // 12
            "MM月dd日",                  // 13
            "yyyy/MM/dd HH:mm:ss",      // 14
    };

    public static Calendar getCurrentCalendar() {
        return CtripTime.getCurrentCalendar();
    }

    /** The device clock's calendar, without the server-time correction. */
    public static Calendar getLocalCalendar() {
        return Calendar.getInstance();
    }

    /** Now as "yyyyMMddHHmmss". */
    public static String getCurrentTime() {
        return format(getCurrentCalendar(), DATE_TIME_PATTERN);
    }

    /** Today as "yyyyMMdd". */
    public static String getCurrentDate() {
        return format(getCurrentCalendar(), DATE_PATTERN);
    }

    /** Formats the calendar by type number; "" for a null calendar or an unknown type. */
    public static String getCalendarStrBySimpleDateFormat(Calendar calendar, int type) {
        if (calendar == null || type < 0 || type >= SIMPLE_FORMATS.length) {
            return "";
        }
        return format(calendar, SIMPLE_FORMATS[type]);
    }

    /** Parses "yyyyMMdd" or "yyyyMMddHHmmss"; null when it is neither. */
    public static Calendar getCalendarByDateStr(String dateStr) {
        if (StringUtil.emptyOrNull(dateStr)) {
            return null;
        }
        String pattern = dateStr.length() == 8 ? DATE_PATTERN : dateStr.length() == 14 ? DATE_TIME_PATTERN : null;
        if (pattern == null) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            Calendar calendar = getLocalCalendar();
            calendar.setTime(sdf.parse(dateStr));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole months from the month of start to the month of end. */
    public static int getCalenderMonthDuration(Calendar start, Calendar end) {
        if (start == null || end == null) {
            return 0;
        }
        return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    }

    /**
     * Milliseconds from date2 to date1 ("yyyyMMdd[HHmmss]"), both cut to the level: 1 year,
     * 2 month, 3 day, 4 minute, 5 second.
     */
    public static long compareDateStringByLevel(String date1, String date2, int level) {
        Calendar c1 = getCalendarByDateStr(pad(date1));
        Calendar c2 = getCalendarByDateStr(pad(date2));
        if (c1 == null || c2 == null) {
            return 0;
        }
        cut(c1, level);
        cut(c2, level);
        return c1.getTimeInMillis() - c2.getTimeInMillis();
    }

    public static String getHolidayString(String dateStr) {
        return BaseUIConfig.getHolidayString(dateStr);
    }

    private static String pad(String date) {
        return date != null && date.length() == 8 ? date + "000000" : date;
    }

    private static void cut(Calendar c, int level) {
        c.set(Calendar.MILLISECOND, 0);
        if (level < 5) c.set(Calendar.SECOND, 0);
        if (level < 4) {
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (level < 3) c.set(Calendar.DAY_OF_MONTH, 1);
        if (level < 2) c.set(Calendar.MONTH, 0);
    }

    private static String format(Calendar calendar, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }
}
