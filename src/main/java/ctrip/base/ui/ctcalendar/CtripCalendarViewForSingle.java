/*
 * A single-date calendar screen built on CtripCalendarViewBase. prepareData reads a
 * CtripCalendarModel, from the field or the extra bundle, and turns its selected, min and max
 * dates into fresh calendars set to midnight. initView sets the titles and scrolls to the
 * selection, and setValue passes those bounds to each CtripWeekViewForSingle. A tap goes through
 * onDateSelected, which rejects shaded or out-of-range days, copies the day into mSelectedDate,
 * notifies listeners and enables the confirm button. onConfirmButtonClick then packages that date
 * with a holiday name, and a bottom toast popup is dismissed after 2500 ms or when the view is
 * destroyed.
 */
package ctrip.base.ui.ctcalendar;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Calendar;

public class CtripCalendarViewForSingle extends CtripCalendarViewBase {
    protected Calendar mSelectedDate = null;
    private String mText = "";
    protected String mClassName = "";

    protected String mTitleStr;
    protected String mSubTitleStr;

    /**
     * A logo click closes the calendar through onViewCalendarCloseButtonClick, and the title
     * button does nothing.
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
            // Without a supplied title the default "选择日期" is shown, and a missing subtitle is set
            // to the empty string rather than left as is.
            mTitleView.setTitleText("选择日期");
        }
        if (!StringUtil.emptyOrNull(mSubTitleStr)) {
            mTitleView.setSubTitleText(mSubTitleStr);
        } else {
            mTitleView.setSubTitleText("");
        }

        scrollToSelectedDate(mSelectedDate, mMinDate);
    }

    @Override
    protected void onDateSelected(CalendarSelectViewHelper.CalendarModel model) {

        // Disabled days are normally shaded; with mIsDefaultDisable set, any day not explicitly
        // enabled is shaded instead, so a day with isDisable false and isEnable false is still
        // rejected.
        boolean isShadeModel = model.isDisable();
        if (mIsDefaultDisable) {
            isShadeModel = !model.isEnable();
        }
        if (isShadeModel) { // 置灰模式，不能选择置灰日期
            // 触发底部浮窗(toast形式)
            if (model.isAllowSelectDisable()) {
                showSinglePopupWindow(getActivity(), mSelectDisableDayTips);
            }
            return;
        }
        Calendar date = model.getCalendar();
        // Both bounds are required, so a null mMinDate or mMaxDate rejects every tap; before and
        // after are strict, so a day equal to a bound is accepted.
        if (mMinDate == null || date.before(mMinDate)) {
            return;
        } else if (mMaxDate == null || date.after(mMaxDate)) {
            return;
        }

        if (null == mSelectedDate) {
            mSelectedDate = DateUtil.getCurrentCalendar();
        }

        // Only year, month and day are copied, so the time fields stay at whatever mSelectedDate
        // already held, and every listener receives this same instance, which later taps mutate in
        // place.
        mSelectedDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        mSelectedCalendarModel = model;
        if (calendarSingleSelectListener != null) {
            calendarSingleSelectListener.onCalendarSingleSelected(mSelectedDate);
        }
        CtripCalendarSingleSelectModel singleSelectModel = new CtripCalendarSingleSelectModel();
        singleSelectModel.selectedDate = mSelectedDate;
        singleSelectModel.holidayName = CtripHolidayUtil.getInstance().getHolidayName(singleSelectModel.selectedDate);
        if (calendarSingleSelectDateModelListener != null) {
            calendarSingleSelectDateModelListener.onCalendarSingleSelectedDateModel(singleSelectModel);
        }
        onSingleSelectedPrivate(singleSelectModel);
        // When the selection is meant to stay unchanged, toastMessage is shown as a bottom popup
        // if it is non-empty.
        if (isUnChangeSelectedState) {
            if (StringUtil.isNotEmpty(toastMessage)) {
                showPopupWindow(toastMessage);
            }
        }

        // Confirm is enabled only after a valid tap, and super runs last so the base class sees
        // the updated selection.
        setComfimBtnClickAble(true);

        super.onDateSelected(model);
    }

    @Override
    void onConfirmButtonClick() {
        super.onConfirmButtonClick();
        // Confirm does nothing while no date is set.
        if (mSelectedDate != null) {
            CtripCalendarConfirmSelectModel selectModel = new CtripCalendarConfirmSelectModel();
            selectModel.leftSelectDate = mSelectedDate;
            // A preset date with no tapped cell uses the static holiday lookup; a tapped cell
            // supplies its colorless text, but only when it is a holiday.
            if (mSelectedCalendarModel == null) {
                selectModel.leftHolidayName = CtripHolidayUtil.getHolidayName(mSelectedDate);
            } else {
                selectModel.leftHolidayName = mSelectedCalendarModel.isHoliday() ? mSelectedCalendarModel.getColorlessText() : "";
            }
            onConfirmButtonClickCallBack(selectModel);
            onConfirmButtonClickFinishActivity();
        }
    }

    @Override
    protected void onDateSelectedLong(CalendarSelectViewHelper.CalendarModel model) {
        // A long press applies the same range check but skips the shade check, the listener
        // callbacks, the toast and the confirm button.
        Calendar date = model.getCalendar();
        if (mMinDate == null || date.before(mMinDate)) {
            return;
        } else if (mMaxDate == null || date.after(mMaxDate)) {
            return;
        }

        if (null == mSelectedDate) {
            mSelectedDate = DateUtil.getCurrentCalendar();
        }

        mSelectedDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        mSelectedCalendarModel = model;
        super.onDateSelectedLong(model);
    }


    @Override
    protected CtripWeekViewBase getCtripWeekView() {
        // Returns null when the fragment has no activity.
        if (getActivity() != null) {
            return new CtripWeekViewForSingle(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable, mCalendarModel, this);
        }
        return null;
    }

    @Override
    protected void setValue(CtripWeekViewBase weekViewBase) {
        // With no selection, a 1970-01-01 placeholder is stored so the week view gets a non-null
        // date; after this, the null checks on mSelectedDate elsewhere see it as set.
        if (null == mSelectedDate) {
            mSelectedDate = CtripTime.getCurrentCalendar();
            mSelectedDate.set(1970, 0, 1);
        }
        ((CtripWeekViewForSingle) weekViewBase).initValue(mMinDate, mMaxDate, mSelectedDate, mText);
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        Calendar selectedDate = null;
        Calendar minDate = null;
        Calendar maxDate = null;
        // The mCalendarModel field wins over the serialized bundle entry, but neither is read when
        // mExtraData is null.
        if (mExtraData != null) {
            CtripCalendarModel mCalendarModelTemp = null;
            if (this.mCalendarModel != null) {
                mCalendarModelTemp = this.mCalendarModel;
            } else {
                mCalendarModelTemp = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
            }
            if (mCalendarModelTemp != null) {
                // 获取月份总数
                nTotalMonth = mCalendarModelTemp.getnTotalMonth();
                selectedDate = mCalendarModelTemp.getmSelectedDate();
                minDate = mCalendarModelTemp.getmMinDate();
                maxDate = mCalendarModelTemp.getmMaxDate();
                mText = mCalendarModelTemp.getmDepartText();
                mClassName = mCalendarModelTemp.getmCodeTitle();
                mTitleStr = mCalendarModelTemp.getmTitleText();
                mSubTitleStr = mCalendarModelTemp.getSubTitleText();
            }
        }
        // Each date is copied into a new calendar at 00:00:00.000, so an input at 15:30 becomes
        // midnight of the same day and the caller's calendars are not mutated.
        if (selectedDate != null) {
            mSelectedDate = CtripTime.getCurrentCalendar();
            mSelectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mSelectedDate.set(Calendar.MILLISECOND, 0);
        }
        if (minDate != null) {
            mMinDate = CtripTime.getCurrentCalendar();
            mMinDate.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMinDate.set(Calendar.MILLISECOND, 0);
        }
        if (maxDate != null) {
            mMaxDate = CtripTime.getCurrentCalendar();
            mMaxDate.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMaxDate.set(Calendar.MILLISECOND, 0);
        }

    }

    @Override
    void addBottomConfirmView() {
        super.addBottomConfirmView();
        // The confirm button's state follows whether a date exists, and a preset date is reported
        // through onSingleSelectedPrivate without a holiday name.
        if (mSelectedDate != null) {
            setComfimBtnClickAble(true);
        } else {
            setComfimBtnClickAble(false);
        }
        if (mSelectedDate != null) {
            CtripCalendarSingleSelectModel singleSelectModel = new CtripCalendarSingleSelectModel();
            singleSelectModel.selectedDate = mSelectedDate;
            onSingleSelectedPrivate(singleSelectModel);
        }
    }

    /**
     * 公共库单选日历的最小日期 可选最小日期
     */
    public Calendar getMinDate() {
        return mMinDate;
    }

    private PopupWindow popupWindow;
    private CalendarSelectViewHelper.CalendarModel mSelectedCalendarModel;

    /**
     * Any earlier popup and its pending dismiss are cleared first, so only one toast and one timer
     * exist; the toast sits 50dp above the bottom and a failure in showAtLocation is swallowed.
     */
    private void showPopupWindow(String tip) {
        dismissPopupWindow();
        ThreadUtils.removeCallback(popupWindowRunnable);
        if (StringUtil.isEmpty(tip))
            return;
        if (getActivity() == null) {
            return;
        }
        popupWindow = new CalendarToastPopupWindow(getActivity(), CalendarUtils.createToastView(getActivity(), tip));
        try {
            popupWindow.showAtLocation(getPopupWindowParentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DeviceUtil.getPixelFromDip(50));
        } catch (Exception e) {
        }
        ThreadUtils.runOnUiThread(popupWindowRunnable, 2500);
    }

    private Runnable popupWindowRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopupWindow();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed with the view; the pending runnable may still fire later, which
        // dismissPopupWindow tolerates because it checks for null.
        dismissPopupWindow();
    }

    /**
     * The reference is cleared even when the popup is not showing.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

}
