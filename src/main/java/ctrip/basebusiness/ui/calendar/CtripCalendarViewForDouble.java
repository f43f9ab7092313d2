/*
 * A calendar screen for picking a depart date and a return date, with two tabs that show the
 * chosen dates and decide which date a tap sets (bIsLeft true means the depart tab is active).
 * prepareData reads a serialized model from the arguments and turns each date into a midnight
 * copy. initView then inflates the tab row and scrolls to the active tab's date. onDateSelected
 * checks a tapped day against the active tab's range and stores it; after a depart pick it
 * rebuilds the return range and switches to the return tab. setValue gives each week view all
 * dates and the active side, so the week views draw from this fragment's fields.
 */
package ctrip.basebusiness.ui.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.text.CtripDateTextView;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.basebusiness.ui.R;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Calendar;

public class CtripCalendarViewForDouble extends CtripCalendarViewBase implements
		View.OnClickListener {
	/**
	 * Number of days added to the depart date to get the latest allowed return date; only a
	 * positive value changes the return maximum.
	 */
	protected int nDelayOffset;
	/**
	 * When false, the earliest return day is the day after the depart day.
	 */
	protected boolean bCanChooseSameDay;

	private String mDepartText;
	private String mArriveText;
	private CharSequence mTitleText;
	private int nLabelRes1 = -1;
	private int nLabelRes2 = -1;

	private CtripTextView mDepartTitle;
	private CtripTextView mArriveTitle;

	private CtripDateTextView mDepartDate;
	private CtripDateTextView mArriveDate;

	protected Calendar mMinDate = null;// 出发最小日期
	protected Calendar mMaxDate = null;// 出发最大日期
	protected Calendar mBackMinDate = null;// 返回最小日期
	protected Calendar mBackMaxDate = null;// 返回最大日期

	protected Calendar mSelectedDate = null;// 出发已选择日期
	protected Calendar mReturnSelectedDate = null;// 返回已选择日期

	protected String mClassName = "";// 页面区分
	protected CtripWeekViewBase mWeekView;

	/**
	 * Tapping the tab that is not active flips bIsLeft, restyles both tabs and scrolls to that
	 * tab's date; tapping the already active tab does nothing.
	 */
	@Override
	public void onClick(View v) {
		LogUtil.logCode("c_right_tab");
		if (v == mDepartDate) {
			if (!bIsLeft) {
				StringUtil.emptyOrNull(mClassName);
				bIsLeft = !bIsLeft;
				updateTaps();
				scrollTo(mSelectedDate);
				mContent.invalidate();
			}
		} else if (v == mArriveDate) {
			if (bIsLeft) {
				StringUtil.emptyOrNull(mClassName);
				bIsLeft = !bIsLeft;
				updateTaps();
				// A return date earlier than the depart date scrolls to the depart date instead,
				// so the view opens on the depart month.
				if (mReturnSelectedDate.before(mSelectedDate))
					scrollTo(mSelectedDate);
				else
					scrollTo(mReturnSelectedDate);
				mContent.invalidate();
			}
		}
	}

	/**
	 * The bundle should hold a CtripCalendarModel under "key_CtripCalendarModel", which
	 * prepareData reads.
	 */
	public static CtripCalendarViewForDouble newInstance(Bundle args) {
		CtripCalendarViewForDouble fragment = new CtripCalendarViewForDouble();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView() {
		if (getActivity() == null) {
			return;
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ctbaseuicommon_calendar_tab_layout, null);
		// Index 1 places the tab row as the second child of mContent.
		mContent.addView(view, 1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//设置标题点击监听
		mTitleView.setOnTitleClickListener(mTitleClickListener);

		mDepartTitle = (CtripTextView) view
				.findViewById(R.id.calendar_depart_label);
		mArriveTitle = (CtripTextView) view
				.findViewById(R.id.calendar_arrive_label);

		mDepartDate = (CtripDateTextView) view
				.findViewById(R.id.calendar_depart_value);
		mDepartDate.setHasArrow(false);
		mArriveDate = (CtripDateTextView) view
				.findViewById(R.id.calendar_arrive_value);
		mArriveDate.setHasArrow(false);

		// The layout's title is replaced only by a non-empty text.
		if (mTitleText != null && !mTitleText.equals("")) {
			mTitleView.setTitleText(mTitleText);
		}

		// Label ids stay -1 unless the model or setTapTitle sets them; only positive resource ids
		// replace the layout's labels.
		if (nLabelRes1 > 0) {
			mDepartTitle.setText(nLabelRes1);
		}
		if (nLabelRes2 > 0) {
			mArriveTitle.setText(nLabelRes2);
		}

		mDepartDate.setOnClickListener(this);
		mArriveDate.setOnClickListener(this);

		// updateTaps uses mDepartDate and mArriveDate, so it must run after the lookups above.
		updateTaps();

		if (!bIsLeft) {
			scrollTo(mReturnSelectedDate);
		} else {
			scrollTo(mSelectedDate);
		}
	}

	/**
	 * A day outside the active tab's range is ignored, and so is any day while that range's bound
	 * is null; the base handler runs only for accepted days.
	 */
	@Override
	protected void onDateSelected(CalendarSelectViewHelper.CalendarModel memo) {
		Calendar selectedDate = memo.getCalendar();
		if (!bIsLeft) {
			if (mBackMinDate == null || selectedDate.before(mBackMinDate))
				return;
			if (mBackMaxDate == null || selectedDate.after(mBackMaxDate))
				return;
			mReturnSelectedDate = (Calendar) selectedDate.clone();
			// A return pick only stores the date and reports both dates to the listener if one is
			// set; the active tab stays on return.
			if(calendarDoubleSelectListener != null){
				calendarDoubleSelectListener.onCalendarDoubleSelected(mSelectedDate, mReturnSelectedDate);
			}
		} else {
			if (mMinDate == null || selectedDate.before(mMinDate))
				return;
			if (mMaxDate == null || selectedDate.after(mMaxDate))
				return;

			mSelectedDate = (Calendar) selectedDate.clone();
			// Example: a depart on the 10th with nDelayOffset 30 sets the latest return 30 days
			// after the 10th; with 0 the previous maximum is kept.
			if (nDelayOffset > 0) {
				mBackMaxDate = (Calendar) selectedDate.clone();
				mBackMaxDate.add(Calendar.DAY_OF_MONTH, nDelayOffset);
			}
			// With bCanChooseSameDay false, a depart on the 10th makes the 11th the earliest
			// return.
			mBackMinDate = (Calendar) selectedDate.clone();
			if (!bCanChooseSameDay)
				mBackMinDate.add(Calendar.DAY_OF_MONTH, 1);

			// After a depart pick control moves to the return tab, so the next tap sets the return
			// date.
			bIsLeft = !bIsLeft;
			updateTaps();
		}
		LogUtil.d("CtripCalendarViewForDouble--setSelectedDay");
		super.onDateSelected(memo);
	}

	@Override
	protected CtripWeekViewBase getCtripWeekView() {
		mWeekView = null;
		if (getActivity() != null) {
			// The week view is built with the current side; setValue passes the side again on each
			// refresh.
			mWeekView = new CtripWeekViewForDouble(getActivity(),mCalendarTheme,bIsLeft,mIsShowFourLines,mIsDefaultDisable);
		}
		return mWeekView;
	}

	@Override
	protected void setValue(CtripWeekViewBase weekview) {
		CtripWeekViewForDouble view = (CtripWeekViewForDouble) weekview;
		view.initValue(mMinDate, mMaxDate, mBackMinDate, mBackMaxDate,
				mSelectedDate, mReturnSelectedDate, bIsLeft, mDepartText,
				mArriveText);
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		CtripCalendarModel memo = (CtripCalendarModel)getArguments().getSerializable("key_CtripCalendarModel");
		Calendar departDate = null;
		Calendar returnDate = null;
		Calendar minDate = null;
		Calendar maxDate = null;
		if (memo != null) {
			nTotalMonth = memo.getnTotalMonth();
			departDate = memo.getmDepartSelectedDate();
			returnDate = memo.getmReturnSelectedDate();
			minDate = memo.getmMinDate();
			maxDate = memo.getmMaxDate();
			bIsLeft = memo.isbIsLeft();
			bCanChooseSameDay = memo.isbCanChooseSameDay();
			nDelayOffset = memo.getnDelayOffset();
			mDepartText = memo.getmDepartText();
			mArriveText = memo.getmArriveText();
			mTitleText = memo.getmTitleText();
			nLabelRes1 = memo.getmDepartTitle();
			nLabelRes2 = memo.getmArriveTitle();
			mClassName = memo.getmCodeTitle();
		}
		// 仅当四个日期都存在时才初始化
		if(departDate != null 
				&& returnDate != null
						&& minDate != null
								&& maxDate != null){
			// Each date is copied into a fresh calendar at 00:00:00.000, so before/after checks
			// compare whole days whatever time of day the input carried.
			mSelectedDate = CtripTime.getCurrentCalendar();
			mSelectedDate.set(departDate.get(Calendar.YEAR),
					departDate.get(Calendar.MONTH),
					departDate.get(Calendar.DAY_OF_MONTH),
					0, 0, 0);
			mSelectedDate.set(Calendar.MILLISECOND, 0);

			mReturnSelectedDate = CtripTime.getCurrentCalendar();
			mReturnSelectedDate.set(
					returnDate.get(Calendar.YEAR),
					returnDate.get(Calendar.MONTH),
					returnDate.get(Calendar.DAY_OF_MONTH),
					0, 0, 0);
			mReturnSelectedDate.set(Calendar.MILLISECOND, 0);

			mMinDate = CtripTime.getCurrentCalendar();
			mMinDate.set(minDate.get(Calendar.YEAR),
					minDate.get(Calendar.MONTH),
					minDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mMinDate.set(Calendar.MILLISECOND, 0);

			mMaxDate = CtripTime.getCurrentCalendar();
			mMaxDate.set(maxDate.get(Calendar.YEAR),
					maxDate.get(Calendar.MONTH),
					maxDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mMaxDate.set(Calendar.MILLISECOND, 0);

			// The return range starts on the depart day, or the day after when same-day return is
			// off.
			mBackMinDate = CtripTime.getCurrentCalendar();
			mBackMinDate.setTimeInMillis(mSelectedDate.getTimeInMillis());
			if (!bCanChooseSameDay)
				mBackMinDate.add(Calendar.DAY_OF_MONTH, 1);

			mBackMaxDate = CtripTime.getCurrentCalendar();
			// A positive offset counts from the depart day. Otherwise the return maximum equals
			// the depart maximum.
			if (nDelayOffset > 0) {
				mBackMaxDate.setTimeInMillis(mSelectedDate.getTimeInMillis());
				mBackMaxDate.add(Calendar.DAY_OF_MONTH, nDelayOffset);
			} else {
				mBackMaxDate.setTimeInMillis(mMaxDate.getTimeInMillis());
			}
		}
	}

	//设置左右Tab标题
	public void setTapTitle(int res1, int res2) {
		this.nLabelRes1 = res1;
		this.nLabelRes2 = res2;
    	if(mDepartTitle != null){
    		mDepartTitle.setText(res1);
    	}
    	if(mArriveTitle != null){
    		mArriveTitle.setText(res2);
		}
	}

	/**
	 * Rewrites both tab texts from the chosen dates and highlights only the active tab.
	 */
	protected void updateTaps() {
		mDepartDate.setDateText(2, mSelectedDate);
		mArriveDate.setDateText(2, mReturnSelectedDate);
		mDepartDate.setSelected(bIsLeft);
		mArriveDate.setSelected(!bIsLeft);
	}

	//自定义标题点击事件
	private CtripTitleView.SimpleTitleClickListener mTitleClickListener = new CtripTitleView.SimpleTitleClickListener(){
		@Override
		public void onLogoClick(View v) {
			getActivity().finish();
		}
	};

}
