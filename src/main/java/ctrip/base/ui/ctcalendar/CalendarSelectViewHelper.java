/*
 * Builds and caches the day cells of a multi-month calendar. getAllDates turns the start and end
 * into month indexes (year times 12 plus month) and builds each month with getMonthDates. It keeps
 * the result in the singleton under a key of those two indexes until resetCalendarModel clears it.
 * Each cell is a CalendarModel made from a dayOf calendar, and it classes itself as a rest day or
 * work day when created. The cached cells are shared and mutable, so state one caller sets on them
 * is seen by the next caller until a reset.
 */
package ctrip.base.ui.ctcalendar;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import ctrip.foundation.util.DateUtil;

/**
 * Builds the day cells of the calendar: per month, whole Sunday-first weeks, the days of the
 * neighbouring months filling the first and last week (they are not within the month).
 */
public class CalendarSelectViewHelper {

    /** Months shown when no last date is given. */
    private static final int DEFAULT_MONTH_COUNT = 12;

    /**
     * Holder idiom: the instance is created on the first getInstance call, under the class
     * loader's locking.
     */
    private static class Holder {
        private static final CalendarSelectViewHelper INSTANCE = new CalendarSelectViewHelper();
    }

    /**
     * The cached months and the "start_end" month-index key they were built for; both are null
     * after a reset.
     */
    private ArrayList<ArrayList<CalendarModel>> mAllDates;
    private String mAllDatesKey;

    public static CalendarSelectViewHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The months from the month of min (else of current) to the month of max (else twelve
     * months). The cells of one range are built once and kept until resetCalendarModel.
     */
    public synchronized ArrayList<ArrayList<CalendarModel>> getAllDates(Calendar current, Calendar min, Calendar max) {
        // min wins over current, and the device's present time is used when both are null.
        Calendar start = min != null ? min : current;
        if (start == null) {
            start = Calendar.getInstance();
        }
        // Month index example: with min in March (MONTH 2) of year y, startIndex is 12y + 2.
        // Without max, endIndex is 12y + 13, which makes twelve months in all.
        int startIndex = start.get(Calendar.YEAR) * 12 + start.get(Calendar.MONTH);
        int endIndex = max != null ? max.get(Calendar.YEAR) * 12 + max.get(Calendar.MONTH) : startIndex + DEFAULT_MONTH_COUNT - 1;
        String key = startIndex + "_" + endIndex;
        // Only the month range is compared. Calls with different days in the same months get the
        // same list, along with whatever enable, price or label state earlier callers set on its
        // cells.
        if (mAllDates != null && key.equals(mAllDatesKey)) {
            return mAllDates;
        }
        ArrayList<ArrayList<CalendarModel>> allDates = new ArrayList<>();
        // Index 12y + 13 splits back into year y + 1 and month 1. If max lies in an earlier month
        // than start, the loop does not run and an empty list is cached.
        for (int monthIndex = startIndex; monthIndex <= endIndex; monthIndex++) {
            allDates.add(getMonthDates(monthIndex / 12, monthIndex % 12));
        }
        mAllDates = allDates;
        mAllDatesKey = key;
        return allDates;
    }

    /** Drops the kept cells, so the next calendar builds fresh ones. */
    public synchronized void resetCalendarModel() {
        // The next getAllDates call rebuilds, whatever its range.
        mAllDates = null;
        mAllDatesKey = null;
    }

    /** The cells of one month (month 0-based), whole weeks from Sunday. */
    static ArrayList<CalendarModel> getMonthDates(int year, int month) {
        ArrayList<CalendarModel> cells = new ArrayList<>();
        Calendar first = dayOf(year, month, 1);
        // Weeks start on Sunday whatever the locale: a month whose first day is a Wednesday
        // (DAY_OF_WEEK 4) gets 3 leading cells.
        int leading = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The count is rounded up to whole weeks: 3 leading cells plus 31 days is 34, which gives
        // 35 cells, the last one from the next month.
        int total = (int) Math.ceil((leading + days) / 7.0) * 7;
        for (int i = 0; i < total; i++) {
            // Days below 1 or past the month's end are left to the lenient Calendar, which rolls
            // them into the neighbouring month. Cell 0 above is day -2, which becomes the previous
            // month's third-to-last day.
            Calendar day = dayOf(year, month, 1 - leading + i);
            // Only the indexes from leading up to leading + days - 1 belong to the month shown.
            cells.add(new CalendarModel(day, i >= leading && i < leading + days));
        }
        return cells;
    }

    /** The day at midnight, built as the date strings of the configs are, so equal days are equal. */
    private static Calendar dayOf(int year, int month, int day) {
        // clear() removes every field, including the time of day, so set() yields midnight before
        // the yyyyMMdd round trip.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        Calendar parsed = DateUtil.getCalendarByDateStr(ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil.calendar2yyyyMMdd(calendar));
        // Falls back to the locally built day when the string cannot be parsed back.
        return parsed != null ? parsed : calendar;
    }

    /**
     * One day cell: the day, whether it belongs to the month shown, its state and the texts the
     * configs give it.
     */
    public static class CalendarModel implements Serializable {
        public static final int DATE_TYPE_WORK_DAY = 0;
        public static final int DATE_TYPE_REST_DAY = 2;
        public static final int DATE_TYPE_LEAVE_DAY = 3;

        private final Calendar calendar;
        private final boolean withinCurrentMonth;
        /**
         * enable and disable are independent flags: setting one never clears the other, so a day
         * can be both.
         */
        private boolean enable;
        private boolean disable;
        private boolean allowSelectDisable;
        private int dateType;
        private String price;
        /**
         * The price and label colours start at the week view's defaults until a config sets them.
         */
        private int priceColor = CtripWeekViewBase.PRICE_DEFAULT;
        private String label;
        private int labelColor = CtripWeekViewBase.LABEL_DEFAULT;
        private String showDayText;
        private String firstLineText;
        private String holidayName;
        private String leaveName;
        private String leaveColor;
        private String customizeDayIconSelected;
        private String customizeDayIconUnSelected;
        private int customizeDayIconSelectedResId;
        private int customizeDayIconUnSelectedResId;
        private int infoIconType;

        /**
         * Reads the holiday name once, so holiday data that changes later does not affect a cell
         * already built.
         */
        public CalendarModel(Calendar calendar, boolean withinCurrentMonth) {
            this.calendar = calendar;
            this.withinCurrentMonth = withinCurrentMonth;
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            holidayName = CtripHolidayUtil.getHolidayName(calendar);
            // A named holiday, a Saturday or a Sunday is a rest day, and anything else is a work
            // day. DATE_TYPE_LEAVE_DAY is reached only through setDateType.
            dateType = !TextUtils.isEmpty(holidayName) || weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY
                    ? DATE_TYPE_REST_DAY : DATE_TYPE_WORK_DAY;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public boolean isWithinCurrentMonth() {
            return withinCurrentMonth;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isDisable() {
            return disable;
        }

        public void setDisable(boolean disable) {
            this.disable = disable;
        }

        /** Marks the day not selectable. */
        public void disable() {
            disable = true;
        }

        /** Marks the day selectable (in default-disable mode). */
        public void enable() {
            enable = true;
        }

        public void setDisableFalse() {
            disable = false;
        }

        public void setEnableFalse() {
            enable = false;
        }

        public int getInfoIconType() {
            return infoIconType;
        }

        public void setInfoIconType(int infoIconType) {
            this.infoIconType = infoIconType;
        }

        public boolean isAllowSelectDisable() {
            return allowSelectDisable;
        }

        public void setAllowSelectDisable(boolean allowSelectDisable) {
            this.allowSelectDisable = allowSelectDisable;
        }

        public int getDateType() {
            return dateType;
        }

        public void setDateType(int dateType) {
            this.dateType = dateType;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getPriceColor() {
            return priceColor;
        }

        public void setPriceColor(int priceColor) {
            this.priceColor = priceColor;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public void setLabelColor(int labelColor) {
            this.labelColor = labelColor;
        }

        public String getShowDayText() {
            return showDayText;
        }

        public void setShowDayText(String showDayText) {
            this.showDayText = showDayText;
        }

        public String getFirstLineText() {
            return firstLineText;
        }

        public void setFirstLineText(String firstLineText) {
            this.firstLineText = firstLineText;
        }

        /**
         * Depends only on the holiday name, so setDateType does not change it.
         */
        public boolean isHoliday() {
            return !TextUtils.isEmpty(holidayName);
        }

        /** The holiday's name, without the colour it is drawn in. */
        public String getColorlessText() {
            return holidayName;
        }

        public String getLeaveName() {
            return leaveName;
        }

        public void setLeaveName(String leaveName) {
            this.leaveName = leaveName;
        }

        public String getLeaveColor() {
            return leaveColor;
        }

        public void setLeaveColor(String leaveColor) {
            this.leaveColor = leaveColor;
        }

        public String getCustomizeDayIconSelected() {
            return customizeDayIconSelected;
        }

        public void setCustomizeDayIconSelected(String url) {
            this.customizeDayIconSelected = url;
        }

        public String getCustomizeDayIconUnSelected() {
            return customizeDayIconUnSelected;
        }

        public void setCustomizeDayIconUnSelected(String url) {
            this.customizeDayIconUnSelected = url;
        }

        public int getCustomizeDayIconSelectedResId() {
            return customizeDayIconSelectedResId;
        }

        public void setCustomizeDayIconSelectedResId(int resId) {
            this.customizeDayIconSelectedResId = resId;
        }

        public int getCustomizeDayIconUnSelectedResId() {
            return customizeDayIconUnSelectedResId;
        }

        public void setCustomizeDayIconUnSelectedResId(int resId) {
            this.customizeDayIconUnSelectedResId = resId;
        }

        public String toLogString() {
            // A disabled day from a neighbouring month logs as its yyyyMMdd text followed by
            // "(out)(disable)". The enable flag is not shown.
            return ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil.calendar2yyyyMMdd(calendar) + (withinCurrentMonth ? "" : "(out)") + (disable ? "(disable)" : "");
        }
    }
}
