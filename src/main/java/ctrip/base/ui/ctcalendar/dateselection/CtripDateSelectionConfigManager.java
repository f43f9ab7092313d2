/*
 * Turns a holiday list from config JSON into display entries for a date range. initData takes
 * either the given string or the mobile config category and parses its dateList array.
 * getCalendarSelectionDisplayDataList moves the range start up to the minimum day, keeps the
 * entries whose days fall inside the range, and fills in their titles, subtitles and end
 * calendars. Any accepted entry with a day-off title sets the static showDayOffTitle flag, which
 * the view reads to choose card padding and width. The single instance comes from a holder class.
 */
package ctrip.base.ui.ctcalendar.dateselection;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionDisplayModel;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionModel;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 节假日数据管理器，根据config和筛选条件，获取区间内的节假日
 */
public class CtripDateSelectionConfigManager {

    public static CtripDateSelectionConfigManager getInstance() {
        return CtripHolidayConfigManagerHolder.instance;
    }

    /**
     * 解析节假日数据，参数为空时读取CalendarDateRangeSelection配置
     */
    private List<CalendarDateSelectionModel> initData(String initConfig) {
        // An empty string falls back to the remote category just as null does.
        if (TextUtils.isEmpty(initConfig)) {
            CtripMobileConfigManager.CtripMobileConfigModel data = CtripMobileConfigManager.getMobileConfigModelByCategory("CalendarDateRangeSelection");
            if (data != null) {
                initConfig = data.configContent;
            }
        }
        if (!TextUtils.isEmpty(initConfig)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(initConfig);
                // getString throws when "dateList" is missing. The catch turns that, and any other
                // parse error, into a null result, the same as having no config.
                String dateListStr = jsonObject.getString("dateList");
                if (!TextUtils.isEmpty(dateListStr)) {
                    final List<CalendarDateSelectionModel> list = JSON.parseArray(dateListStr, CalendarDateSelectionModel.class);
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取落在startCalendar和endCalendar区间内的节假日展示数据，
     * minDate不为空时区间起点不早于minDate
     */
    List<CalendarDateSelectionDisplayModel> getCalendarSelectionDisplayDataList(Calendar startCalendar, final Calendar endCalendar, final Calendar minDate, String config) {
        if (startCalendar == null || endCalendar == null) {
            return null;
        }
        // Copies minDate's year, month and day onto a CtripTime calendar at 00:00:00.000, so only
        // the day counts.
        Calendar limitDate = null;
        if (minDate != null){
            limitDate = CtripTime.getCurrentCalendar();
            limitDate.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            limitDate.set(Calendar.MILLISECOND, 0);
        }
        // The start moves to that midnight when minDate is the same day as the range start or
        // later. A range that begins three days before minDate therefore begins at minDate
        // instead.
        if (limitDate != null && (CtripCalendarUtil.calendarsIsSameDay(limitDate, startCalendar) || limitDate.after(startCalendar))) {
            startCalendar = limitDate;
        }
        final List<CalendarDateSelectionModel> h5Data = initData(config);
        // A missing or unparsable config returns null rather than an empty list, and the helper
        // shows nothing in either case.
        if (h5Data == null) {
            return null;
        }
        final List<CalendarDateSelectionDisplayModel> resultList = new ArrayList<>();
        for (CalendarDateSelectionModel model : h5Data) {
            CalendarDateSelectionDisplayModel displayModel = new CalendarDateSelectionDisplayModel();
            Calendar startDate = transCalendar(model.startDate);
            Calendar endDate = transCalendar(model.endDate);
            // A parseable anchorDate replaces both the start and the end, which turns the entry
            // into a one-day entry.
            Calendar validDate = transCalendar(model.anchorDate);
            if (validDate != null) {
                startDate = validDate;
                endDate = validDate;
            }
            // Keeps an entry only if its name is non-empty, both dates parsed, its start is on or
            // after the range start day and its end is on or before the range end day. Same-day
            // matches count regardless of the time of day.
            if (!TextUtils.isEmpty(model.name) && startDate != null && endDate != null
                    && (CtripCalendarUtil.calendarsIsSameDay(startCalendar, startDate) || startDate.after(startCalendar))
                    && (CtripCalendarUtil.calendarsIsSameDay(endCalendar, endDate) || endDate.before(endCalendar))) {
                final boolean isSameDay = CtripCalendarUtil.calendarsIsSameDay(startDate, endDate);
                displayModel.startCalendar = startDate;
                // A one-day entry ends one day after its start, so its end is the following day.
                // Multi-day entries keep the configured end.
                displayModel.endCalendar = isSameDay ? createNextDay(startDate) : endDate;
                displayModel.displayTitle = model.name;
                // A configured subTitle takes precedence. Otherwise the subtitle is one month/day
                // label, or "start-end" for multi-day entries.
                displayModel.displaySubTitle = model.subTitle != null ? model.subTitle : transDisplaySubTitle(startDate, endDate, isSameDay);
                displayModel.anchorCalendar = validDate;
                displayModel.baseData = model;
                if (model.dayOffTitle != null) {
                    displayModel.dayOffTitle = model.dayOffTitle;
                    showDayOffTitle = true;
                }
                resultList.add(displayModel);
            }
        }
        return resultList;
    }

    /**
     * Static, so every view reads the same value. Only the filtering loop assigns it, and only
     * ever to true.
     */
    public static boolean showDayOffTitle = false;

    private Calendar createNextDay(Calendar calendar) {
        final Calendar calendar1 = (Calendar) calendar.clone();
        calendar1.add(Calendar.DAY_OF_MONTH, 1);
        return calendar1;
    }

    /**
     * Hyphens are removed before parsing, and a null string gives null. Any null date leads to the
     * entry being dropped by the filter.
     */
    private Calendar transCalendar(String date) {
        if (date != null) {
            return DateUtil.getCalendarByDateStr(date.replace("-", ""));
        }
        return null;
    }

    private String transDisplaySubTitle(Calendar startDate, Calendar endDate, boolean isSameDate) {
        if (isSameDate) {
            return calendarToMMdd(startDate);
        }
        return calendarToMMdd(startDate) + "-" + calendarToMMdd(endDate);
    }

    /**
     * Calendar.MONTH is zero-based, which is why 1 is added: month index 0 prints as 1. A null
     * calendar gives an empty string.
     */
    private static String calendarToMMdd(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * The instance is created when this holder class is first initialized, on the first
     * getInstance call, and JVM class initialization runs once.
     */
    private static class CtripHolidayConfigManagerHolder {
        private static final CtripDateSelectionConfigManager instance = new CtripDateSelectionConfigManager();
    }
}
