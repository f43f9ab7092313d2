/*
 * A calendar screen for picking an interval: the first tap sets the start and later taps set the
 * end. prepareData reads a serialized model and turns its dates into midnight copies. It seeds the
 * selection through setLeftSelectDate and setRightSelectDate without calling listeners, and
 * initView scrolls to a suitable month. onDateSelected filters a tapped day and passes it to the
 * start or end setter, which call calendarIntervalSelectListener and this class's own hooks; it
 * then shows a tip with a pointer above the tapped day. setSelectTips supplies those tips, and a
 * right-side tip also locks selection and closes the activity after one second.
 */
package ctrip.basebusiness.ui.calendar;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.basebusiness.ui.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Calendar;

//区间选择日历
public class CtripCalendarViewForInterval extends CtripCalendarViewBase {

	protected String mTitleStr;
	protected String mSubTitleStr;

	protected Calendar mMinDate = null;// 日历展现最小日期
	protected Calendar mMaxDate = null;// 日历展现最大日期
	protected Calendar mBackMinDate = null;// 返回最小日期
	protected Calendar mBackMaxDate = null;// 返回最大日期

	protected Calendar mSelectedDate = null;// 左侧已选择日期
	protected Calendar mReturnSelectedDate = null;// 右侧已选择日期

	protected String mLeftLable;
	protected String mRightLable;

	protected String mLeftToast;
	protected String mRightToast;

	private String mText = "";
	protected String mClassName = "";// 页面区分
	protected boolean bCanChooseSameDay = true;
	/**
	 * Each new start sets the end limit mBackMaxDate this many days later; prepareData never
	 * changes this value.
	 */
	protected int nDelayOffset = 100;
	/**
	 * Cleared by setSelectTips for the right side; after that every tap is ignored.
	 */
	protected boolean mCanSelectDate = true;//能否点击

	/**
	 * Kept so dismissToastPopWindow can close the previous tip and pointer before new ones appear
	 * or when the calendar scrolls.
	 */
	CalendarToastPopupWindow popupWindow ;
	CalendarToastPopupWindow trianglePopupWindow;


	@Override
	protected void initView() {
		//设置标题点击监听
		mTitleView.setOnTitleClickListener(mTitleClickListener);

		if(!StringUtil.emptyOrNull(mTitleStr)){
			mTitleView.setTitleText(mTitleStr);
		}
		if(!StringUtil.emptyOrNull(mSubTitleStr)){
			mTitleView.setSubTitleText(mSubTitleStr);
		}

		LogUtil.e("mSelectedDate is null: "+String.valueOf(mSelectedDate==null));
		if (mSelectedDate == null) {// 没有选择日期，定位到最小日期
			if (mMinDate != null) {

				scrollToDayInternal(mMinDate);
			}
		} else {
			if (mMinDate == null) {
				scrollToDayInternal(mSelectedDate);
			} else {
				if (mSelectedDate.after(mMinDate)) {// 选择日期在最小与最大日期之间时定位到选择日期，否则定位到最小日期
					if (mSelectedDate.after(mMaxDate)) {
						scrollToDayInternal(mMinDate);
					} else {
						scrollToDayInternal(mSelectedDate);
					}
				} else {
					scrollToDayInternal(mMinDate);
				}
			}
		}

	}

	@Override
	protected void onDateSelected(CalendarSelectViewHelper.CalendarModel memo) {
		// A tap is dropped while selection is locked or for a disabled day; with mIsDefaultDisable
		// only days marked enabled count.
		if(!mCanSelectDate)
			return;
		if(mIsDefaultDisable){//默认不可用时，仅可用日期可选
			if (!memo.isEnable())
				return;
		}else {
			if (memo.isDisable()) // 不可用
				return;
		}

		boolean showTriangle = false;
		Calendar selectedDate = memo.getCalendar();
		if (!bIsLeft) { // 右侧
			// Both sides check the same overall min/max range; the start date only matters through
			// mBackMinDate below.
			if (mMinDate == null || selectedDate.before(mMinDate))
				return;
			if (mMaxDate == null || selectedDate.after(mMaxDate))
				return;
			// Example: start on the 10th with same-day off gives mBackMinDate the 11th; a right
			// tap on the 9th or 10th starts a new interval from that day, and a tap on the 12th
			// sets the end. If mBackMinDate is null, a right tap stores nothing.
			if (mBackMinDate != null && selectedDate.before(mBackMinDate)) {
				setLeftSelectDate(selectedDate,false); // 早于返回最小日期时重新选择左侧日期
				showTriangle = true;
			} else if (mBackMinDate != null) {
				setRightSelectDate(selectedDate,false);
			}
		} else { // 左侧
			if (mMinDate == null || selectedDate.before(mMinDate))
				return;
			if (mMaxDate == null || selectedDate.after(mMaxDate))
				return;
			setLeftSelectDate(selectedDate,false);
			showTriangle = true;
		}
		// showTriangle true picks the start-side tip, false the end-side tip.
		drawTriangle(memo, showTriangle);
		requestAdapterDataChange();// 刷新界面
		super.onDateSelected(memo);
	}

	/**
	 * A new start clears the end date and moves taps to the end side. With fromSrc true (seeding
	 * from the model) no listener is called. The same-day shift of mBackMinDate runs after the
	 * listeners.
	 */
	private void setLeftSelectDate(Calendar selectedDate, boolean fromSrc) {
		mSelectedDate = (Calendar) selectedDate.clone();
		mReturnSelectedDate = null;
		if (nDelayOffset > 0) {
			mBackMaxDate = (Calendar) selectedDate.clone();
			mBackMaxDate.add(Calendar.DAY_OF_MONTH, nDelayOffset);
		}
		mBackMinDate = (Calendar) selectedDate.clone();
		bIsLeft = false;
		
		if (!fromSrc) {
			CtripCalendarSelectModel leftArgum = new CtripCalendarSelectModel();
			leftArgum.ctripCalendarView = this;
			leftArgum.leftSelectDate = mSelectedDate;
			leftArgum.isLeftDate = true;

			calendarIntervalSelectListener.onLeftDateSelected(leftArgum);
			onLeftDateSelected(leftArgum);
		}
		if (!bCanChooseSameDay)
			mBackMinDate.add(Calendar.DAY_OF_MONTH, 1);
	}
	
	/**
	 * After a tap the end side stays active, so later taps either replace the end or start a new
	 * interval when they fall before mBackMinDate. When seeding, control goes back to the start
	 * side.
	 */
	private void setRightSelectDate(Calendar selectedDate, boolean fromSrc) {
		mReturnSelectedDate = (Calendar) selectedDate.clone();
		if (!fromSrc) {
			CtripCalendarSelectModel rightArgum = new CtripCalendarSelectModel();
			rightArgum.ctripCalendarView = this;
			rightArgum.leftSelectDate = mSelectedDate;
			rightArgum.rightSelectDate = mReturnSelectedDate;
			rightArgum.isLeftDate = false;
			
			calendarIntervalSelectListener.onRightDataSelected(rightArgum);
			onRightDataSelected(rightArgum);
		} else {
			bIsLeft = true; // 初始化时执行
		}
	}

	/**
	 * A long press inside the range moves the start to that day's year, month and day, keeps the
	 * end date and calls no listener.
	 */
	@Override
	protected void onDateSelectedLong(CalendarSelectViewHelper.CalendarModel memo) {
		Calendar selectedDate = memo.getCalendar();
		if (mMinDate == null || selectedDate.before(mMinDate))
			return;
		if (mMaxDate == null || selectedDate.after(mMaxDate))
			return;

		if (mSelectedDate == null) {
			// A fresh calendar keeps the current time of day, because only year, month and day are
			// set below.
			mSelectedDate = DateUtil.getCurrentCalendar();
		}
		mSelectedDate.set(selectedDate.get(Calendar.YEAR),
				selectedDate.get(Calendar.MONTH),
				selectedDate.get(Calendar.DAY_OF_MONTH));

		super.onDateSelectedLong(memo);

	}


	@Override
	protected CtripWeekViewBase getCtripWeekView() {
		CtripWeekViewForInterval view = null;
		if (getActivity() != null) {
			view = new CtripWeekViewForInterval(getActivity(),mCalendarTheme,mIsShowFourLines,mIsDefaultDisable);
		}
		return view;
	}

	@Override
	protected void setValue(CtripWeekViewBase weekview) {
		CtripWeekViewForInterval view = (CtripWeekViewForInterval) weekview;
		// Without a start, the week view gets 1 January 1970 at the current time of day, so it
		// never receives a null start.
		if(mSelectedDate == null){
			mSelectedDate = CtripTime.getCurrentCalendar();
			mSelectedDate.set(1970, 0, 1);
		}
		view.initValue(mMinDate, mMaxDate, mSelectedDate, mReturnSelectedDate,
				mText, mLeftLable, mLeftToast, mRightLable, mRightToast);
	}

	@Override
	protected void prepareData() {
		super.prepareData();
		CtripCalendarModel memo = (CtripCalendarModel)getArguments().getSerializable("key_CtripCalendarModel");		
		if (memo != null) {
			nTotalMonth = memo.getnTotalMonth();
			mText = memo.getmDepartText();
			mClassName = memo.getmCodeTitle();
			mTitleStr = memo.getmTitleText();
			mSubTitleStr = memo.getSubTitleText();
			bCanChooseSameDay = memo.getCanChooseSameDay();
			mIsDefaultDisable = memo.getIsDefaultDisable();
			if (memo.getmSelectedDate() != null) {
				mSelectedDate = CtripTime.getCurrentCalendar();
				mSelectedDate.set(memo.getmSelectedDate().get(Calendar.YEAR),
						memo.getmSelectedDate().get(Calendar.MONTH), memo
								.getmSelectedDate()
								.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				mSelectedDate.set(Calendar.MILLISECOND, 0);
				// Seeding runs before the min and max dates are read, so the setters use only the
				// chosen days. If only a start is given, the end side stays active.
				setLeftSelectDate(mSelectedDate, true);
			}
			if (memo.getmReturnSelectedDate() != null) {
				mReturnSelectedDate = CtripTime.getCurrentCalendar();
				mReturnSelectedDate.set(memo.getmReturnSelectedDate().get(
						Calendar.YEAR), memo.getmReturnSelectedDate().get(
						Calendar.MONTH), memo.getmReturnSelectedDate().get(
						Calendar.DAY_OF_MONTH), 0, 0, 0);
				mReturnSelectedDate.set(Calendar.MILLISECOND, 0);
				setRightSelectDate(mReturnSelectedDate, true);
			}
			if (memo.getmMinDate() != null) {
				mMinDate = CtripTime.getCurrentCalendar();
				mMinDate.set(memo.getmMinDate().get(Calendar.YEAR),
						memo.getmMinDate().get(Calendar.MONTH), memo
								.getmMinDate().get(Calendar.DAY_OF_MONTH), 0,
						0, 0);
				mMinDate.set(Calendar.MILLISECOND, 0);
			}

			if (memo.getmMaxDate() != null) {
				mMaxDate = CtripTime.getCurrentCalendar();
				mMaxDate.set(memo.getmMaxDate().get(Calendar.YEAR),
						memo.getmMaxDate().get(Calendar.MONTH), memo
								.getmMaxDate().get(Calendar.DAY_OF_MONTH), 0,
						0, 0);
				mMaxDate.set(Calendar.MILLISECOND, 0);
			}
		}
	}

	/**
	 * isLeft true stores the label and tip for the start. Otherwise it stores them for the end,
	 * blocks further taps and closes the activity on the UI thread 1000 ms later if it is still
	 * attached.
	 */
	public void setSelectTips(String toast, String disCountTips, boolean isLeft) {
		if (isLeft) {
			mLeftLable = toast;
			mLeftToast = disCountTips;
		} else {
			mRightLable = toast;
			mRightToast = disCountTips;
			mCanSelectDate = false;
			
			ThreadUtils.runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					if(getActivity() != null){
						getActivity().finish();
					}
						
				}
			},1000);
			
		}
	}
	
	protected void drawTriangle(CalendarSelectViewHelper.CalendarModel memo,boolean toLeft) {
		// Earlier popups are closed first; nothing new shows without a touched week row or without
		// a tip for that side.
		dismissToastPopWindow();
		if (currenTouchView == null)
			return;
		if((toLeft && TextUtils.isEmpty(mLeftToast)) || (!toLeft && TextUtils.isEmpty(mRightToast)))
			return;
		TextView mTextView = new TextView(getContext());
		mTextView.setBackgroundColor(Color.parseColor("#dd222222"));


		if(toLeft){
			mTextView.setText(mLeftToast);
		}else{
			mTextView.setText(mRightToast);
		}
		mTextView.setTextSize(12);
		mTextView.setTextColor(Color.parseColor("#ffffff"));
		mTextView.setPadding(DeviceUtil.getPixelFromDip(10),DeviceUtil.getPixelFromDip(10),DeviceUtil.getPixelFromDip(10),DeviceUtil.getPixelFromDip(10));

		View triangleView = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.ctbaseui_common_calendar_trangle_view,null);

		CtripWeekViewBase currentTouchView = (CtripWeekViewBase) currenTouchView;

		popupWindow = new CalendarToastPopupWindow(currentTouchView.getContext(),mTextView);
		trianglePopupWindow = new CalendarToastPopupWindow(currentTouchView.getContext(), triangleView);

		int[] locationLeft = new int[2];
		currentTouchView.getLocationOnScreen(locationLeft);

		// The day's left edge is its index in the week row times itemWidth plus the container's
		// left padding; adding half an item and taking off half the pointer width centres the
		// pointer. Example: itemWidth 100, index 2, padding 10, pointer width 20 gives
		// 200+10+50-10 = 250.
		int triangleMarginLeft = currentTouchView.itemWidth * currentTouchView.getmDayNumbers().indexOf(memo) + mPartProcessLayout.getPaddingLeft() + currentTouchView.itemWidth / 2 - trianglePopupWindow.mWindowWidth / 2;

		// The same left edge minus half the width gap centres the tip; with a tip 300 wide,
		// 210-(300-100)/2 = 110, so its centre (260) matches the day's centre.
		int offsetX = currentTouchView.itemWidth * currentTouchView.getmDayNumbers().indexOf(memo)
				+ mPartProcessLayout.getPaddingLeft() - (popupWindow.mWindowWidth - currentTouchView.itemWidth) / 2;

		// Both popups hang from the bottom of the week row and are shifted up by the item height;
		// the tip goes up further by its own height plus half the pointer height, so it sits just
		// above the pointer.
		popupWindow.showAsDropDown(currentTouchView, offsetX, -(currentTouchView.itemHeight + popupWindow.mWindowHeight + trianglePopupWindow.mWindowHeight / 2));
		trianglePopupWindow.showAsDropDown(currentTouchView, triangleMarginLeft, -(currentTouchView.itemHeight + trianglePopupWindow.mWindowHeight / 2));
	}
	
	public void dismissToastPopWindow(){
		if(popupWindow!= null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if(trianglePopupWindow!= null && trianglePopupWindow.isShowing()){
			trianglePopupWindow.dismiss();
		}
	}
	
	@Override
	protected void onScrollCalendar() {
		super.onScrollCalendar();
		// Scrolling closes any tip so it does not stay over days that have moved.
		dismissToastPopWindow();
	}
	
	public Calendar getMinDate(){
		return mMinDate;
	}

	
	protected void setCanChooseSameDay(boolean canChooseSameDay) {
		bCanChooseSameDay = canChooseSameDay;
	}

	private CtripTitleView.SimpleTitleClickListener mTitleClickListener = new CtripTitleView.SimpleTitleClickListener(){
		@Override
		public void onLogoClick(View v) {
			// Tapping the title logo closes the hosting activity.
			getActivity().finish();
		}
	};

}
