/*
 * Collects the settings for a calendar screen in a serializable builder and exposes them read-only
 * through CtripCalendarModel. Callers fill CalendarSelectExchangeModelBuilder through chainable
 * setters, void setters or its public fields, then call creat(). creat() supplies a default theme
 * and business type and wraps the builder in a model. The model keeps the builder itself, not a
 * copy of its values, so every getter reads the builder's current field at call time, and later
 * builder changes or a setBuilder call show through. The two listener fields are transient, so
 * Java serialization of the model does not carry them.
 */
package ctrip.basebusiness.ui.calendar;

import android.app.Activity;
import android.graphics.Color;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

public class CtripCalendarModel implements Serializable {
	private static final long serialVersionUID = 1058939016253735152L;

	/**
	 * The model's only state. Every getter delegates here, so two models created from the same
	 * builder always report the same values.
	 */
	private CalendarSelectExchangeModelBuilder builder;

	public static final String TAG = "CtripCalendarModel";

	/**
	 * setCalendarTheme takes an int but ignores it and always installs the price theme, so passing
	 * either of these values has the same effect.
	 */
	public static final int THEME_PRICE = 0;
	public static final int THEME_HOLIDAY = 1;

	/**
	 * Private, so models are built only through the builder's creat(). A null builder aborts
	 * construction with a RuntimeException.
	 */
	private CtripCalendarModel(CalendarSelectExchangeModelBuilder builder) {
		this.builder = builder;
		if (builder == null) {
			throw new RuntimeException("CitySelectExchangeModelBuilder can't be null");
		}

	}

	public boolean isbIsLeft() {
		return builder.bIsLeft;
	}

	public int getViewWidth() {
		return builder.viewWidth;
	}

	public int getnTotalMonth() {
		return builder.nTotalMonth;
	}

	public String getTag() {
		return builder.tag;
	}

	public Calendar getCurrentDate() {
		return builder.mCurrentDate;
	}

	public boolean getIsInland() {
		return builder.mIsInland;
	}

	public boolean getShowVacationIcon() {
		return builder.mShowVacationIcon;
	}

	/**
	 * setShowHolidayBar ignores its argument, so this stays false unless the public field is
	 * assigned directly.
	 */
	public boolean getShowHolidayBar() {
		return builder.mShowHolidayBar;
	}

	public boolean getShowToday() {
		return builder.mIsShowToday;
	}

	/**
	 * Goes through the builder's accessor rather than the field, but both return mIsFourLines.
	 */
	public boolean getIsShowFourLines() {
		return builder.isFourLines();
	}

	/**
	 * True only after setIsDefaultDisable() has been called; no method clears it again.
	 */
	public boolean getIsDefaultDisable() {
		return builder.isDefaultDisable();
	}

	public String getDepartCityCode() {
		return builder.mDepartCityCode;
	}

	public boolean getIsOnlyUpToDepartCityTimeZone() {
		return builder.isOnlyUpToDepartCityTimezone;
	}

	public Class<?> getCalendarFragment() {
		return builder.mCalendarFragment;
	}

	/**
	 * 单选：Callback
	 */
	public OnCalendarSelectCallBackListener getSingleCallBackListener() {
		// The listener fields are transient, so after a serialization round trip this returns null
		// even if a listener was set.
		return this.builder.mSingleCallBackListener;
	}

	/**
	 * 区间选：Callback
	 */
	public OnIntervalCalendarSelectListener getIntervalSelectListener() {
		return this.builder.mIntervalSelectListener;
	}

	public int getCityID() {
		return builder.nCityID;
	}

	public Calendar getmSelectedDate() {
		return builder.mSelectedDate;
	}

	/**
	 * Package-private, like the next two getters, so only code in this package reads the theme,
	 * business type and title bar color.
	 */
	CtripCalendarTheme getCalendarTheme() {
		return builder.mCalendarTheme;
	}

	String getBizType() {
		return builder.mBizType;
	}

	/**
	 * Holds BLUE_TITLE_BAR or WHITE_TITLE_BAR, because setTitleBarColor rejects anything else; it
	 * defaults to WHITE_TITLE_BAR.
	 */
	int getTitleBarColor() {
		return builder.mTitleBarColor;
	}

	public Calendar getmReturnSelectedDate() {
		return builder.mReturnSelectedDate;
	}

	public Calendar getmMinDate() {
		return builder.mMinDate;
	}

	public Calendar getmMaxDate() {
		return builder.mMaxDate;
	}

	public String getmDepartText() {
		return builder.mDepartText;
	}

	public String getmArriveText() {
		return builder.mArriveText;
	}

	public int getmArriveTitle() {
		return builder.mArriveTitle;
	}

	public int getmDepartTitle() {
		return builder.mDepartTitle;
	}

	/**
	 * Reads bCanChooseSameDay, which defaults to false. getCanChooseSameDay below reads the
	 * separate mCanChooseSameDay, which defaults to true, and different builder methods set each
	 * one.
	 */
	public boolean isbCanChooseSameDay() {
		return builder.bCanChooseSameDay;
	}

	public int getnDelayOffset() {
		return builder.nDelayOffset;
	}

	public int getCalendarType() {
		return builder.calendarType;
	}

	public String getmTitleText() {
		return builder.mTitleText;
	}

	public String getSubTitleText() {
		return builder.mSubTitleText;
	}

	public Calendar getmDepartSelectedDate() {
		return builder.mDepartSelectedDate;
	}

	public boolean isTodayMidnight() {
		return builder.todayMidnight;
	}

	public int getNumber() {
		return builder.number;
	}

	public int getMaxNumber() {
		return builder.maxNumber;
	}

	public String getmCodeTitle() {
		return builder.mCodeTitle;
	}

	public boolean getHasBeforedawnBusiness() {
		return builder.mHasBeforedawnBusiness;
	}

	public Map<String, String> getDateColors() {
		return this.builder.getDateColors();
	}

	public Map<String, String> getFirstSubTitlesColorForDates() {
		return this.builder.getFirstSubTitlesColorForDates();
	}

	public Map<String, String> getFirstSubTitlesForDates() {
		return this.builder.getFirstSubTitlesForDates();
	}

	public String getTipsMessage() {
		return this.builder.getTipsMessage();
	}

	public int getTipsMessageColor() {
		return this.builder.getTipsMessageColor();
	}

	public String getId() {
		return this.builder.getId();
	}

	public boolean getIsOpenCalendarView(){
		return this.builder.getIsOpenViewCalendar();
	}

	/**
	 * Reads mCanChooseSameDay, set by setCanChooseSameDayForInterval; setbCanChooseSameDay does
	 * not affect it.
	 */
	public boolean getCanChooseSameDay(){
		return this.builder.getCanChooseSameDay();
	}

	public Map<String, Object> getDayConfig() {
		return builder.dayConfig;
	}
	public String getLeftTips(){ return  builder.mLeftTips;}
	public String getRightTips(){ return  builder.mRightTips;}
	public String getLeftLabel(){ return  builder.mLeftLabel;}
	public String getRightLabel(){ return  builder.mRightLabel;}


	public String getSubTitleColorType() {
		return builder.mSubTitleColorType;
	}

	/**
	 * Returns the boxed value, which is null when never set. Assigning that to a primitive boolean
	 * throws NullPointerException, so check for null first.
	 */
	public Boolean isGMT08() {
		return builder.isGMT08();
	}

	/**
	 * Returns the live builder, so changes made through it change what this model reports.
	 */
	public CalendarSelectExchangeModelBuilder getBuilder() {
		return builder;
	}

	/**
	 * Unlike the constructor, this does not reject null. Every getter dereferences the builder, so
	 * a null here makes the next getter call throw NullPointerException.
	 */
	public void setBuilder(CalendarSelectExchangeModelBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Callback for a single chosen date; it receives the date and the Activity hosting the
	 * calendar.
	 */
	public static interface OnCalendarSelectCallBackListener extends Serializable {
		void onCalendarCallBack(Calendar calendar, Activity activity);
	}
	/**
	 * Unlike the single-date listener, neither callback receives a date or an Activity.
	 */
	public static interface OnIntervalCalendarSelectListener extends Serializable {
		void onLeftSelectCallBack();
		void onRightSelectCallBack();
	}
	/**
	 * The only two values setTitleBarColor accepts.
	 */
	public static final int BLUE_TITLE_BAR = 0;
	public static final int WHITE_TITLE_BAR = 1;

	/**
	 * Public fields can be written directly, without going through setters. The four private
	 * fields (business type, title bar color, default-disable flag and GMT+8 flag) change only
	 * through their methods, which hold the null and range checks.
	 */
	public static class CalendarSelectExchangeModelBuilder implements Serializable {
		private static final long serialVersionUID = 8590347222786379688L;

		/**
		 * Defaults to 0. The int constructor and setCalendarType both set it, and whichever runs
		 * last wins.
		 */
		public int calendarType = 0;
		public boolean bIsLeft = true;
		/**
		 * This -1 default, like those of nDelayOffset, mDepartTitle and mArriveTitle, stays unless
		 * the matching setter is called; the model passes it out unchanged.
		 */
		public int viewWidth = -1;
		public int nTotalMonth = 12;
		public String tag = "";
		public Calendar mCurrentDate;
		public Calendar mSelectedDate = null;
		public Calendar mReturnSelectedDate = null;
		public Calendar mMinDate = null;
		public Calendar mMaxDate = null;
		public String mDepartText = "";
		public String mArriveText = "";
		public int nDelayOffset = -1;
		public int nCityID = 0;
		public boolean bCanChooseSameDay = false;
		public int mDepartTitle = -1;
		public int mArriveTitle = -1;
		public boolean mHasBeforedawnBusiness = false;


		/**
		 * These maps, like tipsMessage and id, start null with no default. Their getters return
		 * null until a setter or a direct assignment fills them.
		 */
		public Map<String, String> dateColors;
		public Map<String, Object> dayConfig;
		public Map<String, String> firstSubTitlesColorForDates;
		public Map<String, String> firstSubTitlesForDates;
		public String tipsMessage;
		public String id;

		public CalendarSelectExchangeModelBuilder() {
		}

		/**
		 * Same as the no-argument constructor except that calendarType starts at the given value
		 * instead of 0.
		 */
		public CalendarSelectExchangeModelBuilder(int calendarType) {
			this.calendarType = calendarType;
		}

		public int maxNumber = 0;// 最大选择个数
		public int number = 0;// 选择个数
		public boolean todayMidnight = false;// 是否为0点

		public Calendar mDepartSelectedDate = null;
		public String mTitleText = "";
		public String mSubTitleText = "";

		public String mDepartCityCode = "";// 出发城市code
		public boolean isOnlyUpToDepartCityTimezone = false; // 是否只按出发城市时区处理日期
		public boolean mIsInland = true;// 出发城市是否是国内
		public boolean mShowVacationIcon = true;
		public boolean mShowHolidayBar = false;
		public boolean mIsShowToday = true;
		public Class<?> mCalendarFragment = null;// 自定义日历的fragment

		public String mCodeTitle = "";
		/**
		 * Java serialization skips transient fields, so a deserialized builder has both listeners
		 * null.
		 */
		public transient OnCalendarSelectCallBackListener mSingleCallBackListener;
		public transient OnIntervalCalendarSelectListener mIntervalSelectListener;
		public boolean mIsOpenCalenderView = false;
		/**
		 * The interval same-day flag defaults to true, the opposite of bCanChooseSameDay's false.
		 */
		public boolean mCanChooseSameDay = true;
		public String mLeftTips;
		public String mRightTips;
		public String mLeftLabel;
		public String mRightLabel;
		public String mSubTitleColorType;
		public boolean mIsFourLines;

		/**
		 * Computed when the builder is constructed; highLightTipsMessage overwrites it with the
		 * theme's primary color.
		 */
		public int tipsMessageColor = Color.parseColor("#666666");

		private String mBizType;
		/**
		 * Null until setCalendarTheme, creat or a direct write assigns it. creat picks the holiday
		 * theme only if it is still null.
		 */
		public CtripCalendarTheme mCalendarTheme;
		private int mTitleBarColor = WHITE_TITLE_BAR;
		private boolean mIsDefaultDisable = false;
		/**
		 * Boxed so that null can mean "not set", distinct from true and false.
		 */
		private Boolean isGMT08 = null;

		/**
		 * 温馨提示使用主题高亮色
		 */
		public void highLightTipsMessage() {
			// mCalendarTheme is null until setCalendarTheme, creat or a direct field write sets
			// it, so calling this earlier throws NullPointerException. The color is copied once,
			// so replacing the theme afterwards does not update it.
			tipsMessageColor = mCalendarTheme.getPrimaryColor();
		}


		public CalendarSelectExchangeModelBuilder setBizType(String bizType) {
			// An explicit null is rejected here, whereas never calling this lets creat substitute
			// "unknown".
			if (bizType == null) {
				throw new NullPointerException("calendar biz type is null");
			}
			this.mBizType = bizType;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setTitleBarColor(int titleBarColor) {
			// Only 0 and 1 pass. For example, setTitleBarColor(2) throws IllegalStateException and
			// leaves the previous color in place.
			if (titleBarColor != WHITE_TITLE_BAR && titleBarColor != BLUE_TITLE_BAR) {
				throw new IllegalStateException("not support title bar color: " + titleBarColor);
			}
			this.mTitleBarColor = titleBarColor;
			return this;
		}

		/**
		 * 参数无用，始终使用价格主题
		 *
		 * @param type
		 * @return
		 */
		public CalendarSelectExchangeModelBuilder setCalendarTheme(int type) {
			// Calling this before creat makes creat keep the price theme instead of its holiday
			// default.
			mCalendarTheme = new CtripCalendarPriceTheme();
			return this;
		}

		/**
		 * Each call wraps the same builder, so models from repeated calls share state. Defaults
		 * filled on the first call stay in the builder for later calls.
		 */
		public CtripCalendarModel creat() {

			// The holiday theme is applied only when nothing has set a theme. After
			// setCalendarTheme(THEME_HOLIDAY), for example, the price theme remains, because that
			// setter always installs the price theme.
			if (mCalendarTheme == null) {
				mCalendarTheme = new CtripCalendarHolidayTheme();
			}

			// A missing business type becomes "unknown", so getBizType on a created model returns
			// null only if the field is later changed.
			if (mBizType == null) {
				mBizType = "unknown";
			}

			CtripCalendarModel model = new CtripCalendarModel(this);
			return model;
		}

		public CalendarSelectExchangeModelBuilder setCalendarFragment(Class<?> mCalendarFragment) {
			this.mCalendarFragment = mCalendarFragment;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setCalendarType(int calendarType) {
			this.calendarType = calendarType;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setCanChooseSameDayForInterval(boolean mCanChooseSameDay) {
			this.mCanChooseSameDay = mCanChooseSameDay;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setCurrentDate(Calendar mCurrentDate) {
			this.mCurrentDate = mCurrentDate;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setDepartCityCode(String mDepartCityCode) {
			this.mDepartCityCode = mDepartCityCode;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setDepartText(String mDepartText) {
			this.mDepartText = mDepartText;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setIntervalSelectListener(OnIntervalCalendarSelectListener mIntervalSelectListener) {
			this.mIntervalSelectListener = mIntervalSelectListener;
			return this;
		}

		/**
		 * A one-way switch; no method turns it back off.
		 */
		public CalendarSelectExchangeModelBuilder setIsDefaultDisable() {
			mIsDefaultDisable = true;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setIsFourLines(boolean mIsFourLines) {
			this.mIsFourLines = mIsFourLines;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setIsInland(boolean mIsInland) {
			this.mIsInland = mIsInland;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setIsOnlyUpToDepartCityTimezone(boolean isOnlyUpToDepartCityTimezone) {
			this.isOnlyUpToDepartCityTimezone = isOnlyUpToDepartCityTimezone;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setIsOpenViewCalendar(boolean isOpenViewCalendar) {
			this.mIsOpenCalenderView = isOpenViewCalendar;
			return this;
		}
		public CalendarSelectExchangeModelBuilder setLeftTips(String leftTips) {
			this.mLeftTips = leftTips;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setMaxNumber(int maxNumber) {
			this.maxNumber = maxNumber;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setNumber(int number) {
			this.number = number;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setRightTips(String rightTips) {
			this.mRightTips = rightTips;
			return this;
		}

		/**
		 * show holiday
		 * 
		 * @param showHolidayBar
		 *            ignored
		 * @deprecated 本KEY无用
		 */
		@Deprecated
		public CalendarSelectExchangeModelBuilder setShowHolidayBar(boolean showHolidayBar) {
			// The argument is dropped and mShowHolidayBar keeps its current value.
			return this;
		}

		public CalendarSelectExchangeModelBuilder setShowToday(boolean isShowToday) {
			this.mIsShowToday = isShowToday;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setShowVacationIcon(boolean showVacationIcon) {
			this.mShowVacationIcon = showVacationIcon;
			return this;
		}

		/**
		 * calendar select callback
		 * 
		 * @param mCallBackListener
		 */
		public CalendarSelectExchangeModelBuilder setSingleCallBackListener(OnCalendarSelectCallBackListener mCallBackListener) {
			this.mSingleCallBackListener = mCallBackListener;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setSubTitleText(String mSubTitleText) {
			this.mSubTitleText = mSubTitleText;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setTodayMidnight(boolean todayMidnight) {
			this.todayMidnight = todayMidnight;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setViewWidth(int viewWidth) {
			this.viewWidth = viewWidth;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setbCanChooseSameDay(boolean bCanChooseSameDay) {
			this.bCanChooseSameDay = bCanChooseSameDay;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setbIsLeft(boolean bIsLeft) {
			this.bIsLeft = bIsLeft;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmArriveText(String mArriveText) {
			this.mArriveText = mArriveText;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmArriveTitle(int mArriveTitle) {
			this.mArriveTitle = mArriveTitle;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmCodeTitle(String mCode) {
			this.mCodeTitle = mCode;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmDepartSelectedDate(Calendar mDepartSelectedDate) {
			this.mDepartSelectedDate = mDepartSelectedDate;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmDepartTitle(int mDepartTitle) {
			this.mDepartTitle = mDepartTitle;
			return this;
		}

		/**
		 * @param hasBeforedawnBusiness
		 * @return
		 */
		public CalendarSelectExchangeModelBuilder setmHasBeforedawnBusiness(boolean hasBeforedawnBusiness) {
			this.mHasBeforedawnBusiness = hasBeforedawnBusiness;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmMaxDate(Calendar mMaxDate) {
			this.mMaxDate = mMaxDate;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmMinDate(Calendar mMinDate) {
			this.mMinDate = mMinDate;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmReturnSelectedDate(Calendar mReturnSelectedDate) {
			this.mReturnSelectedDate = mReturnSelectedDate;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmSelectedDate(Calendar mSelectedDate) {
			this.mSelectedDate = mSelectedDate;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setmTitleText(String mTitleText) {
			this.mTitleText = mTitleText;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setnDelayOffset(int nDelayOffset) {
			this.nDelayOffset = nDelayOffset;
			return this;
		}

		public CalendarSelectExchangeModelBuilder setnTotalMonth(int nTotalMonth) {
			this.nTotalMonth = nTotalMonth;
			return this;
		}

		public Map<String, String> getDateColors() {
			return this.dateColors;
		}

		/**
		 * From here down, every setter returns void, so each one ends a setter chain instead of
		 * continuing it.
		 */
		public void setDateColors(Map<String, String> dateColors) {
			this.dateColors = dateColors;
		}

		public Map<String, String> getFirstSubTitlesColorForDates() {
			return this.firstSubTitlesColorForDates;
		}

		public void setDayConfig(Map<String, Object> configs) {
			this.dayConfig = configs;
		}


		public void setFirstSubTitlesColorForDates(Map<String, String> firstSubTitlesColorForDates) {
			this.firstSubTitlesColorForDates = firstSubTitlesColorForDates;
		}

		public Map<String, String> getFirstSubTitlesForDates() {
			return this.firstSubTitlesForDates;
		}

		public void setFirstSubTitlesForDates(Map<String, String> firstSubTitlesWithDates) {
			this.firstSubTitlesForDates = firstSubTitlesWithDates;
		}

		public String getTipsMessage() {
			return this.tipsMessage;
		}

		public void setTipsMessage(String tipsMessage) {
			this.tipsMessage = tipsMessage;
		}

		public int getTipsMessageColor() {
			return this.tipsMessageColor;
		}

		public int getMaxNumber() {
			return this.maxNumber;
		}

		public boolean isDefaultDisable() {
			return this.mIsDefaultDisable;
		}

		public boolean isFourLines() {
			return this.mIsFourLines;
		}

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public boolean getIsOpenViewCalendar(){
			return this.mIsOpenCalenderView;
		}

		public boolean getCanChooseSameDay(){
			return  this.mCanChooseSameDay;
		}
		public String getLeftTips(){ return  this.mLeftTips;}
		public String getRightTips(){ return  this.mRightTips;}
		public String getLeftLabel(){ return  this.mLeftLabel;}
		public String getRightLabel(){ return  this.mRightLabel;}
		public void setLeftLabel(String mLeftLabel){this.mLeftLabel = mLeftLabel;}
		public void setRightLabel(String mRightLabel){this.mRightLabel = mRightLabel;}

		/**
		 * 是否使用GMT+8时间，null表示未设置
		 */
		public Boolean isGMT08() {
			return this.isGMT08;
		}

		/**
		 * 是否使用GMT+8时间，null表示未设置
		 */
		public void setGMT08(Boolean isGMT08){
			this.isGMT08 = isGMT08;
		}
	}
}
