/*
 * Holds the settings for building a calendar view: the visible date range, the preselected day or
 * range, how days and months are shown, and the callbacks for selection, month, scroll and
 * pager-height events. Callers fill a Builder through its chained setters and call build(), which
 * fills in defaults, clamps the range and clears any preselection that does not fit before it
 * copies every field into a new instance. After that, only the day configs, month titles and the
 * two selection bounds can be replaced. clone() gives a copy whose five Calendar fields are
 * separate objects, while maps, listeners and strings stay shared with the source.
 */
package ctrip.base.ui.ctcalendar.v2;

import ctrip.base.ui.ctcalendar.v2.callback.CtripCalendarOnMonthSelectedListener;
import ctrip.base.ui.ctcalendar.v2.callback.CtripCalendarPagerHightChangeListener;
import ctrip.base.ui.ctcalendar.v2.callback.OnViewCalendarDoubleSelectedListener;
import ctrip.base.ui.ctcalendar.v2.callback.OnViewCalendarScrollListener;
import ctrip.base.ui.ctcalendar.v2.callback.OnViewCalendarSingleSelectedListener;
import ctrip.base.ui.ctcalendar.v2.model.DayConfig;
import ctrip.base.ui.ctcalendar.v2.model.MonthSubTitleModel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

/**
 * 创建日历的配置类
 */
public class CtripCalendarOptions implements Serializable, Cloneable {
    public static final String TAG = "CtripCalendarOptions";

    private static final long serialVersionUID = -7060211212354464481L;

    /**
     * Instances come only from Builder.build() (through the Builder constructor below) and from
     * clone(); this no-argument constructor is never called within the class.
     */
    private CtripCalendarOptions() {
    }

    /**
     * Object.clone() copies fields shallowly, so each non-null Calendar is cloned here; moving one
     * date on the copy then leaves the source alone. The day-config and month-title maps,
     * listeners and labels are not cloned, so changing a map's contents shows in both objects.
     */
    public CtripCalendarOptions clone() throws CloneNotSupportedException {
        CtripCalendarOptions cloned = (CtripCalendarOptions) super.clone();
        if (startCalendar != null) {
            cloned.startCalendar = (Calendar) startCalendar.clone();
        }
        if (endCalendar != null) {
            cloned.endCalendar = (Calendar) endCalendar.clone();
        }
        if (currentCalendar != null) {
            cloned.currentCalendar = (Calendar) currentCalendar.clone();
        }
        if (selectCalendarStart != null) {
            cloned.selectCalendarStart = (Calendar) selectCalendarStart.clone();
        }
        if (selectCalendarEnd != null) {
            cloned.selectCalendarEnd = (Calendar)selectCalendarEnd.clone();
        }
        return cloned;
    }

    /**
     * dateSelectType has no instance setter and build() never leaves it null, so on every built or
     * cloned instance exactly one of isSingleSelect() and isDoubleSelect() is true.
     */
    public boolean isSingleSelect() {
        return dateSelectType == DateSelectType.SINGLE;
    }

    public boolean isDoubleSelect() {
        return dateSelectType == DateSelectType.DOUBLE;
    }

    public enum CalendarStyle {HORIZONTAL, VERTICAL}

    public enum DateSelectType {SINGLE, DOUBLE}

    public enum MonthDisPlayType{CENTER, HORIZONTAL_SCROLL, HORIZONTAL_SCROLL_SUBTITLE}

    /**
     * After build() the first two are never null, and endCalendar is not before startCalendar by
     * day, because build() clamps it.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Calendar currentCalendar;
    /**
     * Selected bounds of a DOUBLE range, or only the start in SINGLE mode, where the end is always
     * null after build(); either may be null when nothing is preselected.
     */
    private Calendar selectCalendarStart;
    private Calendar selectCalendarEnd;
    /**
     * Looked up by String key; the key format is set by the code that reads these maps.
     */
    private Map<String, DayConfig> dayConfigs;
    private Map<String, MonthSubTitleModel> monthTitleConfigs;

    private boolean isInland;
    private boolean showVacationIcon;
    private boolean isShowToday;
    private boolean isFourLines;
    /**
     * Non-null after build(), which defaults it to SINGLE; monthDisplayType and calendarStyle are
     * likewise defaulted, to CENTER and VERTICAL.
     */
    private DateSelectType dateSelectType;
    private MonthDisPlayType monthDisplayType;
    private CalendarStyle calendarStyle;
    private CtripCalendarDateSingleSelectListener dateSingleSelectListener;
    private CtripCalendarDateDoubleSelectListener dateDoubleSelectListener;
    private CtripCalendarOnMonthSelectedListener onMonthSelectedListener;
    private CtripCalendarPagerHightChangeListener onPagerHightChangeListener;
    private String biztype;
    /**
     * Meant to match one of the THEME_COLOR_* constants; nothing checks the range, and the builder
     * default of 0 equals THEME_COLOR_DEFAULT_TYPE.
     */
    private int themeColorType;
    private boolean isGMT08;
    private boolean reverse;
    private boolean canCancelSameDayOnSingleSelectType;

    private OnViewCalendarSingleSelectedListener onViewCalendarDateSingleSelectListener;
    private OnViewCalendarDoubleSelectedListener onViewCalendarDateDoubleSelectListener;
    private OnViewCalendarScrollListener onScrollListener;

    private boolean isUnScrollToDayAfterReload;
    /**
     * Only kept in DOUBLE mode; build() sets all three labels to null for SINGLE.
     */
    private String leftSelectedLabel;
    private String rightSelectedLabel;
    private String someSelectedLabel;
    private boolean canChooseSameDay;
    private boolean isUnChangeSelectedState;
    private String toastMessage;

    public static final int THEME_COLOR_DEFAULT_TYPE = 0;
    public static final int THEME_COLOR_ORANGE_TYPE = 1;
    public static final int THEME_COLOR_ROYALBLUE_TYPE = 2;
    public static final int THEME_COLOR_ALIZARINRED_TYPE = 3;
    public static final int MONTH_TOTAL_DAFAULT = 12;

    /**
     * Collects settings without checking them; all checks and defaults happen once, in build().
     * The four flags below start true, while every other flag starts false, themeColorType starts
     * at 0 and object fields start null.
     */
    public static class Builder {
        private boolean isInland = true;
        private boolean showVacationIcon = true;
        private boolean isShowToday = true;
        private boolean canChooseSameDay = true;
        private Calendar startCalendar;
        private Calendar endCalendar;
        private Calendar currentCalendar;
        private Calendar selectCalendarStart;
        private Calendar selectCalendarEnd;
        private Map<String, DayConfig> dayConfigs;
        private Map<String, MonthSubTitleModel> monthTitleConfigs;
        private boolean isFourLines;
        private DateSelectType dateSelectType;
        private MonthDisPlayType monthDisplayType;
        private CalendarStyle calendarStyle;
        private CtripCalendarDateSingleSelectListener dateSingleSelectListener;
        private CtripCalendarDateDoubleSelectListener dateDoubleSelectListener;
        private CtripCalendarOnMonthSelectedListener onMonthSelectedListener;
        private CtripCalendarPagerHightChangeListener onPagerHightChangeListener;
        private String biztype;
        private int themeColorType;
        private boolean isGMT08;
        private boolean reverse;
        private boolean canCancelSameDayOnSingleSelectType;

        private OnViewCalendarSingleSelectedListener onViewCalendarDateSingleSelectListener;
        private OnViewCalendarDoubleSelectedListener onViewCalendarDateDoubleSelectListener;
        private OnViewCalendarScrollListener onScrollListener;

        private boolean isUnScrollToDayAfterReload;
        private String leftSelectedLabel;
        private String rightSelectedLabel;
        private String someSelectedLabel;
        private boolean isUnChangeSelectedState;
        private String toastMessage;

        /**
         * Order matters: start and end are defaulted before being compared, and the visible end is
         * clamped before the selection is checked against it. build() also rewrites this builder's
         * own fields, so a second call starts from the already adjusted values.
         */
        public CtripCalendarOptions build() {
            if (dateSelectType == null) {
                dateSelectType = DateSelectType.SINGLE;
            }
            // A missing bound becomes Calendar.getInstance(), the current moment in the default
            // zone; with neither bound set, the range covers one day.
            if (startCalendar == null) {
                startCalendar = Calendar.getInstance();
            }
            if (endCalendar == null) {
                endCalendar = Calendar.getInstance();
            }
            // When dayBeforeOtherByDay(end, start) is true, the end becomes a copy of the start,
            // not the same object, so later changes to one bound do not move the other.
            if (CtripCalendarUtil.dayBeforeOtherByDay(endCalendar, startCalendar)) {
                //结束时间小于开始时间。则设置结束时间为开始时间
                endCalendar = (Calendar) startCalendar.clone();
            }
            if (dateSelectType == DateSelectType.DOUBLE) {
                // Without a start, any end is dropped too, so a DOUBLE range never holds only an
                // end. Example: start null and end set both give null.
                if (selectCalendarStart == null) {
                    selectCalendarStart = null;
                    selectCalendarEnd = null;
                }
                // Reaching here with a non-null end means the start is non-null as well, so both
                // arguments of the check are set.
                if (selectCalendarEnd != null) {
                    //结束时间小于开始时间。则日历开始、结束时间均为不选中状态
                    if (CtripCalendarUtil.dayBeforeOtherByDay(selectCalendarEnd, selectCalendarStart)) {
                        selectCalendarStart = null;
                        selectCalendarEnd = null;
                    }
                }
                // A start that fails the check against the visible start drops the whole range,
                // not just the start, since an end alone is not kept.
                if (selectCalendarStart != null) {
                    // 已选中开始时间小于日历显示的开始时间。则日历开始、结束时间均为不选中状态
                    if (CtripCalendarUtil.dayBeforeOtherByDay(selectCalendarStart, startCalendar)) {
                        selectCalendarStart = null;
                        selectCalendarEnd = null;
                    }
                }
                // Only the end is dropped here, which leaves a half-chosen range with just a
                // start. endCalendar is non-null because it was defaulted above.
                if (selectCalendarEnd != null) {
                    //已选中结束时间大于日历显示的结束时间，则结束时间设置为不选中状态
                    if (CtripCalendarUtil.dayBeforeOtherByDay(endCalendar, selectCalendarEnd)) {
                        selectCalendarEnd = null;
                    }
                }
                // Runs last, after all range checks. Example: with canChooseSameDay false and
                // start and end on the same day, the end is dropped and only the start stays
                // selected.
                if (!canChooseSameDay) {
                    if (selectCalendarStart != null && selectCalendarEnd != null) {
                        if (CtripCalendarUtil.calendarsIsSameDay(selectCalendarStart, selectCalendarEnd)) {
                            selectCalendarEnd = null;
                        }
                    }
                }
            }

            // SINGLE keeps only a start: any end is discarded, a start that fails the check
            // against the visible start is cleared, and canChooseSameDay plays no part.
            if (dateSelectType == DateSelectType.SINGLE) {
                selectCalendarEnd = null;
                if (selectCalendarStart != null) {
                    if (CtripCalendarUtil.dayBeforeOtherByDay(selectCalendarStart, startCalendar)) {
                        selectCalendarStart = null;
                    }
                }
                leftSelectedLabel = null;
                rightSelectedLabel = null;
                someSelectedLabel = null;
            }
            // Defaults are filled in after the selection checks, which do not read either field.
            if(monthDisplayType == null){
                monthDisplayType = MonthDisPlayType.CENTER;
            }

            if (calendarStyle == null) {
                calendarStyle = CalendarStyle.VERTICAL;
            }

            // Every Calendar field, currentCalendar included even though it was never defaulted,
            // is replaced by the result of calendarInitClone, and those results are what the new
            // options hold.
            startCalendar = CtripCalendarUtil.calendarInitClone(startCalendar);
            endCalendar = CtripCalendarUtil.calendarInitClone(endCalendar);
            currentCalendar = CtripCalendarUtil.calendarInitClone(currentCalendar);
            selectCalendarStart = CtripCalendarUtil.calendarInitClone(selectCalendarStart);
            selectCalendarEnd = CtripCalendarUtil.calendarInitClone(selectCalendarEnd);

            // The constructor copies each builder field by reference, so a map or listener passed
            // to the builder is the same object the options hold.
            return new CtripCalendarOptions(this);
        }

        public Builder setBiztype(String biztype) {
            this.biztype = biztype;
            return this;
        }

        public Builder setCalendarOnMonthSelectedListener(CtripCalendarOnMonthSelectedListener onMonthSelectedListener) {
            this.onMonthSelectedListener = onMonthSelectedListener;
            return this;
        }

        public Builder setCalendarPagerHightChangeListener(CtripCalendarPagerHightChangeListener onPagerHightChangeListener) {
            this.onPagerHightChangeListener = onPagerHightChangeListener;
            return this;
        }

        public Builder setCalendarStyle(CalendarStyle calendarStyle) {
            this.calendarStyle = calendarStyle;
            return this;
        }

        public Builder setCanCancelSameDayOnSingleSelectType(boolean canCancelSameDayOnSingleSelectType) {
            this.canCancelSameDayOnSingleSelectType = canCancelSameDayOnSingleSelectType;
            return this;
        }

        public Builder setCanChooseSameDay(boolean canChooseSameDay) {
            this.canChooseSameDay = canChooseSameDay;
            return this;
        }

        public Builder setCurrentCalendar(Calendar currentCalendar) {
            this.currentCalendar = currentCalendar;
            return this;
        }

        /**
         * Kept alongside the OnView* listeners; the two kinds are stored in separate fields and
         * returned by separate getters.
         */
        @Deprecated
        public Builder setDateDoubleSelectListener(CtripCalendarDateDoubleSelectListener dateDoubleSelectListener) {
            this.dateDoubleSelectListener = dateDoubleSelectListener;
            return this;
        }

        public Builder setDateSelectType(DateSelectType dateSelectType) {
            this.dateSelectType = dateSelectType;
            return this;
        }

        @Deprecated
        public Builder setDateSingleSelectListener(CtripCalendarDateSingleSelectListener dateSingleSelectListener) {
            this.dateSingleSelectListener = dateSingleSelectListener;
            return this;
        }

        public Builder setDayConfigs(Map<String, DayConfig> dayConfigs) {
            this.dayConfigs = dayConfigs;
            return this;
        }

        public Builder setEndCalendar(Calendar endCalendar) {
            this.endCalendar = endCalendar;
            return this;
        }

        /**
         * The parameter is a boxed Boolean; passing null throws NullPointerException when it is
         * unboxed into the primitive field.
         */
        @Deprecated
        public Builder setGMT08(Boolean GMT08) {
            isGMT08 = GMT08;
            return this;
        }

        @Deprecated
        public Builder setInland(boolean inland) {
            isInland = inland;
            return this;
        }

        public Builder setIsFourLines(boolean isFourLines) {
            this.isFourLines = isFourLines;
            return this;
        }

        public Builder setIsUnChangeSelectedState(boolean isUnChangeSelectedState) {
            this.isUnChangeSelectedState = isUnChangeSelectedState;
            return this;
        }

        public Builder setIsUnScrollToDayAfterReload(boolean isUnScrollToDayAfterReload) {
            this.isUnScrollToDayAfterReload = isUnScrollToDayAfterReload;
            return this;
        }

        public Builder setLeftSelectedLabel(String leftSelectedLabel) {
            this.leftSelectedLabel = leftSelectedLabel;
            return this;
        }

        public Builder setMonthDisplayType(MonthDisPlayType monthDisplayType) {
            this.monthDisplayType = monthDisplayType;
            return this;
        }

        public Builder setMonthTitleConfigs(Map<String, MonthSubTitleModel> monthTitleConfigs) {
            this.monthTitleConfigs = monthTitleConfigs;
            return this;
        }

        public Builder setReverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }

        public Builder setRightSelectedLabel(String rightSelectedLabel) {
            this.rightSelectedLabel = rightSelectedLabel;
            return this;
        }

        public Builder setSelectCalendarEnd(Calendar selectCalendarEnd) {
            this.selectCalendarEnd = selectCalendarEnd;
            return this;
        }

        public Builder setSelectCalendarStart(Calendar selectCalendarStart) {
            this.selectCalendarStart = selectCalendarStart;
            return this;
        }

        public Builder setShowToday(boolean showToday) {
            isShowToday = showToday;
            return this;
        }

        public Builder setShowVacationIcon(boolean showVacationIcon) {
            this.showVacationIcon = showVacationIcon;
            return this;
        }

        /**
         * Writes someSelectedLabel, which build() clears in SINGLE mode.
         */
        public Builder setSomeSelectedLabelbel(String someSelectedLabelbel) {
            this.someSelectedLabel = someSelectedLabelbel;
            return this;
        }

        public Builder setStartCalendar(Calendar startCalendar) {
            this.startCalendar = startCalendar;
            return this;
        }

        public Builder setThemeColorType(int themeColorType) {
            this.themeColorType = themeColorType;
            return this;
        }

        public Builder setToastMessage(String toastMessage) {
            this.toastMessage = toastMessage;
            return this;
        }

        public Builder setViewCalendarDoubleSelectedListener(OnViewCalendarDoubleSelectedListener onViewCalendarDateDoubleSelectListener) {
            this.onViewCalendarDateDoubleSelectListener = onViewCalendarDateDoubleSelectListener;
            return this;
        }

        public Builder setViewCalendarScrollListener(OnViewCalendarScrollListener onScrollListener) {
            this.onScrollListener = onScrollListener;
            return this;
        }

        public Builder setViewCalendarSingleSelectedListener(OnViewCalendarSingleSelectedListener onViewCalendarDateSingleSelectListener) {
            this.onViewCalendarDateSingleSelectListener = onViewCalendarDateSingleSelectListener;
            return this;
        }
    }

    /**
     * Copies the builder's fields by reference after build() has normalized them; this is where
     * all defaulting and range checks take effect.
     */
    private CtripCalendarOptions(Builder builder) {
        startCalendar = builder.startCalendar;
        endCalendar = builder.endCalendar;
        currentCalendar = builder.currentCalendar;
        selectCalendarStart = builder.selectCalendarStart;
        selectCalendarEnd = builder.selectCalendarEnd;
        monthTitleConfigs = builder.monthTitleConfigs;
        dayConfigs = builder.dayConfigs;
        isInland = builder.isInland;
        showVacationIcon = builder.showVacationIcon;
        isShowToday = builder.isShowToday;
        isFourLines = builder.isFourLines;
        dateSelectType = builder.dateSelectType;
        monthDisplayType = builder.monthDisplayType;
        calendarStyle = builder.calendarStyle;
        dateSingleSelectListener = builder.dateSingleSelectListener;
        dateDoubleSelectListener = builder.dateDoubleSelectListener;
        onMonthSelectedListener = builder.onMonthSelectedListener;
        onPagerHightChangeListener = builder.onPagerHightChangeListener;
        biztype = builder.biztype;
        themeColorType = builder.themeColorType;
        isGMT08 = builder.isGMT08;
        reverse = builder.reverse;
        canCancelSameDayOnSingleSelectType = builder.canCancelSameDayOnSingleSelectType;

        onViewCalendarDateSingleSelectListener = builder.onViewCalendarDateSingleSelectListener;
        onViewCalendarDateDoubleSelectListener = builder.onViewCalendarDateDoubleSelectListener;
        onScrollListener = builder.onScrollListener;

        isUnScrollToDayAfterReload = builder.isUnScrollToDayAfterReload;
        leftSelectedLabel = builder.leftSelectedLabel;
        rightSelectedLabel = builder.rightSelectedLabel;
        someSelectedLabel = builder.someSelectedLabel;
        canChooseSameDay = builder.canChooseSameDay;
        isUnChangeSelectedState = builder.isUnChangeSelectedState;
        toastMessage = builder.toastMessage;
    }

    /**
     * Yields SINGLE selection, VERTICAL style, CENTER month display, start and end both set to the
     * current moment, no preselection and no listeners.
     */
    public static CtripCalendarOptions getDefaultOptions() {
        Builder builder = new Builder();
        return builder.build();
    }

    public boolean canChooseSameDay() {
        return canChooseSameDay;
    }

    public String getBiztype() {
        return biztype;
    }

    public CalendarStyle getCalendarStyle() {
        return calendarStyle;
    }

    /**
     * May be null, since build() does not default it.
     */
    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public CtripCalendarDateDoubleSelectListener getDateDoubleSelectListener() {
        return dateDoubleSelectListener;
    }

    public DateSelectType getDateSelectType() {
        return dateSelectType;
    }

    public CtripCalendarDateSingleSelectListener getDateSingleSelectListener() {
        return dateSingleSelectListener;
    }

    /**
     * Returns the held map itself, so changes made through it affect these options and any clone
     * that shares it.
     */
    public Map<String, DayConfig> getDayConfigs() {
        return dayConfigs;
    }

    public Calendar getEndCalendar() {
        return endCalendar;
    }

    public String getLeftSelectedLabel() {
        return leftSelectedLabel;
    }

    public MonthDisPlayType getMonthDisplayType() {
        return monthDisplayType;
    }

    public Map<String, MonthSubTitleModel> getMonthTitleConfigs() {
        return monthTitleConfigs;
    }

    public CtripCalendarOnMonthSelectedListener getOnMonthSelectedListener() {
        return onMonthSelectedListener;
    }

    public OnViewCalendarScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public CtripCalendarPagerHightChangeListener getPagerHightChangeListener() {
        return onPagerHightChangeListener;
    }

    public String getRightSelectedLabel() {
        return rightSelectedLabel;
    }

    /**
     * Returns the stored Calendar, not a copy, so changing the returned object changes these
     * options.
     */
    public Calendar getSelectCalendarStart() {
        return selectCalendarStart;
    }

    public Calendar getSelectEndCalendar() {
        return selectCalendarEnd;
    }

    public String getSomeSelectedLabel() {
        return someSelectedLabel;
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    public int getThemeColorType() {
        return themeColorType;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public OnViewCalendarDoubleSelectedListener getViewCalendarDateDoubleSelectListener() {
        return onViewCalendarDateDoubleSelectListener;
    }

    public OnViewCalendarSingleSelectedListener getViewCalendarDateSingleSelectListener() {
        return onViewCalendarDateSingleSelectListener;
    }

    public boolean isCanCancelSameDayOnSingleSelectType() {
        return canCancelSameDayOnSingleSelectType;
    }

    public boolean isFourLines() {
        return isFourLines;
    }

    public boolean isGMT08() {
        return isGMT08;
    }

    public boolean isInland() {
        return isInland;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isShowToday() {
        return isShowToday;
    }

    public boolean isShowVacationIcon() {
        return showVacationIcon;
    }

    public boolean isUnChangeSelectedState() {
        return isUnChangeSelectedState;
    }

    public boolean isUnScrollToDayAfterReload() {
        return isUnScrollToDayAfterReload;
    }

    /**
     * Replaces the reference only; clones made before this call keep the old map.
     */
    public void setDayConfigs(Map<String, DayConfig> dayConfigs) {
        this.dayConfigs = dayConfigs;
    }

    public void setMonthTitleConfigs(Map<String, MonthSubTitleModel> monthTitleConfigs) {
        this.monthTitleConfigs = monthTitleConfigs;
    }

    /**
     * Unlike Builder.build(), these two setters check nothing, so the caller must keep the start
     * and end consistent with each other, with the visible range and with the select type.
     */
    public void setSelectCalendarEnd(Calendar selectCalendarEnd) {
        this.selectCalendarEnd = selectCalendarEnd;
    }

    public void setSelectCalendarStart(Calendar selectCalendarStart) {
        this.selectCalendarStart = selectCalendarStart;
    }
}
