/*
 * Shows a scrollable month calendar in which the user picks an interval: a departure (left) date
 * and a return (right) date. prepareData reads a CtripCalendarModel, trims its dates to midnight
 * and seeds the selection. Taps go through onDateSelected, where the inherited bIsLeft flag
 * decides which end the tap sets, and drags go through the list touch listener, which moves
 * whichever end was pressed. Both paths write the shared mSelectedDate/mReturnSelectedDate pair,
 * notify listeners, and show toast, triangle and floating-tip popups anchored to week rows. A
 * confirm click packs the pair into a result, and setLeftSelectDate must run before
 * setRightSelectDate because it clears the return date.
 */
package ctrip.base.ui.ctcalendar;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.base.ui.ctcalendar.floattips.CalendarCellTopFloatTipsPopupWindow;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeResult;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionDisplayModel;
import ctrip.base.ui.ctcalendar.model.CalendarSelectFlexInfo;
import ctrip.base.ui.ctcalendar.model.CtripCalendarSelectedLableModel;
import ctrip.base.ui.ctcalendar.model.CtripCalendarSlideChangeModel;
import ctrip.base.ui.ctcalendar.model.WorkDayConfigModel;
import ctrip.base.ui.ctcalendar.timepicker.CalendarTimeSelectHolderView;
import ctrip.base.ui.ctcalendar.timepicker.CalendarTimeSelectListener;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectCallbackData;
import ctrip.base.ui.ctcalendar.timepicker.v2.CalendarTimeSelectHolderViewV2;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.view.CalendarCustomListView;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps two selected ends plus the inherited bIsLeft flag. bIsLeft is true when the next tap
 * should start a new departure and false when it should set the return date.
 */
public class CtripCalendarViewForInterval extends CtripCalendarViewBase {
    // 标题
    protected String mTitleStr;
    // 副标题
    protected String mSubTitleStr;

    // 出发标题
    protected String mLeftLable;
    /**
     * Text of the popup shown after a departure tap. drawTriangle reads it only when the popup is
     * drawn, so a value set from a selection callback during the same tap is already used.
     */
    protected String mLeftToast;

    // 返回标题
    protected String mRightLable;
    /**
     * Text of the bubble drawn above the return cell. An empty value suppresses the return popup
     * entirely.
     */
    protected String mRightToast;

    // 第四行标题
    protected String mLine4LeftLable;
    /**
     * Fourth-line label for the return side, written by setSelectLineFourTips and passed to the
     * week views by setValue.
     */
    protected String mLine4RightLable;

    /**
     * Departure text from the model (getmDepartText), passed to every week view in setValue.
     */
    private String mText = "";
    /**
     * Filled from the model's code title in prepareData.
     */
    protected String mClassName = "";

    /**
     * Tap bounds. While either mMinDate or mMaxDate is null, onDateSelected and onDateSelectedLong
     * ignore every tap.
     */
    protected Calendar mMinDate = null;
    protected Calendar mMaxDate = null;
    /**
     * Rebuilt on each departure selection. mBackMinDate is the departure day, or the day after it
     * when same-day returns are not allowed. mBackMaxDate is the departure day plus nDelayOffset
     * days when that offset is positive.
     */
    protected Calendar mBackMinDate = null;
    protected Calendar mBackMaxDate = null;

    /**
     * The selected interval ends. After setValue, a missing departure is replaced by the day
     * 1970-01-01, and getRelLeftSelectedDate and onConfirmButtonClick turn any year-1970 value
     * back into null.
     */
    protected Calendar mSelectedDate = null;
    protected Calendar mReturnSelectedDate = null;
    /**
     * Snapshots taken at the start of each drag step. They are compared with the new ends to tell
     * whether that step changed anything.
     */
    private Calendar mLastSelectedDate = null;
    private Calendar mLastReturnSelectedDate = null;

    /**
     * When false, the return must be at least one day after the departure, and dragging one end
     * onto the other does not collapse the interval.
     */
    protected boolean bCanChooseSameDay = true;

    // 返回日期的最大可选日期为出发日期加nDelayOffset天
    protected int nDelayOffset = 100;
    /**
     * Cleared once return tips are set and an automatic dismiss is scheduled, so taps arriving
     * during the dismiss delay are ignored.
     */
    protected boolean mCanSelectDate = true;
    /**
     * Three-state flag: null means no tap has set an end yet; otherwise it records whether the
     * last tap set the departure. showSelectTips does nothing while it is null.
     */
    private Boolean lastSelectedIsLeft = null;

    /**
     * Preset list of highlighted dates. While it is non-empty, sliding selection is off; any
     * accepted tap clears the list.
     */
    private List<Calendar> mMultipleSelectDates;
    private Calendar mMinDateFromMultipleSelectDates;

    /**
     * Labels shown under selected cells, passed to the week views by setValue and replaceable
     * through updateSelectedLableText and setSelectTips.
     */
    private String mLeftSelectedLable;
    private String mRightSelectedLable;
    private String mSomeSelectedLabel;

    // 最多能选择的区间的天数
    private int selectedCountMax;
    // 区间内，当前滑动到连续可选的最大天数后，吐司
    private String selectedCountMaxToast;
    // 选择完后日历关闭的延迟时长
    private int mDismissDelayTime;

    // 第一次滑动触发统一日志埋点
    private boolean hasSlidTouchForLog;

    /**
     * Raw set built from the multiple-select dates by CalendarUtils, handed to the week views
     * alongside the labels.
     */
    private Set mMultipleSelectDateSet;

    /**
     * One-shot switch read by the first tap only. prepareData keeps it only when both ends were
     * preset, and onDateSelected clears it after its first use.
     */
    private boolean isSecondCanReselect;

    /**
     * Created lazily for the three-second auto-dismiss of the return bubble, and released in
     * onDestroy.
     */
    private CalendarDelayTaskHandler mDelayDismissRightToastHandler;

    /**
     * Bottom offset for the departure toast. Only a value above zero overrides the computed
     * default in getLeftToastBottomDistance.
     */
    private int mToastBottomDistance;

    /**
     * Bubble and pointer windows for the tap popups. Both are replaced on every showTriangle call
     * and closed together by dismissToastPopWindow.
     */
    CalendarToastPopupWindow popupWindow;
    CalendarToastPopupWindow trianglePopupWindow;

    @Override
    protected void initView() {
        // Only the logo click is handled; it routes to the calendar close action.
        mTitleView.setOnTitleClickListener(mTitleClickListener);
        if (!StringUtil.emptyOrNull(mTitleStr)) {
            mTitleView.setTitleText(mTitleStr);
        } else {
            // Fallback title when the model gives none; the subtitle falls back to an empty
            // string.
            mTitleView.setTitleText("选择日期");
        }
        if (!StringUtil.emptyOrNull(mSubTitleStr)) {
            mTitleView.setSubTitleText(mSubTitleStr);
        } else {
            mTitleView.setSubTitleText("");
        }

        // Scrolls to the preset departure, or relative to mMinDate when there is none.
        scrollToSelectedDate(mSelectedDate, mMinDate);
        // The drag listener is attached only when sliding is supported and no multiple-select
        // dates exist at this moment. The listener re-checks isCanSlidingSelection on each touch,
        // because multiple-select dates can be set later.
        if (isCanSlidingSelection()) {
            setListViewTouchListener();
        }

        // Any list movement closes the tap popups and the expanded time picker, since they are
        // positioned against cells that move with the list.
        mListView.setOnListviewTouchMove(new CalendarCustomListView.OnListviewTouchMove() {
            @Override
            public void onTouchMove() {
                dismissToastPopWindow();
                closeExtendTimeSelecView();
            }
        });
        onSelectedLog2("initSelect", null, mSelectedDate, mReturnSelectedDate);

    }

    /**
     * Sliding is allowed only when the base class supports it and the multiple-select list is null
     * or empty.
     */
    boolean isCanSlidingSelection() {
        return isSupportSlidingSelection && (!isMultipleSelectDatesExit());
    }

    @Override
    protected void onDateSelected(CalendarSelectViewHelper.CalendarModel calendarModel) {
        // Stays false after a return tip has scheduled the calendar dismiss.
        if (!mCanSelectDate) {
            return;
        }
        boolean isDisable = calendarModel.isDisable();
        // With default-disable on, a day counts as disabled unless its model marks it enabled,
        // instead of only when it is marked disabled.
        if (mIsDefaultDisable) {
            isDisable = !calendarModel.isEnable();
        }
        if (isDisable) {
            // 展示弹窗
            if (calendarModel.isAllowSelectDisable()) {
                // A disabled day still consumes the tap: if it allows it, a tip popup appears, but
                // no date is stored.
                showSinglePopupWindow(getActivity(), mSelectDisableDayTips);
            }
            return;
        }
        Calendar calendar = calendarModel.getCalendar();
        // Days outside the min/max bounds, or any day while a bound is null, are dropped silently.
        if (mMinDate == null || calendar.before(mMinDate)) {
            return;
        }
        if (mMaxDate == null || calendar.after(mMaxDate)) {
            return;
        }
        // When both ends were preset and reselect is on, a tap after the return date (as
        // dayBeforeOtherByDay judges it) sets the return end instead of starting over. For
        // example, with a preset range of day 3 to day 5, tapping day 8 makes the range day 3 to
        // day 8.
        if (mReturnSelectedDate != null && mSelectedDate != null && isSecondCanReselect) {
            if (CtripCalendarUtil.dayBeforeOtherByDay(mReturnSelectedDate, calendar)) {
                this.bIsLeft = false;
            }
        }
        isSecondCanReselect = false;
        // Tracks which end this tap really set, because the return branch can fall back to setting
        // the departure; drawTriangle needs the final side.
        boolean isLastLeft = bIsLeft;
        if (bIsLeft) {
            lastSelectedIsLeft = true;
            setLeftSelectDate(calendar, false, calendarModel, null);
        } else {
            // A tap before mBackMinDate cannot be a return, so it restarts the interval as a new
            // departure. For example, with departure day 10 and same-day disallowed (mBackMinDate
            // day 11), a tap on day 10 or day 9 becomes the new departure.
            if (mBackMinDate != null && calendar.before(mBackMinDate)) {
                lastSelectedIsLeft = true;
                setLeftSelectDate(calendar, false, calendarModel, null);
                isLastLeft = true;
            } else {
                // With no mBackMinDate, no date is stored, but isLastLeft keeps the value copied
                // from bIsLeft.
                if (mBackMinDate != null) {
                    lastSelectedIsLeft = false;
                    setRightSelectDate(calendar, false, calendarModel, null);
                    isLastLeft = false;
                }
            }
        }
        // Runs after the selection callbacks, so toast text the host sets inside those callbacks
        // is already in mLeftToast/mRightToast.
        drawTriangle(calendarModel, isLastLeft);
        if (isSupportSlidingSelectedStyleTypeTips()) {
            showSlideFloatTopTips(mSelectedDate);
        }
        // A real tap replaces any preset multiple-select highlighting.
        clearMultipleSelectDates();
        requestAdapterDataChange();
        super.onDateSelected(calendarModel);
    }

    /**
     * Sets the departure and resets the return. useInternal=true (used by prepareData) stores the
     * date and bounds without callbacks, logging or confirm-button changes. The "rangeDateSelect"
     * source keeps the leave-day map that privateOnRangeDateSelected has just filled.
     */
    private void setLeftSelectDate(Calendar calendar, boolean useInternal, CalendarSelectViewHelper.CalendarModel clickModel, String source) {
        // Cloned so later edits to the caller's Calendar, or to mBackMinDate below, do not move
        // the selection.
        mSelectedDate = (Calendar) calendar.clone();
        mReturnSelectedDate = null;
        if (nDelayOffset > 0) {
            mBackMaxDate = (Calendar) calendar.clone();
            mBackMaxDate.add(Calendar.DATE, nDelayOffset);
        }
        mBackMinDate = (Calendar) calendar.clone();
        // The next ordinary tap will target the return date.
        bIsLeft = false;
        if (!useInternal) {
            if (source == null || !(source.equals("rangeDateSelect"))) {
                if (weeksAdapter != null)
                    weeksAdapter.clearLeaveDayNameMap();
            }
            CtripCalendarSelectModel tempModel = new CtripCalendarSelectModel();
            tempModel.ctripCalendarView = this;
            tempModel.leftSelectDate = mSelectedDate;
            tempModel.isLeftDate = true;
            // The holiday name stored in the model is for the departure day only; the return is
            // still null here.
            CtripHolidayUtil.getInstance();
            tempModel.leftHolidayName = CtripHolidayUtil.getHolidayName(tempModel.leftSelectDate);
            tempModel.source = source;
            onLeftDateSelectedPrivate(tempModel);
            callbackLeftSelected(tempModel);
            onSelectedLog("from");
            onSelectedLog2("selectLeft", clickModel, tempModel.leftSelectDate, tempModel.rightSelectDate);
            // Under BOTH, a departure alone is confirmable; every other confirm mode waits for the
            // return date.
            if (this.confirmSelectedTypeEnum == CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH) {
                setComfimBtnClickAble(true);
            } else {
                setComfimBtnClickAble(false);
            }
        }
        // Bumped after the callbacks, so listeners see mBackMinDate equal to the departure day
        // even when same-day returns are off.
        if (!bCanChooseSameDay) {
            mBackMinDate.add(Calendar.DATE, 1);
        }
    }

    /**
     * Stores the return date as given, with no check against the departure; onDateSelected and the
     * range path choose valid days before calling it.
     */
    private void setRightSelectDate(Calendar calendar, boolean useInternal, CalendarSelectViewHelper.CalendarModel clickModel, String source) {
        mReturnSelectedDate = (Calendar) calendar.clone();
        if (!useInternal) {
            CtripCalendarSelectModel tempModel = new CtripCalendarSelectModel();
            tempModel.ctripCalendarView = this;
            // Reads mSelectedDate, so the departure must already be set; that is why callers set
            // the left end first.
            tempModel.leftSelectDate = mSelectedDate;
            tempModel.rightSelectDate = mReturnSelectedDate;
            tempModel.isLeftDate = false;
            CtripHolidayUtil.getInstance();
            tempModel.leftHolidayName = CtripHolidayUtil.getHolidayName(tempModel.leftSelectDate);
            CtripHolidayUtil.getInstance();
            tempModel.rightHolidayName = CtripHolidayUtil.getHolidayName(tempModel.rightSelectDate);
            tempModel.source = source;
            onRightDateSelectedPrivate(tempModel);
            callbackRightSelected(tempModel);
            onSelectedLog("to");
            onSelectedLog2("selectRight", clickModel, tempModel.leftSelectDate, tempModel.rightSelectDate);

            setComfimBtnClickAble(true);
            // Both branches reset bIsLeft, so after a return is chosen the next tap starts a new
            // departure.
            bIsLeft = true;
        } else {
            bIsLeft = true;
        }
    }

    /**
     * Notification order: the external listener first, then the overridable hook, then the time
     * picker update with callback=true, which may scroll and log.
     */
    private void callbackRightSelected(CtripCalendarSelectModel tempModel) {
        if (calendarIntervalSelectListener != null) {
            calendarIntervalSelectListener.onRightDataSelected(tempModel);
        }
        onRightDataSelected(tempModel);
        updateTimeSelectViewWhenDateSelected(true);
    }


    private void callbackLeftSelected(CtripCalendarSelectModel tempModel) {
        if (calendarIntervalSelectListener != null) {
            calendarIntervalSelectListener.onLeftDateSelected(tempModel);
        }
        onLeftDateSelected(tempModel);
        updateTimeSelectViewWhenDateSelected(true);
    }

    @Override
    void onConfirmButtonClick() {
        super.onConfirmButtonClick();
        // Year 1970 is the placeholder written by setValue, so it is reported as no departure.
        Calendar mLeftTempSelectedDate = mSelectedDate != null && mSelectedDate.get(Calendar.YEAR) != 1970 ? mSelectedDate : null;
        CtripCalendarConfirmSelectModel tempModel = new CtripCalendarConfirmSelectModel();
        tempModel.leftSelectDate = mLeftTempSelectedDate;
        tempModel.rightSelectDate = mReturnSelectedDate;
        tempModel.leftHolidayName = CtripHolidayUtil.getHolidayName(tempModel.leftSelectDate);
        tempModel.rightHolidayName = CtripHolidayUtil.getHolidayName(tempModel.rightSelectDate);

        boolean canConfirm = false;

        // Confirmable cases: BOTH with only a departure, or BOTH/DOUBLE with both ends. For
        // example, DOUBLE with only a departure fires the callback but leaves the page open.
        if (tempModel.leftSelectDate != null && tempModel.rightSelectDate == null && confirmSelectedTypeEnum == CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH) {
            canConfirm = true;
        } else if (tempModel.leftSelectDate != null && tempModel.rightSelectDate != null && (confirmSelectedTypeEnum == CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH || confirmSelectedTypeEnum == CtripCalendarModel.ConfirmSelectedTypeEnum.DOUBLE)) {
            canConfirm = true;
        } else {
            canConfirm = false;
        }

        // The callback runs even when confirmation is refused, so hosts see every click.
        onConfirmButtonClickCallBack(tempModel);
        if (canConfirm) {
            onConfirmButtonClickFinishActivity();
        }
    }

    @Override
    protected void onDateSelectedLong(CalendarSelectViewHelper.CalendarModel calendarModel) {
        // A long press only updates the departure's year, month and day, keeping its other fields.
        // It does not touch the return date or fire selection callbacks.
        Calendar calendar = calendarModel.getCalendar();
        if (mMinDate == null || calendar.before(mMinDate)) {
            return;
        }
        if (mMaxDate == null || calendar.after(mMaxDate)) {
            return;
        }
        if (mSelectedDate == null) {
            // Without a departure, the current time is used as the base, so its time of day is
            // kept.
            mSelectedDate = DateUtil.getCurrentCalendar();
        }
        mSelectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        super.onDateSelectedLong(calendarModel);
    }


    // 返回一个默认的CtripWeekViewBase
    @Override
    protected CtripWeekViewBase getCtripWeekView() {
        // No activity means no context for the view, so callers must accept a null week view.
        if (getActivity() == null) {
            return null;
        }
        return new CtripWeekViewForInterval(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable, mCalendarModel, this);
    }

    @Override
    protected void setValue(CtripWeekViewBase weekViewBase) {
        // With no multiple-select dates, a missing departure becomes the 1970-01-01 placeholder.
        // This writes the field itself, so week views always get a non-null departure.
        if (!isMultipleSelectDatesExit()) {
            if (mSelectedDate == null) {
                mSelectedDate = CtripTime.getCurrentCalendar();
                mSelectedDate.set(1970, 0, 1);
            }
        }
        ((CtripWeekViewForInterval) weekViewBase).initValue(mMinDate, mMaxDate, mSelectedDate, mReturnSelectedDate, mText, mLeftLable, mLeftToast,
                mRightLable, mRightToast, mLine4LeftLable, mLine4RightLable, mLeftSelectedLable, mRightSelectedLable, mSomeSelectedLabel, mMultipleSelectDateSet);
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        Calendar tempSelectedDate = null;
        Calendar tempReturnSelectedDate = null;
        Calendar tempMinDate = null;
        Calendar tempMaxDate = null;
        // The in-memory model takes priority over the serialized one under
        // "key_CtripCalendarModel"; with neither, nothing is read and both ends end up null.
        if (mExtraData != null) {
            CtripCalendarModel calendarModel = null;
            if (mCalendarModel != null) {
                calendarModel = mCalendarModel;
            } else {
                calendarModel = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
            }
            if (calendarModel != null) {
                nTotalMonth = calendarModel.getnTotalMonth();
                tempSelectedDate = calendarModel.getmSelectedDate();
                tempReturnSelectedDate = calendarModel.getmReturnSelectedDate();
                tempMinDate = calendarModel.getmMinDate();
                tempMaxDate = calendarModel.getmMaxDate();
                mText = calendarModel.getmDepartText();
                mClassName = calendarModel.getmCodeTitle();
                mTitleStr = calendarModel.getmTitleText();
                mSubTitleStr = calendarModel.getSubTitleText();
                bCanChooseSameDay = calendarModel.getCanChooseSameDay();
                // 是否限制时间选择的开关
                mIsDefaultDisable = calendarModel.getIsDefaultDisable();
                // 区间内可选的天数
                this.selectedCountMax = calendarModel.getSelectedCountMax();
                // 选中最大可选天数后的吐司
                this.selectedCountMaxToast = calendarModel.getSelectedCountMaxToast();

                this.mLeftSelectedLable = calendarModel.getLeftSelectedLabel();
                this.mRightSelectedLable = calendarModel.getRightSelectedLabel();

                this.mSomeSelectedLabel = calendarModel.getSomeSelectedLabel();

                // 选择完后对话框消失时长
                this.mDismissDelayTime = calendarModel.getDismissDelayTime();
                isSecondCanReselect = calendarModel.isSecondCanReselect();
            }
        }
        if (tempSelectedDate != null) {
            // Dates are rebuilt at midnight with zero milliseconds, so before/after checks compare
            // whole days. For example, a preset of day 5 at 18:30 becomes day 5 at 00:00.
            mSelectedDate = CtripTime.getCurrentCalendar();
            mSelectedDate.set(tempSelectedDate.get(Calendar.YEAR), tempSelectedDate.get(Calendar.MONTH), tempSelectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mSelectedDate.set(Calendar.MILLISECOND, 0);
            // Internal mode sets mBackMinDate/mBackMaxDate from the preset without callbacks. It
            // also clears mReturnSelectedDate, which is why the return preset is applied after it.
            setLeftSelectDate(mSelectedDate, true, null, null);
        } else {
            mSelectedDate = null;
        }

        if (tempReturnSelectedDate != null) {
            mReturnSelectedDate = CtripTime.getCurrentCalendar();
            mReturnSelectedDate.set(tempReturnSelectedDate.get(Calendar.YEAR), tempReturnSelectedDate.get(Calendar.MONTH), tempReturnSelectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mReturnSelectedDate.set(Calendar.MILLISECOND, 0);
            // Sets bIsLeft to true, so with both ends preset, the first tap starts a new departure
            // unless reselect applies.
            setRightSelectDate(mReturnSelectedDate, true, null, null);
        } else {
            mReturnSelectedDate = null;
        }

        // Bounds are only replaced when the model provides them; otherwise earlier values,
        // possibly null, stay in effect.
        if (tempMinDate != null) {
            mMinDate = CtripTime.getCurrentCalendar();
            mMinDate.set(tempMinDate.get(Calendar.YEAR), tempMinDate.get(Calendar.MONTH), tempMinDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMinDate.set(Calendar.MILLISECOND, 0);
        }

        if (tempMaxDate != null) {
            mMaxDate = CtripTime.getCurrentCalendar();
            mMaxDate.set(tempMaxDate.get(Calendar.YEAR), tempMaxDate.get(Calendar.MONTH), tempMaxDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMaxDate.set(Calendar.MILLISECOND, 0);
        }
        // Reselect-after-return only makes sense when both ends were preset.
        if (this.mSelectedDate == null || this.mReturnSelectedDate == null) {
            isSecondCanReselect = false;
        }

        // With nothing preset, the first tap sets the departure and showSelectTips stays silent
        // until then.
        if (mSelectedDate == null && mReturnSelectedDate == null) {
            bIsLeft = true;
            lastSelectedIsLeft = null;
        }

    }


    @Override
    void addBottomConfirmView() {
        super.addBottomConfirmView();

        // DOUBLE enables confirm only with both ends; BOTH enables it when at least one end is
        // set.
        if (confirmSelectedTypeEnum == CtripCalendarModel.ConfirmSelectedTypeEnum.DOUBLE) {
            if (mSelectedDate == null || mReturnSelectedDate == null) {
                setComfimBtnClickAble(false);
            } else {
                setComfimBtnClickAble(true);
            }
        }

        if (confirmSelectedTypeEnum == CtripCalendarModel.ConfirmSelectedTypeEnum.BOTH) {
            if (mSelectedDate == null && mReturnSelectedDate == null) {
                setComfimBtnClickAble(false);
            } else {
                setComfimBtnClickAble(true);
            }
        }

        // Without a confirm mode, the private selection hooks below are not replayed.
        if (confirmSelectedTypeEnum == null) {
            return;
        }
        // Replays the preset selection to the private hooks so the bottom bar shows it. These
        // models carry only the dates: no view reference, holiday names or source.
        if (mSelectedDate != null && mReturnSelectedDate == null) {
            CtripCalendarSelectModel tempModel = new CtripCalendarSelectModel();
            tempModel.leftSelectDate = mSelectedDate;
            tempModel.isLeftDate = true;
            onLeftDateSelectedPrivate(tempModel);
        }
        if (mSelectedDate != null && mReturnSelectedDate != null) {
            CtripCalendarSelectModel tempModel = new CtripCalendarSelectModel();
            tempModel.leftSelectDate = mSelectedDate;
            tempModel.rightSelectDate = mReturnSelectedDate;
            tempModel.isLeftDate = false;
            onRightDateSelectedPrivate(tempModel);
        }


    }

    @Override
    public void onDestroy() {
        // Cancels the pending three-second dismiss before closing the windows, so it cannot fire
        // after teardown.
        removeRightToastTimeOutRunnable();
        dismissToastPopWindow();
        dismissSlideTopToast();
        dismissSlideTopTipsPopupWindow();
        super.onDestroy();
    }

    /**
     * 日历title点击事件监听器
     */
    private CtripTitleView.SimpleTitleClickListener mTitleClickListener = new CtripTitleView.SimpleTitleClickListener() {
        @Override
        public void onLogoClick(View v) {
            // Closing through the title logo goes through the same close path as the calendar's
            // close button.
            onViewCalendarCloseButtonClick();
        }

        @Override
        public void onButtonClick(View v) {


        }
    };


    /**
     * The bottom distance is kept only for departure tips; return tips are drawn next to the cell
     * instead.
     */
    public void setSelectTips(String textTips, String hole, boolean isLeft, int toastBottomDistance) {
        if (isLeft) {
            this.mToastBottomDistance = toastBottomDistance;
        }
        setSelectTips(textTips, hole, isLeft);
    }

    /**
     * 选择完日期之后两个控件显示的内容
     *
     * @param textTips tips
     * @param hole     Toast
     * @param isLeft   是否是出发
     */
    public void setSelectTips(String textTips, String hole, boolean isLeft) {
        // Only stores text; the popup uses it on its next draw.
        if (isLeft) {
            mLeftLable = textTips;
            this.mLeftToast = hole;
        } else {
            mRightLable = textTips;
            mRightToast = hole;
            // A return tip, unless isUnSelectedClose is set, blocks further taps and schedules
            // dismissCalendar after mDismissDelayTime ms on the UI thread.
            if (!isUnSelectedClose) {
                mCanSelectDate = false;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCalendar();
                    }
                }, mDismissDelayTime);
            }
        }
    }

    /**
     * Same flow as setSelectTips, but the label goes to the fourth-line fields instead of the
     * selected-label fields. A null model is ignored.
     */
    public void setSelectLineFourTips(CtripCalendarSelectedTipsDataModel dataModel) {
        if (dataModel == null) {
            return;
        }
        if (dataModel.isLeft) {
            this.mToastBottomDistance = dataModel.toastBottomDistance;
            mLine4LeftLable = dataModel.lable;
            mLeftToast = dataModel.toast;
        } else {
            mLine4RightLable = dataModel.lable;
            mRightToast = dataModel.toast;
            if (!isUnSelectedClose) {
                mCanSelectDate = false;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCalendar();
                    }
                }, mDismissDelayTime);
            }
        }
    }

    /**
     * Writes the selected-label fields that appear under chosen cells. The toast text and the
     * dismiss-on-return rule are the same as in setSelectLineFourTips.
     */
    public void setSelectTips(CtripCalendarSelectedTipsDataModel dataModel) {
        if (dataModel == null) {
            return;
        }
        if (dataModel.isLeft) {
            this.mToastBottomDistance = dataModel.toastBottomDistance;
            this.mLeftSelectedLable = dataModel.lable;
            mLeftToast = dataModel.toast;
        } else {
            this.mRightSelectedLable = dataModel.lable;
            mRightToast = dataModel.toast;
            if (!isUnSelectedClose) {
                mCanSelectDate = false;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissCalendar();
                    }
                }, mDismissDelayTime);
            }
        }
    }

    /**
     * Uses the toast texts current at call time, not the ones present when the tap began.
     */
    protected void drawTriangle(final CalendarSelectViewHelper.CalendarModel model, final boolean isLeft) {
        showTriangle(model, isLeft, mLeftToast, mRightToast);
    }

    private void showTriangle(final CalendarSelectViewHelper.CalendarModel model, final boolean isLeft, final String toastTips, final String rightToastTips) {
        View layoutView = getPopupWindowParentView();
        // Silently skipped when there is no parent view, activity, resources or content, or
        // (below) no touched view or week view.
        if (layoutView == null || getActivity() == null || getResources() == null || mContent == null) {
            return;
        }
        // Any previous bubble is closed first, so at most one pair of these windows is open.
        dismissToastPopWindow();
        if (currenTouchView == null) {
            return;
        }

        // Each side has its own text; an empty text for the side being drawn means no popup.
        if (isLeft) {
            if (TextUtils.isEmpty(toastTips))
                return;
        } else {
            if (TextUtils.isEmpty(rightToastTips))
                return;
        }
        TextView title = new TextView(getContext());
        title.setTextColor(Color.WHITE);
        title.setBackground(getResources().getDrawable(R.drawable.common_calendar_toast_bg));
        title.setGravity(Gravity.CENTER);
        if (isLeft) {
            // The departure bubble uses larger text and padding than the return bubble.
            title.setLineSpacing(DeviceUtil.getPixelFromDip(2),1);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            title.setPadding(DeviceUtil.getPixelFromDip(14), DeviceUtil.getPixelFromDip(12), DeviceUtil.getPixelFromDip(14), DeviceUtil.getPixelFromDip(12));
            title.setText(toastTips);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            title.setPadding(DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10));
            title.setText(rightToastTips);
        }

        View view = getLayoutInflater().inflate(R.layout.common_calendar_trangle_view, null);

        CtripWeekViewBase weekView = findWeekViewFromItemView(currenTouchView);
        if (weekView == null) {
            return;
        }
        popupWindow = new CalendarToastPopupWindow(weekView.getContext(), title);
        trianglePopupWindow = new CalendarToastPopupWindow(weekView.getContext(), view);


        int[] xy = new int[2];
        weekView.getLocationOnScreen(xy);
        // The cell's x offset is its index in the week row times the cell width, plus the layout
        // padding. For example, with padding 16, width 100 and index 3, touchXLocation is 316. The
        // bubble then starts at 316 - (bubbleWidth - 100) / 2, centering it over the cell.
        int length = weekView.getmDayNumbers().indexOf(model);
        int touchXLocation = mPartProcessLayout.getPaddingLeft() + (weekView.itemWidth) * length;


        int triangleXLocation = touchXLocation + weekView.itemWidth / 2 - trianglePopupWindow.mWindowWidth / 2;
        int toastXLocation = touchXLocation - (popupWindow.mWindowWidth - weekView.itemWidth) / 2;
        // The departure bubble sits centered near the bottom of the parent view. Its pointer
        // window is created but not shown.
        if (isLeft) {
            popupWindow.showAtLocation(layoutView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, getLeftToastBottomDistance());
        } else {
            // showAsDropDown places a window below the anchor's bottom-left corner, so these
            // negative offsets lift the bubble above the cell, with the pointer half-overlapping
            // the bubble's lower edge.
            popupWindow.showAsDropDown(weekView, toastXLocation, -(weekView.itemHeight + popupWindow.mWindowHeight + trianglePopupWindow.mWindowHeight / 2));
            trianglePopupWindow.showAsDropDown(weekView, triangleXLocation, -(weekView.itemHeight + trianglePopupWindow.mWindowHeight / 2));
            // Only the return bubble hides itself after three seconds.
            delayDismissRightToast();
        }
    }


    private void delayDismissRightToast() {
        if (mDelayDismissRightToastHandler == null) {
            mDelayDismissRightToastHandler = new CalendarDelayTaskHandler();
        }
        // Each call schedules a new task; removeRightToastTimeOutRunnable releases the handler on
        // destroy.
        mDelayDismissRightToastHandler.delayTask(3000, new Runnable() {
            @Override
            public void run() {
                dismissToastPopWindow();
            }
        });
    }

    private void removeRightToastTimeOutRunnable() {
        if (mDelayDismissRightToastHandler != null) {
            mDelayDismissRightToastHandler.release();
        }
    }

    /**
     * Order of choice: half the screen height when a time picker exists, then a configured
     * distance above zero, then 50dp plus the bottom bar height. For example, if 50dp is 150px and
     * the bar is 180px, the result is 330px.
     */
    private int getLeftToastBottomDistance() {
        View rootView = getPopupWindowParentView();
        if (rootView == null) {
            return 0;
        }
        if (timeSelectHolderView != null) {
            return DeviceUtil.getScreenHeight() / 2;
        } else if (mToastBottomDistance > 0) {
            return mToastBottomDistance;
        } else {
            return DeviceUtil.getPixelFromDip(50) + getBottomViewContainerHeight();
        }
    }

    /**
     * 基于item select tips显示大弹窗
     */
    protected void showSelectTips(CtripCalendarSelectTipsModel tipsModel) {
        // Needs a touched cell and a known last-selected side; before the first tap nothing is
        // shown.
        if (currenTouchView == null || lastSelectedIsLeft == null) {
            return;
        }
        if (tipsModel == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        CtripWeekViewBase weekView = findWeekViewFromItemView(currenTouchView);
        if (weekView == null) {
            return;
        }
        ArrayList listdata = weekView.getmDayNumbers();
        if (listdata == null) {
            return;
        }

        String leftToastTips = null;
        String rightToastTips = null;
        Calendar compareCalendar;
        // Only the side of the last tap gets text; the other side's argument stays null, so
        // showTriangle draws just that side.
        if (lastSelectedIsLeft) {
            leftToastTips = tipsModel.tips;
            compareCalendar = mSelectedDate;
        } else {
            rightToastTips = tipsModel.tips;
            compareCalendar = mReturnSelectedDate;
        }
        // Finds the cell for the last-set end within the touched week row. If it is not in that
        // row, nothing is shown.
        for (Object objModel : listdata) {
            CalendarSelectViewHelper.CalendarModel model = (CalendarSelectViewHelper.CalendarModel) objModel;
            if (CtripCalendarUtil.calendarsIsSameDay(model.getCalendar(), compareCalendar)) {
                // Layout or window errors are printed and swallowed so a tip failure cannot break
                // selection.
                try {
                    showTriangle(model, lastSelectedIsLeft, leftToastTips, rightToastTips);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Closes only the tap bubble and its pointer; the slide toast and floating tip have their own
     * dismiss methods.
     */
    public void dismissToastPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (trianglePopupWindow != null && trianglePopupWindow.isShowing()) {
            trianglePopupWindow.dismiss();
        }
    }

    ///////////////////////////////////// 【手势滑动】 /////////////////////////////////////

    /**
     * listview滑动时回调,消失topToast
     */
    @Override
    protected void onScrollCalendar() {
        super.onScrollCalendar();
        // The slide toast is pinned to a cell, so any scroll removes it.
        dismissSlideTopToast();
    }

    /**
     * 滑动选择,设置监听
     */
    private void setListViewTouchListener() {
        mListView.setOnListViewTouchListener(new CalendarCustomListView.OnListViewTouchListener() {
            // Which end the current gesture is dragging: true for departure, false for return,
            // null while no end has been grabbed. It is reset in onAllTouchCancle.
            private Boolean isLeftPresss = null;

            @Override
            public boolean onTouchListener(CalendarSelectViewHelper.CalendarModel calendarModel, CtripWeekViewForInterval currentTouchMonthView) {
                if (!isCanSlidingSelection()) {
                    return false;
                }
                // Read before grabbing, so a disabled end can be grabbed but never moved onto a
                // disabled day.
                boolean isCalendarModelDisable = currentTouchMonthView.isDateDisable(calendarModel);
                Calendar touchDate = calendarModel.getCalendar();
                if (touchDate == null) {
                    return false;
                }
                // Re-checked on every move while null, so a drag that starts elsewhere begins once
                // the finger crosses a selected end.
                if (isLeftPresss == null) {
                    if (mSelectedDate != null && CtripCalendarUtil.calendarsIsSameDay(mSelectedDate, touchDate)) {
                        isLeftPresss = true;
                    } else if (mReturnSelectedDate != null && CtripCalendarUtil.calendarsIsSameDay(mReturnSelectedDate, touchDate)) {
                        isLeftPresss = false;
                    }
                }
                if (isCalendarModelDisable) {
                    return false;
                }
                // Returning false lets the list handle the touch normally.
                if (isLeftPresss == null) {
                    return false;
                }
                // Snapshots for change detection; the limit check below may also rewrite the ends.
                if (mSelectedDate != null) {
                    mLastSelectedDate = (Calendar) mSelectedDate.clone();
                }
                if (mReturnSelectedDate != null) {
                    mLastReturnSelectedDate = (Calendar) mReturnSelectedDate.clone();
                }
                if (mSelectedDate != null && mReturnSelectedDate != null) {
                    // Dragging the departure: before the return it just moves; onto the return it
                    // collapses to one day if allowed; past the return the ends swap and the
                    // gesture keeps going as the return. For example, with range day 5 to day 8,
                    // dragging the departure to day 10 gives day 8 to day 10.
                    if (isLeftPresss) {
                        if (CtripCalendarUtil.dayBeforeOtherByDay(touchDate, mReturnSelectedDate)) {
                            mSelectedDate = (Calendar) touchDate.clone();
                        } else if (CtripCalendarUtil.calendarsIsSameDay(mReturnSelectedDate, touchDate)) {
                            if (bCanChooseSameDay) {
                                mSelectedDate = (Calendar) touchDate.clone();
                                mReturnSelectedDate = (Calendar) touchDate.clone();
                                isLeftPresss = true;
                            }
                        } else if (CtripCalendarUtil.dayBeforeOtherByDay(mReturnSelectedDate, touchDate)) {
                            mSelectedDate = (Calendar) mReturnSelectedDate.clone();
                            mReturnSelectedDate = (Calendar) touchDate.clone();
                            isLeftPresss = false;
                        }
                    } else {
                        if (CtripCalendarUtil.dayBeforeOtherByDay(mReturnSelectedDate, touchDate)) {
                            mReturnSelectedDate = (Calendar) touchDate.clone();
                        } else if (CtripCalendarUtil.calendarsIsSameDay(mSelectedDate, touchDate)) {
                            if (bCanChooseSameDay) {
                                mSelectedDate = (Calendar) touchDate.clone();
                                mReturnSelectedDate = (Calendar) touchDate.clone();
                                isLeftPresss = true;
                            }
                        } else if (CtripCalendarUtil.dayBeforeOtherByDay(mSelectedDate, touchDate)
                                && CtripCalendarUtil.dayBeforeOtherByDay(touchDate, mReturnSelectedDate)) {
                            mReturnSelectedDate = (Calendar) touchDate.clone();
                        } else {
                            if (CtripCalendarUtil.dayBeforeOtherByDay(touchDate, mSelectedDate)) {
                                mReturnSelectedDate = (Calendar) mSelectedDate.clone();
                                mSelectedDate = (Calendar) touchDate.clone();
                                isLeftPresss = true;
                            }
                        }
                    }
                } else if (mSelectedDate != null && mReturnSelectedDate == null) {
                    if (CtripCalendarUtil.dayBeforeOtherByDay(touchDate, mSelectedDate)) {
                        mReturnSelectedDate = (Calendar) mSelectedDate.clone();
                        mSelectedDate = (Calendar) touchDate.clone();
                    } else if (CtripCalendarUtil.calendarsIsSameDay(touchDate, mSelectedDate)) {
                        if (bCanChooseSameDay) {
                            mSelectedDate = (Calendar) touchDate.clone();
                            mReturnSelectedDate = (Calendar) touchDate.clone();
                            isLeftPresss = true;
                        }
                    } else {
                        isLeftPresss = false;
                        mReturnSelectedDate = (Calendar) touchDate.clone();
                    }
                }
                // Recorded on the base class so the pressed cell can be drawn.
                currentSlidPressDate = touchDate;
                // When the interval exceeds the limit, the moved end is clamped, the refresh and
                // toast are done here, and the event is consumed without slide callbacks.
                boolean isMaxLimit = selectedCountMaxlimit(isLeftPresss, currentSlidPressDate);
                boolean isSameDate = CtripCalendarUtil.calendarsIsSameDayOrObject(mLastSelectedDate, mSelectedDate) && CtripCalendarUtil.calendarsIsSameDayOrObject(mLastReturnSelectedDate, mReturnSelectedDate);
                if (isMaxLimit) {
                    if (!isSameDate) {
                        requestAdapterDataChange();
                    }
                    dismissSlideTopToast();
                    // 超过最大区间后吐司提示
                    showSinglePopupWindow(getActivity(), selectedCountMaxToast);
                    return true;
                }
                if (mSelectedDate != null) {
                    // The floating tip over the departure is refreshed only when this step moved
                    // an end.
                    if (!isSameDate && isSupportSlidingSelectedStyleTypeTips()) {
                        showSlideFloatTopTips(mSelectedDate);
                    }
                }
                boolean isTouchDateChanged = false;
                if (isLeftPresss != null) {
                    isTouchDateChanged = !isSameDate;
                }
                // Fires only on a real change, so resting on one cell does not repeat callbacks,
                // logs or toasts.
                if (isTouchDateChanged) {
                    whenSlideDataChange(isLeftPresss, mSelectedDate, mReturnSelectedDate);
                    requestAdapterDataChange();
                    dragLog(isLeftPresss);
                    showSlideTopToast(calendarModel, currentTouchMonthView);
                }
                // Once both ends exist, a later tap starts a new departure.
                if (mSelectedDate != null && mReturnSelectedDate != null) {
                    bIsLeft = true;
                }
                return isLeftPresss != null;
            }

            @Override
            public void onSelectedTouchCancle() {
                if (mReturnSelectedDate != null && mSelectedDate != null) {
                    setComfimBtnClickAble(true);
                } else {
                    setComfimBtnClickAble(false);
                }
                CtripCalendarSelectModel calendarSelectModel = new CtripCalendarSelectModel();
                calendarSelectModel.leftSelectDate = mSelectedDate;
                calendarSelectModel.rightSelectDate = mReturnSelectedDate;

                updateConfirmSelectedDateShow(calendarSelectModel);

                if (mSelectedDate != null && mReturnSelectedDate == null) {
                    calendarSelectModel.isLeftDate = true;
                    callbackLeftSelected(calendarSelectModel);
                } else {
                    calendarSelectModel.isLeftDate = false;
                    callbackRightSelected(calendarSelectModel);
                }

                // Leave-day names and any range-helper selection belong to an older selection, so
                // they are cleared after a drag.
                weeksAdapter.clearLeaveDayNameMap();
                if (dateRangeSelectionHelper != null)
                    dateRangeSelectionHelper.cleanSelected();

            }

            @Override
            public void onAllTouchCancle() {
                // Resets per-gesture state; the list is redrawn only if a pressed cell was shown.
                isLeftPresss = null;
                hasSlidTouchForLog = false;
                mLastSelectedDate = null;
                mLastReturnSelectedDate = null;
                if (currentSlidPressDate != null) {
                    currentSlidPressDate = null;
                    refreshListView();
                }
                dismissSlideTopToast();
            }

            @Override
            public CtripWeekViewBase findWeekView(View clickView) {
                return findWeekViewFromItemView(clickView);
            }

        });
    }


    /**
     * Does nothing unless a limit above zero and a non-empty toast are both configured.
     */
    private boolean selectedCountMaxlimit(Boolean isLeftPress, Calendar touchDate) {
        if (isLeftPress == null) {
            return false;
        }
        if (selectedCountMax <= 0) {
            return false;
        }
        if (TextUtils.isEmpty(selectedCountMaxToast)) {
            return false;
        }
        int selectedDays = 0;
        // 左边选中,天数区间从该天到返程天
        if (isLeftPress) {
            selectedDays = (int) CalendarUtils.getDiffDayCount(touchDate, mReturnSelectedDate);
        } else {
            selectedDays = (int) CalendarUtils.getDiffDayCount(mSelectedDate, touchDate);
        }
        // A span above the maximum puts the moved end maxCount-1 days from the fixed end. For
        // example, with a maximum of 7 and a departure on day 1, dragging to a day 9 days later
        // sets the return to day 7. A span of exactly 7 passes unchanged.
        if (Math.abs(selectedDays) > selectedCountMax) {
            if (isLeftPress) {
                Calendar warningMaxDate = (Calendar) mReturnSelectedDate.clone();
                // DAY_OF_MONTH is set arithmetically; a default lenient Calendar rolls values
                // outside the month into the neighbouring month.
                warningMaxDate.set(Calendar.DAY_OF_MONTH, mReturnSelectedDate.get(Calendar.DAY_OF_MONTH) - (selectedCountMax - 1));
                mSelectedDate = warningMaxDate;
            } else {
                Calendar warningMaxDate = (Calendar) mSelectedDate.clone();
                warningMaxDate.set(Calendar.DAY_OF_MONTH, mSelectedDate.get(Calendar.DAY_OF_MONTH) + (selectedCountMax - 1));
                mReturnSelectedDate = warningMaxDate;
            }
            return true;
        }
        return false;
    }

    /**
     * 首次滑动统一埋点
     */
    private void dragLog(Boolean isLeftPressed) {
        // Logs only the first changing step of each gesture; onAllTouchCancle re-arms it.
        if (hasSlidTouchForLog) {
            return;
        }
        hasSlidTouchForLog = true;
        Map<String, Object> map = new HashMap<>();
        map.put("biztype", bizType);
        if (isLeftPressed != null) {
            map.put("type", isLeftPressed ? "from" : "to");
        }
        UBTLogUtil.logTrace("c_platform_calendar_drag", map);
    }


    private void whenSlideDataChange(Boolean isLeftPressed, Calendar left, Calendar right) {
        CtripCalendarSlideChangeModel model = new CtripCalendarSlideChangeModel();
        // The model gets copies, so a receiver changing them cannot move the selection.
        if (left != null) {
            model.leftDate = (Calendar) left.clone();
        }
        if (right != null) {
            model.rightDate = (Calendar) right.clone();
        }
        onSlideDataChangeCallback(model);
    }

    /**
     * Hook for subclasses; it receives copies of both ends after each changing drag step.
     */
    protected void onSlideDataChangeCallback(CtripCalendarSlideChangeModel slideChangeModel) {
        // Do nothing;
    }

    /**
     * Null fields keep the current labels. New labels reach the cells the next time setValue
     * passes them to the week views.
     */
    protected void updateSelectedLableText(CtripCalendarSelectedLableModel model) {
        if (model != null && model.leftSelectedLable != null) {
            mLeftSelectedLable = model.leftSelectedLable;
        }
        if (model != null && model.rightSelectedLable != null) {
            mRightSelectedLable = model.rightSelectedLable;
        }
        if (model != null && model.smeSelectedLabel != null) {
            mSomeSelectedLabel = model.smeSelectedLabel;
        }
    }

    /**
     * 展示滑动选择ToastView
     */
    private CalendarToastPopupWindow slideTopToastPopupWindow;

    private void showSlideTopToast(CalendarSelectViewHelper.CalendarModel model, CtripWeekViewBase monthView) {
        // Only one kind of popup is shown during a drag, so tap bubbles and any earlier slide
        // toast are closed first.
        dismissToastPopWindow();
        dismissSlideTopToast();
        if (getActivity() == null || mContent == null || monthView == null || model == null || model.getCalendar() == null) {
            return;
        }
        View toastView = LayoutInflater.from(getActivity()).inflate(R.layout.common_calendar_slide_toast_view, null);
        slideTopToastPopupWindow = new CalendarToastPopupWindow(monthView.getContext(), toastView);
        slideTopToastPopupWindow.setAnimationStyle(0);
        try {
            String holidayName = CtripHolidayUtil.getHolidayName(model.getCalendar());
            int day = model.getCalendar().get(Calendar.DAY_OF_MONTH);
            TextView holidayNameTv = (TextView) toastView.findViewById(R.id.calendar_slide_toast_holidayname_tv);
            TextView dateNumTv = (TextView) toastView.findViewById(R.id.calendar_slide_toast_daynum_tv);
            // The holiday line is hidden when the day has no holiday name; the day-of-month is
            // always shown.
            if (TextUtils.isEmpty(holidayName)) {
                holidayNameTv.setVisibility(View.GONE);
            } else {
                holidayNameTv.setVisibility(View.VISIBLE);
                holidayNameTv.setText(holidayName);
            }
            dateNumTv.setText("" + day);

            int[] xy = new int[2];
            monthView.getLocationOnScreen(xy);
            int length = monthView.getmDayNumbers().indexOf(model);
            int touchXLocation = mPartProcessLayout.getPaddingLeft() + (monthView.itemWidth) * length;
            // Centered over the cell the same way as in showTriangle.
            int toastXLocation = touchXLocation - (slideTopToastPopupWindow.mWindowWidth - monthView.itemWidth) / 2;
            // Raised by one cell height plus the toast height, less half of 10dp in pixels. For
            // example, if 10dp is 30px, the toast overlaps the row by 15px.
            int toastYLocation = -(monthView.itemHeight + slideTopToastPopupWindow.mWindowHeight - DeviceUtil.getPixelFromDip(10) / 2);
            // If the floating tip is showing over the same day, the toast is raised by the tip's
            // height so the two do not overlap.
            if (mFloatTopTipsPopupWindow != null && mFloatTopTipsPopupWindow.isShowing()) {
                if (CtripCalendarUtil.calendarsIsSameDay(mFloatTopTipsPopupWindow.getCalendar(), model.getCalendar())) {
                    toastYLocation = toastYLocation - mFloatTopTipsPopupWindow.mWindowHeight;
                }
            }
            slideTopToastPopupWindow.showAsDropDown(monthView, toastXLocation, toastYLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept between calls so an open tip can be moved with update instead of being recreated.
     */
    private CalendarCellTopFloatTipsPopupWindow mFloatTopTipsPopupWindow;

    private void showSlideFloatTopTips(Calendar selectedStyleTypeDate) {
        Calendar needShowDate = selectedStyleTypeDate != null ? (Calendar) selectedStyleTypeDate.clone() : null;
        // Without a departure, the earliest multiple-select date is the anchor.
        if (needShowDate == null && mMinDateFromMultipleSelectDates != null && isMultipleSelectDatesExit()) {
            needShowDate = mMinDateFromMultipleSelectDates;
        }
        try {
            CtripWeekViewBase calendarWeekView = this.findWeekViewByCalendar(needShowDate);
            // If the feature is off or the day's week row is not visible, any open tip is closed.
            if (!isSupportSlidingSelectedStyleTypeTips() || calendarWeekView == null) {
                dismissSlideTopTipsPopupWindow();
                return;
            }
            ArrayList listdata = calendarWeekView.getmDayNumbers();
            int index = 0;
            // index gathers one cell width per cell before the match, so it ends as the matching
            // cell's x offset.
            for (Object object : listdata) {
                CalendarSelectViewHelper.CalendarModel model = (CalendarSelectViewHelper.CalendarModel) object;
                if (CtripCalendarUtil.calendarsIsSameDay(model.getCalendar(), needShowDate)) {
                    if (mFloatTopTipsPopupWindow == null || !mFloatTopTipsPopupWindow.isShowing()) {
                        // A new window is built only when none is showing; an open one is reused
                        // and moved.
                        mFloatTopTipsPopupWindow = new CalendarCellTopFloatTipsPopupWindow(calendarWeekView.getContext(), mThemeColorType);
                    }
                    mFloatTopTipsPopupWindow.bindPosition(calendarWeekView.getBindPosition());
                    mFloatTopTipsPopupWindow.bindCalendar(selectedStyleTypeDate);
                    mFloatTopTipsPopupWindow.setShowText(mSelectedStyleTypeTips);
                    int touchXLocation = calendarWeekView.itemWidth;
                    mFloatTopTipsPopupWindow.setWidth(touchXLocation);
                    // Because the tip width equals the cell width, the centering term is zero and
                    // the tip starts at the cell's left edge.
                    int location = index + mPartProcessLayout.getPaddingLeft() - (touchXLocation - calendarWeekView.itemWidth) / 2;
                    if (mFloatTopTipsPopupWindow.isShowing()) {
                        int height = -(calendarWeekView.itemHeight + mFloatTopTipsPopupWindow.mWindowHeight);
                        mFloatTopTipsPopupWindow.update(calendarWeekView, location, height, -1, -1);
                    } else {
                        mFloatTopTipsPopupWindow.showAsDropDown(calendarWeekView, location, -(calendarWeekView.itemHeight + mFloatTopTipsPopupWindow.mWindowHeight));
                    }
                    return;
                }
                index = index + calendarWeekView.itemWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消失滑动选择ToastView
     */
    private void dismissSlideTopToast() {
        if (slideTopToastPopupWindow != null && slideTopToastPopupWindow.isShowing()) {
            slideTopToastPopupWindow.dismiss();
        }
    }

    @Override
    void addCoverFloatView() {
        super.addCoverFloatView();
        // Runs without the callback flag: it sets the picker's enabled state without scrolling or
        // logging.
        updateTimeSelectViewWhenDateSelected(false);
        updateTimeSelectData(initTimeSelectConfig);
        if (timeSelectHolderView != null) {
            timeSelectHolderView.setTimeSelectListener(new CalendarTimeSelectListener() {
                @Override
                public void onConfirmClick() {
                    // -1 leaves the callback's number unset, because only values above zero are
                    // copied.
                    onCalendarTimeSelectConfimClickCallback(getCalendarTimeSelectCallbackData(-1));
                }

                @Override
                public void onTimePickChanged(int timeNumber) {
                    onCalendarTimeSelectTimePickChangedCallback(getCalendarTimeSelectCallbackData(timeNumber));
                }

                @Override
                public void onClickExtendBtn(boolean isExpand) {
                    // Expanding the picker scrolls back to the departure, but only when a full
                    // interval exists.
                    if (isExpand && mSelectedDate != null && mReturnSelectedDate != null) {
                        scrollToDayInternal(mSelectedDate);
                    }
                }

                @Override
                public Map getCalendarBaseLog() {
                    return getLogMap();
                }
            });
        }
    }

    protected CalendarTimeSelectCallbackData getCalendarTimeSelectCallbackData(int timeNumber) {
        if (timeSelectHolderView != null) {
            CalendarTimeSelectCallbackData callbackData = new CalendarTimeSelectCallbackData();
            // Both dates are formatted by CtripCalendarUtil.calendar2yyyyMMdd, even when the
            // return is null.
            callbackData.startDate = CtripCalendarUtil.calendar2yyyyMMdd(mSelectedDate);
            callbackData.endDate = CtripCalendarUtil.calendar2yyyyMMdd(mReturnSelectedDate);
            callbackData.startTime = timeSelectHolderView.getCurrentSelectedStartTime();
            // The V2 picker's end value is a duration, so it goes into endDuration instead of
            // endTime.
            if (timeSelectHolderView instanceof CalendarTimeSelectHolderViewV2) {
                callbackData.endDuration = timeSelectHolderView.getCurrentSelectedEndTime();
            } else {
                callbackData.endTime = timeSelectHolderView.getCurrentSelectedEndTime();
            }
            if (timeNumber > 0) {
                callbackData.number = timeNumber;
            }
            return callbackData;
        }
        return null;
    }

    /**
     * The V1 picker is enabled only with both dates; V2 needs only the departure. With isCallback
     * set, the list also scrolls to the departure and the time-select event is logged.
     */
    private void updateTimeSelectViewWhenDateSelected(boolean isCallback) {
        if (timeSelectHolderView != null) {
            if (timeSelectHolderView instanceof CalendarTimeSelectHolderView) {
                if (mSelectedDate != null && mReturnSelectedDate != null) {
                    timeSelectHolderView.onDateEnableChanged(true);
                    if (isCallback) {
                        scrollToDayInternal(mSelectedDate);
                    }
                } else {
                    timeSelectHolderView.onDateEnableChanged(false);
                }
            } else if (timeSelectHolderView instanceof CalendarTimeSelectHolderViewV2) {
                if (mSelectedDate != null) {
                    timeSelectHolderView.onDateEnableChanged(true);
                    if (isCallback) {
                        scrollToDayInternal(mSelectedDate);
                    }
                } else {
                    timeSelectHolderView.onDateEnableChanged(false);
                }
            }
            if (isCallback) {
                UBTLogUtil.logTrace("o_platform_time_select", getLogMap());
            }
        }
    }

    @Override
    protected void onListviewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListviewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        onListviewScrollCallback();
    }

    @Override
    protected void onListviewScrollStateChanged(AbsListView view, int scrollState) {
        super.onListviewScrollStateChanged(view, scrollState);
        onListviewScrollCallback();
    }

    /**
     * Each scroll event or state change re-checks whether the floating tip should stay visible.
     */
    private void onListviewScrollCallback() {
        if (mListView == null) {
            return;
        }
        boolean showSelectedTips = isSupportSlidingSelectedStyleTypeTips();
        if (showSelectedTips) {
            int first = mListView.getFirstVisiblePosition();
            int last = mListView.getLastVisiblePosition();
            Integer position = getFloatTopTipsPopupWindowPosition(mSelectedDate);
            if (position != null) {
                // The tip stays only while the departure's row is below the first visible row and
                // within the visible range. A row at the very top is partly scrolled off, so its
                // tip is hidden.
                if (first < position && last >= position) {
                    showSlideFloatTopTips(mSelectedDate);
                } else {
                    dismissSlideTopTipsPopupWindow();
                }
            } else {
                // A null position means the row is not visible; showSlideFloatTopTips then finds
                // no week view and closes the tip itself.
                showSlideFloatTopTips(mSelectedDate);
            }
        }
    }

    private Integer getFloatTopTipsPopupWindowPosition(Calendar selectDate) {
        CtripWeekViewBase calendarWeekView = this.findWeekViewByCalendar(selectDate);
        if (calendarWeekView != null) {
            Integer position = calendarWeekView.getBindPosition();
            return position;
        }
        return null;
    }

    private void dismissSlideTopTipsPopupWindow() {
        if (mFloatTopTipsPopupWindow != null && mFloatTopTipsPopupWindow.isShowing()) {
            mFloatTopTipsPopupWindow.dismiss();
        }
    }

    private CtripWeekViewBase findWeekViewByCalendar(Calendar selectedStyleTypeDate) {
        if (mListView == null || selectedStyleTypeDate == null) {
            return null;
        }
        int first = this.mListView.getFirstVisiblePosition();
        int last = this.mListView.getLastVisiblePosition();
        for (int index = first; index <= last; index++) {
            // The list only holds visible children, so adapter position index maps to child index
            // - first.
            View view = this.mListView.getChildAt(index - first);

            CtripWeekViewBase weekView = findWeekViewFromItemView(view);
            // Only type-1 rows are searched, and only cells inside their own month. A padding day
            // from a neighbouring month therefore cannot match.
            if (weekView != null && weekView.getType() == 1) {
                ArrayList listdata = weekView.getmDayNumbers();
                if (listdata != null) {
                    for (Object object : listdata) {
                        CalendarSelectViewHelper.CalendarModel showModel = (CalendarSelectViewHelper.CalendarModel) object;
                        if (showModel.isWithinCurrentMonth()) {
                            if (CtripCalendarUtil.calendarsIsSameDay(showModel.getCalendar(), selectedStyleTypeDate)) {
                                return weekView;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Affects later departure selections (mBackMinDate) and drag collapses; an existing
     * mBackMinDate is not recomputed.
     */
    protected void setCanChooseSameDay(boolean canChooseSameDay) {
        bCanChooseSameDay = canChooseSameDay;
    }


    protected void setMultipleSelectDates(List<Calendar> multipleSelectDates) {
        // The list reference is stored as passed. Setting it clears both ends and turns off
        // sliding until a tap clears the list.
        this.mMultipleSelectDates = multipleSelectDates;
        mMinDateFromMultipleSelectDates = CalendarUtils.findMinDateFromCalendarList(multipleSelectDates);
        mMultipleSelectDateSet = CalendarUtils.getDateStrSetFromCalendarList(mMultipleSelectDates);
        mSelectedDate = null;
        mReturnSelectedDate = null;
        requestAdapterDataChange();
    }

    protected List<Calendar> getCurrentMultipleSelectDates() {
        if (mMultipleSelectDates == null) {
            return null;
        }
        // Returns a new list holding the same Calendar objects.
        return new ArrayList<Calendar>(mMultipleSelectDates);
    }

    private boolean isMultipleSelectDatesExit() {
        return mMultipleSelectDates != null && mMultipleSelectDates.size() > 0;
    }

    private void onFirstResume() {
        if (mListView != null) {
            // The 300ms delay lets the list lay out its rows before the tip looks for the
            // departure cell. mListView is checked again when the task runs.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListView == null) {
                        return;
                    }
                    if (mSelectedDate != null && isSupportSlidingSelectedStyleTypeTips()) {
                        showSlideFloatTopTips(mSelectedDate);
                    }
                }
            }, 300);
        }
    }

    /**
     * Makes the delayed tip run on the first resume only.
     */
    boolean hasResume = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!hasResume) {
            onFirstResume();
        }
        hasResume = true;
    }

    public Calendar getMinDate() {
        // Returns the field itself; changing the result changes the tap bound.
        return mMinDate;
    }

    @Override
    void privateOnConfirmDescribeConfirmBtnClick(CalendarFlexibleDateModel selectedDateModel) {
        super.privateOnConfirmDescribeConfirmBtnClick(selectedDateModel);
        Calendar mLeftTempSelectedDate = getRelLeftSelectedDate();
        // Needs a real departure (not the 1970 placeholder) and a return; otherwise nothing is
        // reported and the page stays open.
        if (mLeftTempSelectedDate == null || mReturnSelectedDate == null) {
            return;
        }
        CalendarConfirmDescribeResult result = new CalendarConfirmDescribeResult();
        result.leftSelectDate = mLeftTempSelectedDate;
        result.rightSelectDate = mReturnSelectedDate;
        result.selectedDateModel = selectedDateModel;
        onConfirmDescribeSelectedCallback(result);
        finishActivity();
    }

    @Override
    void privateOnFlexInfoSelect(CalendarFlexibleDateModel selectedDateModel) {
        // Forwards only the flexible-date choice; the selected dates are not included.
        CalendarSelectFlexInfo selectInfo = new CalendarSelectFlexInfo();
        selectInfo.selectedDateModel = selectedDateModel;
        onFlexInfoSelectCallback(selectInfo);
    }

    Calendar getRelLeftSelectedDate() {
        Calendar mLeftTempSelectedDate = mSelectedDate != null && mSelectedDate.get(Calendar.YEAR) != 1970 ? mSelectedDate : null;
        return mLeftTempSelectedDate;
    }

    @Override
    void privateOnRangeDateSelected(CalendarDateSelectionDisplayModel selectionDisplayModel) {
        super.privateOnRangeDateSelected(selectionDisplayModel);
        // A range missing either end is ignored after the base class has handled it.
        if (selectionDisplayModel.startCalendar == null || selectionDisplayModel.endCalendar == null) {
            return;
        }
        // The old leave-day names are dropped before any new work-day config is applied.
        weeksAdapter.clearLeaveDayNameMap();
        if (selectionDisplayModel.baseData.workDayConfig != null) {
            updateWorkDayConfig(selectionDisplayModel.baseData.workDayConfig);
        }
        // Cleared so showTriangle and showSelectTips return early while it stays null; a range
        // choice has no tapped cell to anchor to.
        currenTouchView = null;
        // Departure first, because setLeftSelectDate clears the return. The "rangeDateSelect"
        // source keeps the map set just above.
        setLeftSelectDate(selectionDisplayModel.startCalendar, false, null, "rangeDateSelect");
        setRightSelectDate(selectionDisplayModel.endCalendar, false, null, "rangeDateSelect");
        requestAdapterDataChange();

    }

    private void updateWorkDayConfig(List<WorkDayConfigModel> workDayConfig) {
        if (workDayConfig == null || workDayConfig.isEmpty()) {
            return;
        }
        // Entries without a date are skipped. Dashes are removed before parsing, and each parsed
        // Calendar becomes a key. An empty or null list leaves the adapter's map unchanged.
        Map<Calendar, WorkDayConfigModel> map = new HashMap<Calendar, WorkDayConfigModel>();
        for (WorkDayConfigModel value : workDayConfig) {
            if (value != null) {
                if (value.date != null) {
                    Calendar calendar = DateUtil.getCalendarByDateStr(value.date.replace("-", ""));
                    map.put(calendar, value);
                }
            }
        }
        weeksAdapter.setLeaveDayNameMap(map);
    }

    /**
     * Clears the list, its string set and the cached earliest date together, so
     * isMultipleSelectDatesExit and the floating-tip fallback no longer see it.
     */
    protected void clearMultipleSelectDates() {
        mMultipleSelectDates = null;
        mMultipleSelectDateSet = null;
        mMinDateFromMultipleSelectDates = null;
    }
}
