/*
 * A calendar view where several dates can be picked. prepareData loads the title, the bounds and
 * any preselected dates from the CtripCalendarModel. initView then sets the titles and scrolls to
 * the earliest selected date that lies in range. Each tap in onDateSelected adds or removes a date
 * in mSelectedDates, fires the matching subclass hook and enables the confirm button only while
 * the list is non-empty. On confirm, the list is wrapped into CtripCalendarConfirmSelectModel for
 * the callback, and setValue hands the bounds and the list to every week view.
 */
package ctrip.base.ui.ctcalendar;

import android.view.View;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.base.ui.ctcalendar.model.CtripCalendarDateModel;
import ctrip.base.ui.ctcalendar.model.CtripCalendarReturnInfo;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 多选日历
 */

public class CtripCalendarViewForMultiple extends CtripCalendarViewBase  {

    protected String mTitleStr;
    protected String mSubTitleStr;
    /**
     * The bounds stay null until prepareData finds a model with dates, and while either one is
     * null, onDateSelected rejects every tap. Once set, both are trimmed to midnight.
     */
    protected Calendar mMinDate = null;
    protected Calendar mMaxDate = null;

    /**
     * setValue passes this same list object to each week view, and taps add or remove entries in
     * it directly.
     */
    private ArrayList<Calendar> mSelectedDates = new ArrayList<Calendar>();//选择的日期

    /**
     * A logo tap closes the calendar, and the title button does nothing.
     */
    private CtripTitleView.SimpleTitleClickListener mTitleClickListener = new CtripTitleView.SimpleTitleClickListener() {

        @Override
        public void onLogoClick(View v) {
            onViewCalendarCloseButtonClick();
        }

        @Override
        public void onButtonClick(View v) {

        }
    };

    @Override
    protected void initView() {
        mTitleView.setOnTitleClickListener(mTitleClickListener);
        if (!StringUtil.emptyOrNull(mTitleStr)) {
            mTitleView.setTitleText(mTitleStr);
        } else {
            mTitleView.setTitleText("选择日期");
        }
        if (!StringUtil.emptyOrNull(mSubTitleStr)) {
            mTitleView.setSubTitleText(mSubTitleStr);
        } else {
            mTitleView.setSubTitleText("");
        }

        // The scroll target is the earliest in-range selected date, or null when nothing is
        // selected; mMinDate is passed along with it.
        scrollToSelectedDate(getMinSelectedDate(), mMinDate);
    }


    /**
     * 日期被选中或者取消选中，{@link #onSelectedDatePicked} 和 {@link #onDeselectDatePicked} 会分别被调用
     *
     */
    @Override
    protected void onDateSelected(CalendarSelectViewHelper.CalendarModel calendarModel) {
        // When mIsDefaultDisable is set, a day is blocked unless it is marked enabled; otherwise a
        // day is blocked only when it is marked disabled. A blocked day shows the tip only if it
        // allows being selected while disabled, and it never changes the selection.
        boolean holiday = calendarModel.isDisable();
        if (mIsDefaultDisable ? !calendarModel.isEnable() : holiday) {
            if (calendarModel.isAllowSelectDisable()) {
                showSinglePopupWindow(getActivity(), mSelectDisableDayTips);
            }
            return;
        }

        Calendar calendar = calendarModel.getCalendar();
        if(calendar == null){
            return;
        }
        // before and after are strict comparisons, so a day equal to mMinDate or mMaxDate is still
        // accepted.
        if (mMinDate == null || calendar.before(mMinDate))
            return;
        if (mMaxDate == null || calendar.after(mMaxDate))
            return;

        CtripCalendarDateModel mCtripCalendarDateModel = new CtripCalendarDateModel();
        mCtripCalendarDateModel.calendar = (Calendar) calendar.clone();
        mCtripCalendarDateModel.holidayName = CtripHolidayUtil.getHolidayName(calendar);
        mCtripCalendarDateModel.calendarContainerId = calendarContainerId;

        CtripCalendarReturnInfo mInfo = new CtripCalendarReturnInfo();
        mInfo.currentDateModel = mCtripCalendarDateModel;

        // Tapping toggles the date: a day already in the list is removed and reported through
        // onDeselectDatePicked, and a new day is appended and reported through
        // onSelectedDatePicked.
        if (CalendarUtils.isContainsCalendar(mSelectedDates, calendar)) {
            CalendarUtils.removeOneDayFromCalendarList(mSelectedDates, calendar);
            onDeselectDatePicked(mInfo);
        } else {
            mSelectedDates.add(calendar);
            onSelectedDatePicked(mInfo);
        }

        if (mSelectedDates.size() > 0) {
            setComfimBtnClickAble(true);
        } else {
            setComfimBtnClickAble(false);
        }

        updateSingleMessageSelectedCount(mSelectedDates.size());
        // The base handler runs only after the list, the confirm button and the count have been
        // updated.
        super.onDateSelected(calendarModel);
    }


    /**
     * 日期被选中的时候调用，使用时请重写
     */
    protected void onSelectedDatePicked(CtripCalendarReturnInfo mInfo) {
    }

    /**
     * 日期被取消选中的时候调用，使用时请重写
     */
    protected void onDeselectDatePicked(CtripCalendarReturnInfo mInfo) {
    }


    @Override
    Integer getMultipleSelectedCount() {
        return mSelectedDates.size();
    }

    @Override
    protected CtripWeekViewBase getCtripWeekView() {
        // Without an attached activity no week view can be built, so null is returned.
        if (getActivity() != null) {
            return new CtripWeekViewForMultple(getActivity(), mCalendarTheme, mIsShowFourLines,mIsDefaultDisable, mCalendarModel, this);
        }
        return null;
    }

    @Override
    protected void setValue(CtripWeekViewBase baseView) {
        ((CtripWeekViewForMultple)baseView).initValue(mMinDate, mMaxDate, mSelectedDates);
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        if (mExtraData != null) {
            CtripCalendarModel ctripCalendarModel;
            // The model held in the field wins; otherwise the one serialized under
            // "key_CtripCalendarModel" is used, which is the key CtripCalendarManager writes.
            if (mCalendarModel!=null) {
                ctripCalendarModel = mCalendarModel;
            }else {
                ctripCalendarModel = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
            }
            if (ctripCalendarModel != null){
                this.nTotalMonth = ctripCalendarModel.getnTotalMonth();
                Calendar minDate = ctripCalendarModel.getmMinDate();
                Calendar maxDate = ctripCalendarModel.getmMaxDate();
                this.mTitleStr = ctripCalendarModel.getmTitleText();
                this.mSubTitleStr = ctripCalendarModel.getSubTitleText();

                // A null or empty preset leaves the current selection untouched instead of
                // clearing it.
                if (ctripCalendarModel.getSelectedDates() != null && ctripCalendarModel.getSelectedDates().size() > 0) {
                    mSelectedDates.clear();
                    mSelectedDates.addAll(ctripCalendarModel.getSelectedDates());
                }
                if (minDate != null) {
                    // Only the year, month and day are copied onto a fresh calendar, with the time
                    // set to 00:00:00.000, so a bound given as 18:30 on some day becomes midnight
                    // of that day.
                    this.mMinDate = CtripTime.getCurrentCalendar();
                    this.mMinDate.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DATE), 0, 0, 0);
                    this.mMinDate.set(Calendar.MILLISECOND, 0);
                }
                if (maxDate != null) {
                    this.mMaxDate = CtripTime.getCurrentCalendar();
                    mMaxDate.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DATE), 0, 0, 0);
                    mMaxDate.set(Calendar.MILLISECOND, 0);
                }
            }
        }

    }

    @Override
    void onConfirmButtonClick() {
        super.onConfirmButtonClick();
        List<CtripCalendarDateModel> ctripCalendarDateModels = getCurrentSelectedDateModel();
        // The callback always runs, even with an empty list, but the activity is only finished
        // when at least one date was picked.
        boolean hadDatePicked = ctripCalendarDateModels.size() > 0;
        CtripCalendarConfirmSelectModel mCtripCalendarConfirmSelectModel = new CtripCalendarConfirmSelectModel();

        mCtripCalendarConfirmSelectModel.selectDateModels = ctripCalendarDateModels;
        onConfirmButtonClickCallBack(mCtripCalendarConfirmSelectModel);
        if (hadDatePicked)
        onConfirmButtonClickFinishActivity();
    }

    /**
     * Unlike onDateSelected, these models hold the stored Calendar objects themselves, not clones,
     * and calendarContainerId is not set.
     */
    private List<CtripCalendarDateModel> getCurrentSelectedDateModel() {
        List<CtripCalendarDateModel> mList = new ArrayList<CtripCalendarDateModel>();
        for (Calendar calendar : mSelectedDates) {
            CtripCalendarDateModel ctripCalendarDateModel = new CtripCalendarDateModel();
            ctripCalendarDateModel.calendar = calendar;
            ctripCalendarDateModel.holidayName = CtripHolidayUtil.getHolidayName(calendar);
            mList.add(ctripCalendarDateModel);
        }
        return mList;
    }

    @Override
    void addBottomConfirmView() {
        super.addBottomConfirmView();
        // When the bottom bar is built, the confirm button's state is matched to any preselected
        // dates.
        if (mSelectedDates.size() > 0) {
            setComfimBtnClickAble(true);
        } else {
            setComfimBtnClickAble(false);
        }
    }

    /**
     * The search starts from a clone of the first entry, whether or not it is in range, and then
     * takes any in-range entry that is earlier by day. With the list [D20, D12, D15] and a range
     * of D10 to D30, it starts at D20, switches to D12, and keeps D12 over D15. An empty list
     * returns null.
     */
    private Calendar getMinSelectedDate() {
        Calendar minDate = null;
        for (Calendar selectedDate : mSelectedDates) {
            if (minDate == null)
                minDate = (Calendar) selectedDate.clone();
            if (selectedDate != null && minDate != null) {
                if(!CtripCalendarUtil.dayBeforeOtherByDay(selectedDate, mMinDate) && !CtripCalendarUtil.dayBeforeOtherByDay(mMaxDate, selectedDate)){
                    if (CtripCalendarUtil.dayBeforeOtherByDay(selectedDate, minDate)){
                        minDate = (Calendar) selectedDate.clone();
                    }
                }
            }
        }
        return minDate;
    }
}
