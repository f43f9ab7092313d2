/*
 * Single-date calendar screen: prepareData reads a serialized CtripCalendarModel from the fragment
 * arguments, copies its selected, minimum and maximum dates into new calendars truncated to
 * midnight, and takes over the month count, texts and titles. initView then applies the titles and
 * scrolls to either the selected date or the minimum date, depending on the bounds. setValue hands
 * the bounds, the selection and mText to the CtripWeekViewForSingle built by getCtripWeekView. A
 * tap inside the inclusive min–max range overwrites the selection's year, month and day before the
 * base class handles it.
 */
package ctrip.basebusiness.ui.calendar;

import android.view.View;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

/**
 *    * 功能描述：此组件只适用于单向行程
 */
public class CtripCalendarViewForSingle extends CtripCalendarViewBase {
    /**
     * Null until prepareData finds a selected date, a tap is accepted or setValue fills in a
     * placeholder; taps mutate this one object in place, so listeners always receive the same
     * instance.
     */
    protected Calendar mSelectedDate = null;

    /**
     * Text passed to the week view in setValue; stays empty when the arguments carry no model.
     */
    private String mText = "";
    protected String mClassName = "";

    /**
     * Applied to the title view in initView only when non-empty, so an empty value keeps the
     * view's existing text.
     */
    protected String mTitleStr, mSubTitleStr;


    @Override
    protected void initView() {
        /**
         * 日历的初始化规则大概规则如下：
         *
         * 1.当SelectDate（选出的日期）为空，如果MinDate（最小日期）不为空，默认将日历滚动到MinDate（最小日期）
         *
         * 2.当SelectedDate（选出的日期）不为空，
         *      - 如果 MinDate（最小日期）为空，默认将日历滚动到SelectedDate（选出的日期）
         *      - 如果 MinDate（最小日期）不为空，
         *             1. 如果SelectedDate（选出的日期）在MinDate（最小日期）后，
         *                       - 如果当前MaxDate（最大日期）在SelectedDate（选出的日期）前，默认将日历滚动到MinDate（最小日期）
         *                       - 如果当前MaxDate（最大日期）在SelectedDate（选出的日期）后，默认将日历滚动到SelectedDate（选出的日期）
         *
         *             2. 如果SelectedDate（选出的日期）在MinDate（最小日期）前，默认将日历滚动到MinDate（最小日期）
         */
        mTitleView.setOnTitleClickListener(mTitleClickListener);
        if (!StringUtil.emptyOrNull(mTitleStr)) {
            mTitleView.setTitleText(mTitleStr);
        }
        if (!StringUtil.emptyOrNull(mSubTitleStr)) {
            mTitleView.setSubTitleText(mSubTitleStr);
        }
        LogUtil.e("mSelectedDate is null: " + (mSelectedDate == null));
        // Example with min 1 March and max 31 March: a selection of 10 March scrolls to 10 March,
        // 5 April (after max) scrolls to min, and 1 March is not after min so it also scrolls to
        // min; with a null max, Calendar.after(null) is false, so the selection is used.
        if (null == mSelectedDate) {
            if (null != mMinDate) {//日历默认滚动到最小日期
                scrollToDayInternal(mMinDate);
            }
        } else {
            if (null != mMinDate) {
                if (mSelectedDate.after(mMinDate)) {
                    if (mSelectedDate.after(mMaxDate)) {
                        scrollToDayInternal(mMinDate);
                    } else {
                        scrollToDayInternal(mSelectedDate);
                    }
                } else {
                    scrollToDayInternal(mMinDate);
                }
            } else {
                scrollToDayInternal(mSelectedDate);
            }
        }

    }

    /**
     * Tapping the logo closes the hosting activity; this relies on the fragment being attached
     * when the click arrives.
     */
    private  CtripTitleView.SimpleTitleClickListener mTitleClickListener = new CtripTitleView.SimpleTitleClickListener() {
        @Override
        public void onLogoClick(View view) {
            getActivity().finish();
        }
    };

    @Override
    protected void onDateSelected(CalendarSelectViewHelper.CalendarModel calendarModel) {
        Calendar calendar = calendarModel.getCalendar();
        //点击的日期应该是根据日历的计算结果可以被点击

        if (mMinDate != null && !calendar.before(mMinDate)
                && mMaxDate != null && !calendar.after(mMaxDate)) {
            if (null == mSelectedDate) {
                // Created only on the first accepted tap; only the year, month and day are
                // overwritten next, so the other fields keep the values they had when the object
                // was created.
                mSelectedDate = DateUtil.getCurrentCalendar();
            }
            mSelectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // The listener runs before the base class reacts, so it already sees the new day in
            // mSelectedDate.
            if (calendarSingleSelectListener != null) {
                calendarSingleSelectListener.onCalendarSingleSelected(mSelectedDate);
            }

            super.onDateSelected(calendarModel);
        }
    }

    @Override
    protected void onDateSelectedLong(CalendarSelectViewHelper.CalendarModel calendarModel) {
        Calendar calendar = calendarModel.getCalendar();
        //点击的日期应该是根据日历的计算结果可以被点击

        if (mMinDate != null && !calendar.before(mMinDate)
                && mMaxDate != null && !calendar.after(mMaxDate)) {
            // Same range check and update as a normal tap, but long presses do not notify
            // calendarSingleSelectListener.
            if (null == mSelectedDate) {
                mSelectedDate = DateUtil.getCurrentCalendar();
            }
            mSelectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            super.onDateSelectedLong(calendarModel);
        }
    }

    @Override
    protected CtripWeekViewBase getCtripWeekView() {
        CtripWeekViewBase weekViewBase = null;
        // Returns null when the fragment is not attached to an activity, so callers must handle a
        // missing week view.
        if (getActivity() != null)
            weekViewBase = new CtripWeekViewForSingle(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable);
        return weekViewBase;
    }

    @Override
    protected void setValue(CtripWeekViewBase weekViewBase) {
        if (null == mSelectedDate) {
            // The placeholder stays in the field, so once setValue has run, initView and later
            // taps no longer see a null selection.
            mSelectedDate = CtripTime.getCurrentCalendar();
            mSelectedDate.set(1970, Calendar.JANUARY, 1);
        }
        ((CtripWeekViewForSingle) weekViewBase).initValue(mMinDate, mMaxDate, mSelectedDate, mText);
    }

    @Override
    protected void prepareData() {
        // The base setup runs first; the fields below are replaced only where the model supplies a
        // non-null value.
        super.prepareData();

        Calendar maxDateWithoutTime = null;
        Calendar minDateWithoutTime = null;
        Calendar selectDate = null;

        // Requires arguments to be set on the fragment; a missing "key_CtripCalendarModel" entry
        // leaves every value from super.prepareData in place.
        CtripCalendarModel calendarModel = (CtripCalendarModel) getArguments()
                .getSerializable("key_CtripCalendarModel");
        if (calendarModel != null) {
            nTotalMonth = calendarModel.getnTotalMonth();
            selectDate = calendarModel.getmSelectedDate();
            minDateWithoutTime = calendarModel.getmMinDate();
            maxDateWithoutTime = calendarModel.getmMaxDate();
            mText = calendarModel.getmDepartText();
            mClassName = calendarModel.getmCodeTitle();
            mTitleStr = calendarModel.getmTitleText();
            mSubTitleStr = calendarModel.getSubTitleText();
        }

        if (selectDate != null) {
            // Only the day is copied and the time is zeroed, e.g. 10 March 15:30 becomes 10 March
            // 00:00:00.000, so before and after compare whole days against the equally truncated
            // bounds.
            mSelectedDate = CtripTime.getCurrentCalendar();
            mSelectedDate.set(selectDate.get(Calendar.YEAR),
                    selectDate.get(Calendar.MONTH),
                    selectDate.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0);
            mSelectedDate.set(Calendar.MILLISECOND, 0);
        }

        if (minDateWithoutTime != null) {
            mMinDate = CtripTime.getCurrentCalendar();
            mMinDate.set(minDateWithoutTime.get(Calendar.YEAR),
                    minDateWithoutTime.get(Calendar.MONTH),
                    minDateWithoutTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMinDate.set(Calendar.MILLISECOND, 0);
        }

        if (maxDateWithoutTime != null) {
            mMaxDate = CtripTime.getCurrentCalendar();
            mMaxDate.set(maxDateWithoutTime.get(Calendar.YEAR),
                    maxDateWithoutTime.get(Calendar.MONTH),
                    maxDateWithoutTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMaxDate.set(Calendar.MILLISECOND, 0);
        }
    }

    /**
     * Returns the field itself, so a caller that changes it also moves the lower bound used for
     * taps.
     */
    public Calendar getMinDate() {
        return mMinDate;
    }

}
