/*
 * Carries every option a calendar screen needs. The options are collected through a fluent,
 * serializable builder and exposed read-only through a facade object. Callers create a
 * CalendarSelectExchangeModelBuilder and chain its setters; a few setters return void and must be
 * called as separate statements. They then call creat(), which fills in a default price theme and
 * a business type of "unknown" before wrapping the builder. The resulting CtripCalendarModel keeps
 * the builder by reference and answers each getter straight from the builder's fields. The builder
 * is therefore the single shared state, and later changes to it show through the model.
 */
package ctrip.base.ui.ctcalendar;

import android.graphics.Color;

import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeConfig;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionConfig;
import ctrip.base.ui.ctcalendar.model.CalendarLocateInfo;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabConfig;
import ctrip.base.ui.ctcalendar.model.ConfirmTopInfoModel;
import ctrip.base.ui.ctcalendar.tabview.CalendarTopTabLayout;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.business.plugin.CalendarInvokFromPlatform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Read-only facade that stores no option of its own; every getter forwards to the wrapped builder,
 * so an instance is exactly as complete as that builder. The constructor is private, so outside
 * code obtains instances through the builder's creat().
 */
public class CtripCalendarModel implements Serializable {
    public static final String TAG = "CtripCalendarModel";
    /**
     * A fixed id makes Java serialization match instances by this value rather than by an id
     * computed from the class shape; the nested builder declares its own id in the same way.
     */
    private static final long serialVersionUID = 1058939016253735152L;
    /**
     * The only backing state of the model. It is not final because setBuilder can swap it, after
     * which every getter answers from the new builder.
     */
    private CalendarSelectExchangeModelBuilder builder;
    /**
     * The two values setTitleBarColor accepts; any other int makes that setter throw, so the
     * builder's title bar color is always one of these two.
     */
    public static final int BLUE_TITLE_BAR = 0;
    public static final int WHITE_TITLE_BAR = 1;
    /**
     * THEME_*, the colour type codes and the tips icon codes are plain int codes;
     * setThemeColorType and setTipsIconType store whatever int they receive without comparing it
     * to these constants.
     */
    public static final int THEME_PRICE = 0;
    public static final int THEME_HOLIDAY = 1;
    public static final int THEME_COLOR_ORANGE_TYPE = 1;
    public static final int THEME_COLOR_ALIZARINRED_TYPE = 2;
    public static final int SHOW_TIPS_ICON = 1;
    public static final int SHOW_TIPS_ICON_STRONG_REMIND = 2;
    public static final int SHOW_TIPS_ICON_CUSTOMIZE = 3;

    /**
     * The field is assigned before the check, but the throw still means no instance is handed out
     * with a null builder. creat() passes its own builder here, so that path never reaches the
     * exception.
     */
    private CtripCalendarModel(final CalendarSelectExchangeModelBuilder builder) {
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
        return builder. tag;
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
     * 控制是否显示节假日提示条
     *
     * @return mShowHolidayBar
     */
    public boolean getShowHolidayBar() {
        return builder.mShowHolidayBar;
    }

    public boolean getShowToday() {
        return builder.mIsShowToday;
    }

    /**
     * Goes through the builder's accessor rather than its field; the value is false unless
     * setIsFourLines(true) ran or the public field was written directly.
     */
    public boolean getIsShowFourLines() {
        return builder.isFourLines();
    }

    /**
     * True only after setIsDefaultDisable() was called, or the public field was set; the builder
     * offers no setter that turns it back off.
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

    public int getCityID() {
        return builder.nCityID;
    }

    public Calendar getmSelectedDate() {
        return builder.mSelectedDate;
    }

    /**
     * Package-private like getTitleBarColor below, so only classes in this package can read the
     * theme and the title bar color. After creat() the theme is never null unless the public
     * builder field is cleared later.
     */
    CtripCalendarTheme getCalendarTheme() {
        return builder.mCalendarTheme;
    }

    public String getBizType() {
        return builder.mBizType;
    }

    /**
     * Reads a private builder field; it is always BLUE_TITLE_BAR or WHITE_TITLE_BAR because the
     * only setter rejects other values.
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
     * Reads bCanChooseSameDay, which defaults to false. It is independent of getCanChooseSameDay
     * further down, which reads mCanChooseSameDay and defaults to true, so the two can disagree.
     */
    public boolean isbCanChooseSameDay() {
        return builder.bCanChooseSameDay;
    }

    public int getnDelayOffset() {
        return builder.nDelayOffset;
    }

    /**
     * Zero unless set through the builder's int constructor or setCalendarType; no range is
     * checked.
     */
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

    /**
     * The three date maps are returned as the same objects the caller passed in, so entries added
     * to them after creation are visible here, and a map that was never set comes back null.
     */
    public Map<String, String> getDateColors() {
        return builder.getDateColors();
    }

    public Map<String, String> getFirstSubTitlesColorForDates() {
        return builder.getFirstSubTitlesColorForDates();
    }

    public Map<String, String> getFirstSubTitlesForDates() {
        return builder.getFirstSubTitlesForDates();
    }

    public String getTipsMessage() {
        return builder.getTipsMessage();
    }

    public String getTipsLinkUrl() {
        return builder.getTipsLinkUrl();
    }

    public String getCustomizeTipsImgUrl() {
        return builder.getCustomizeTipsImgUrl();
    }

    public int getTipsMessageColor() {
        return builder.getTipsMessageColor();
    }

    public String getCustomizeTipsIcon() {
        return builder.getCustomizeTipsIcon();
    }

    /**
     * Returns the raw int given to setTipsIconType, 0 when never set, which matches none of the
     * SHOW_TIPS_ICON codes.
     */
    public int getTipsIconType() {
        return builder.getTipsIconType();
    }

    public int getThemeColorType() {
        return builder.getThemeColorType();
    }

    public String getId() {
        return builder.getId();
    }

    /**
     * Backed by the builder field mIsOpenCalenderView, which only setIsOpenViewCalendar writes; it
     * defaults to false.
     */
    public boolean getIsOpenCalendarView() {
        return builder.getIsOpenViewCalendar();
    }

    public boolean getIsOpenViewDialog() {
        return builder.getIsOpenViewDialog();
    }

    /**
     * 是否能选择同一天
     */
    public boolean getCanChooseSameDay() {
        // Reads mCanChooseSameDay, written by setCanChooseSameDayForInterval, not by
        // setbCanChooseSameDay.
        return builder.getCanChooseSameDay();
    }

    /**
     * 获取日期的配置信息
     */
    public Map<String, Object> getDayConfig() {
        // Values are typed Object because setDayConfig accepted any value type, so readers must
        // check or cast each entry themselves.
        return builder.dayConfig;
    }

    public String getLeftTips() {
        return builder.mLeftTips;
    }

    public String getRightTips() {
        return builder.mRightTips;
    }

    public String getLeftLabel() {
        return builder.mLeftLabel;
    }

    public String getRightLabel() {
        return builder.mRightLabel;
    }

    public String getSubTitleColorType() {
        return builder.mSubTitleColorType;
    }

    /**
     * Three states: null when setGMT08 was never called, otherwise true or false. Unboxing the
     * result straight into a boolean throws a NullPointerException in the null case.
     */
    public Boolean isGMT08() {
        return builder.isGMT08();
    }

    public CalendarInvokFromPlatform getInvokFromPlatform() {
        return builder.platform;
    }

    /**
     * 取顶部TabView的名称
     */
    public List<Object> getTopTabNames() {
        return builder.getTopTabNames();
    }

    public CalendarTopTabConfig getTopTabConfig() {
        return builder.topTabConfig;
    }

    public boolean isUnScrollToDayAfterReload() {
        return builder.isUnScrollToDayAfterReload;
    }

    public boolean isUnChangeSelectedState() {
        return builder.isUnChangeSelectedState;
    }

    public boolean isUnSelectedClose() {
        return builder.isUnSelectedClose;
    }

    public String getToastMessage() {
        return builder.toastMessage;
    }

    public String getBottomConfirmText() {
        return builder.bottomConfirmText;
    }

    /**
     * Null unless setConfirmSelectedTypeEnum ran, since the builder gives this field no default.
     */
    public ConfirmSelectedTypeEnum getConfirmSelectedTypeEnum() {
        return builder.confirmSelectedTypeEnum;
    }

    public String getBottomInfo() {
        return builder.bottomInfo;
    }

    public String getBottomInfoUrl() {
        return builder.bottomInfoUrl;
    }

    /**
     * Returns the int stored by setFloatingTopPrecent unchanged; zero by default, with no
     * percentage range enforced.
     */
    public int getFloatingTopPrecent() {
        return builder.floatingTopPrecent;
    }

    public int getBottomInfoState() {
        return builder.bottomInfoState;
    }

    public int getTipsAlignmentType() {
        return builder.tipsAlignmentType;
    }

    public String getFooterTips() {
        return builder.footerTips;
    }

    public ConfirmTopInfoModel getConfirmTopInfo() {
        return builder.confirmTopInfo;
    }

    public boolean isSlidingSelection() {
        return builder.isSlidingSelection;
    }

    /**
     * Zero unless setSelectedCountMax ran; the builder stores the count without validating it
     * against anything.
     */
    public int getSelectedCountMax() {
        return builder.selectedCountMax;
    }

    public String getSelectedCountMaxToast() {
        return builder.selectedCountMaxToast;
    }

    public boolean isConfirmButtonKeepEnabled() {
        return builder.isConfirmButtonKeepEnabled;
    }

    public boolean isSecondCanReselect() {
        return builder.isSecondCanReselect;
    }

    public Map<String, MonthConfigModel> getMonthConfig() {
        return builder.monthConfig;
    }

    public String getLeftSelectedLabel() {
        return builder.leftSelectedLabel;
    }

    public String getRightSelectedLabel() {
        return builder.rightSelectedLabel;
    }

    public String getSomeSelectedLabel() {
        return builder.someSelectedLabel;
    }

    /**
     * The same ArrayList the caller handed to setSelectedDates, not a copy, so adding or removing
     * dates through either reference changes what both see.
     */
    public ArrayList<Calendar> getSelectedDates() {
        return builder.selectedDates;
    }

    public CalendarTimeSelectConfig getTimeSelectConfig() {
        return builder.timeSelectConfig;
    }

    public Calendar getAnchorDate() {
        return builder.anchorDate;
    }

    public String getSelectedStyleTypeTips() {
        return builder.selectedStyleTypeTips;
    }

    public boolean isShowTomorrow() {
        return builder.showTomorrow;
    }

    public boolean isShowAfterTomorrow() {
        return builder.showAfterTomorrow;
    }

    public boolean isLocalFestival() {
        return builder.isLocalFestival;
    }

    public CalendarLocateInfo getLocateInfo() {
        return builder.locateInfo;
    }

    public String getSelectDisableDayTips() {
        return builder.selectDisableDayTips;
    }

    public boolean getShowWithoutAnimation() {
        return builder.showWithoutAnimation;
    }

    public boolean isBackIconArrow() {
        return builder.isBackIconArrow;
    }

    public String getCalendarContainerId() {
        return builder.calendarContainerId;
    }

    public CalendarConfirmDescribeConfig getConfirmDescribeConfig() {
        return builder.confirmDescribeConfig;
    }

    public CalendarDateSelectionConfig getDateSelectionConfig() {
        return builder.dateSelectionConfig;
    }

    /**
     * The listener object lives inside the builder, so it is part of what gets written when this
     * model is serialized.
     */
    public CalendarTopTabLayout.OnTabSelectedListener getOnTabSelectedListener() {
        return builder.onTabSelectedListener;
    }

    /**
     * Clamps the stored delay into the range 0 to 1000 on every read, while the builder keeps the
     * raw value. For example, -50 gives 0, 1500 gives 1000 and 300 passes through as 300. The
     * default of 1000 is returned as is.
     */
    public int getDismissDelayTime() {
        int dismissDelayTime = builder.dismissDelayTime;
        dismissDelayTime = dismissDelayTime < 0 ? 0 : dismissDelayTime;
        dismissDelayTime = dismissDelayTime > 1000 ? 1000 : dismissDelayTime;
        return dismissDelayTime;
    }

    public boolean isFromH5View() {
        return builder.isFromH5View;
    }

    /**
     * Hands out the live builder, so setters called on it after creation change what this model
     * reports.
     */
    public CalendarSelectExchangeModelBuilder getBuilder() {
        return builder;
    }

    /**
     * Replaces the backing configuration wholesale; no defaults are filled in here the way creat()
     * does.
     */
    public void setBuilder(CalendarSelectExchangeModelBuilder builder) {
        this.builder = builder;
    }

    /**
     * Mutable, serializable option holder. Public fields and fluent setters write the same state,
     * and the outer model reads it, including the private fields, because a nested class shares
     * private access with its enclosing class.
     */
    public static class CalendarSelectExchangeModelBuilder implements Serializable {
        private static final long serialVersionUID = 8590347222786379688L;
        /**
         * Defaults below are what the model reports when nothing is set: 12 months, a left-side
         * flag of true, empty strings for texts and tag, null dates, 0 for city id, and -1 for
         * view width, delay offset and both title ids.
         */
        public int calendarType = 0;
        public boolean bIsLeft = true;
        public int viewWidth = -1;
        public int nTotalMonth = 12;
        public String tag = "";
        public Calendar mSelectedDate = null;
        public Calendar mReturnSelectedDate = null;
        public Calendar mMinDate = null;
        public Calendar mCurrentDate = null;
        public Calendar mMaxDate = null;
        public String mDepartText = "";
        public String mArriveText = "";
        public int nDelayOffset = -1;
        public int nCityID = 0;
        public boolean bCanChooseSameDay = false;
        public int mDepartTitle = -1;
        public int mArriveTitle = -1;
        public boolean mHasBeforedawnBusiness = false;
        //出发城市code
        public String mDepartCityCode = "";
        /**
         * 是否只提前出发城市时区
         */
        public boolean isOnlyUpToDepartCityTimezone = false;
        /**
         * 机票专属城市(三字码) 标题
         */
        public String mCodeTitle = "";
        /**
         * 标题栏颜色
         */
        private int mTitleBarColor = WHITE_TITLE_BAR;

        /**
         * Leaves calendarType at 0; the int overload below has the same effect as calling
         * setCalendarType afterwards.
         */
        public CalendarSelectExchangeModelBuilder() {
        }

        public CalendarSelectExchangeModelBuilder(final int calendarType) {
            this.calendarType = calendarType;
        }

        /**
         * 日历主题
         */
        public CtripCalendarTheme mCalendarTheme;

        /**
         * One of several setters that return void and so cannot be chained. The value lands in a
         * private field that only the model's getInvokFromPlatform reads.
         */
        public void setInvokFromPlatform(CalendarInvokFromPlatform platform) {
            this.platform = platform;
        }

        /**
         * Defaults to true, so a calendar counts as inland unless setIsInland(false) is called.
         */
        public boolean mIsInland = true;
        /**
         * title右侧度假打折图标是否需要在日历上显示
         */
        public boolean mShowVacationIcon = true;
        /**
         * 控制是否显示节假日提示条(默认不显示)
         */
        public boolean mShowHolidayBar = false;
        /**
         * 是否显示今天(默认显示)
         */
        public boolean mIsShowToday = true;
        /**
         * No initializer, so Java gives it false until setIsFourLines changes it.
         */
        public boolean mIsFourLines;

        /**
         * 是否需要设置日期禁用
         */
        public boolean mIsDefaultDisable;

        /**
         * Both default to 0; the builder keeps them independently and does not require number to
         * stay at or below maxNumber.
         */
        public int maxNumber = 0;
        public int number = 0;

        /**
         * 日历使用的Fragment类
         */
        public Class<?> mCalendarFragment;
        public boolean todayMidnight = false;
        //出发日期
        public Calendar mDepartSelectedDate = null;
        public String mTitleText = "";
        public String mSubTitleText = "";
        /**
         * Written only by setIsOpenViewCalendar and read by getIsOpenViewCalendar; the field name
         * uses a different spelling from those methods.
         */
        public boolean mIsOpenCalenderView = false;
        public boolean mIsOpenViewDialog = false;
        /**
         * Defaults to true, the opposite default of bCanChooseSameDay above, which is a separate
         * flag with its own setter.
         */
        public boolean mCanChooseSameDay = true;
        public String customizeTipsImgUrl = "";
        /**
         * Parsed from a hex literal each time a builder is constructed; highLightTipsMessage
         * overwrites it with the theme's primary tips color.
         */
        public int tipsMessageColor = Color.parseColor("#555555");
        /**
         * Public with no default, so getId returns null until setId runs or the field is assigned.
         */
        public String id;
        /**
         * 调用日历的平台
         */
        private CalendarInvokFromPlatform platform;
        /**
         * Boxed so that it can also mean never set (null), rather than forcing a false default.
         */
        private Boolean isGMT08 = null;
        /**
         * Stored raw, so negative or very large values are kept here; the model clamps them to the
         * range 0 to 1000 when it reads them.
         */
        private int dismissDelayTime = 1000;

        /**
         * 使用主题色高亮贴士信息
         */
        public void highLightTipsMessage() {
            // Requires mCalendarTheme to be non-null first, so call it after setCalendarTheme or
            // after creat(); before either, the field is null and this line throws a
            // NullPointerException. It copies the color once, so a later theme change does not
            // update it.
            tipsMessageColor = mCalendarTheme.getTipsPrimaryColor();
        }

        /**
         * Null until setBizType runs; creat() replaces a null with "unknown", so a model built by
         * creat() always reports a business type.
         */
        private String mBizType;
        public String tipsMessage;
        public String tipsLinkUrl;
        /**
         * Both default to 0, and their setters accept any int.
         */
        private int themeColorType;
        private int tipsIconType;
        public CalendarSelectExchangeModelBuilder setTitleBarColor(int color) {
            // For example, setTitleBarColor(2) throws an IllegalStateException before the
            // assignment, so the previous color, WHITE_TITLE_BAR by default, stays in place.
            if (color != BLUE_TITLE_BAR && color != WHITE_TITLE_BAR) {
                throw new IllegalStateException("not support title bar color: " + color);
            }
            this.mTitleBarColor = color;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarTheme(int type) {
            // The type argument is not read: every call installs a new CtripCalendarPriceTheme and
            // discards any theme set before.
            mCalendarTheme = new CtripCalendarPriceTheme();
            return this;
        }


        /**
         * 末次出发左侧文案
         */
        public String mLeftTips;
        /**
         * 末次出发右侧文案
         */
        public String mRightTips;
        /**
         * 末次出发左侧label
         */
        public String mLeftLabel;
        /**
         * 末次出发右侧label
         */
        public String mRightLabel;

        /**
         * 副标题颜色类型
         */
        public String mSubTitleColorType;
        /**
         * The private fields from here on have no initializers, so they start as null, 0 or false,
         * and the model reads them directly rather than through builder getters.
         */
        private CalendarTopTabConfig topTabConfig;

        private int floatingTopPrecent;
        private int bottomInfoState;
        private String bottomInfo;
        private String bottomInfoUrl;
        private String bottomConfirmText;
        /**
         * 刷新后是否不滚动到对应日期
         */
        private boolean isUnScrollToDayAfterReload;
        /**
         * 刷新更换闭区间后是否需要保留已选状态
         */
        private boolean isUnChangeSelectedState;
        private boolean isUnSelectedClose;
        private String selectDisableDayTips;
        private boolean showWithoutAnimation;
        private boolean isBackIconArrow;
        private String calendarContainerId;

        /**
         * 确认区描述配置
         */
        private CalendarConfirmDescribeConfig confirmDescribeConfig;
        /**
         * 日期选择配置
         */
        private CalendarDateSelectionConfig dateSelectionConfig;

        /**
         * 顶部tab切换回调
         */
        private CalendarTopTabLayout.OnTabSelectedListener onTabSelectedListener;

        /**
         * 是否是H5调用的CalendarView
         */
        private boolean isFromH5View;

        /**
         * Stored by reference. Serializing the builder also writes this field, so a non-null
         * listener must be serializable at that moment or Java serialization throws a
         * NotSerializableException; the same applies to every other object the builder references.
         */
        public CalendarSelectExchangeModelBuilder setOnTabSelectedListener(CalendarTopTabLayout.OnTabSelectedListener onTabSelectedListener) {
            this.onTabSelectedListener = onTabSelectedListener;
            return this;
        }

        public CalendarTopTabLayout.OnTabSelectedListener getOnTabSelectedListener() {
            return onTabSelectedListener;
        }

        public CalendarSelectExchangeModelBuilder setFromH5View(boolean fromH5View) {
            isFromH5View = fromH5View;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setDateSelectionConfig(CalendarDateSelectionConfig dateSelectionConfig) {
            this.dateSelectionConfig = dateSelectionConfig;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setConfirmDescribeConfig(CalendarConfirmDescribeConfig confirmDescribeConfig) {
            this.confirmDescribeConfig = confirmDescribeConfig;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarContainerId(String calendarContainerId) {
            this.calendarContainerId = calendarContainerId;
            return this;
        }


        /**
         * mIsFourLines is public, so this setter and a direct field write are equivalent.
         */
        public CalendarSelectExchangeModelBuilder setIsFourLines(boolean isFourLines) {
            this.mIsFourLines = isFourLines;
            return this;
        }

        public boolean isFourLines() {
            return mIsFourLines;
        }

        public CalendarSelectExchangeModelBuilder setLeftTips(String leftTips) {
            this.mLeftTips = leftTips;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setRightTips(String rightTips) {
            this.mRightTips = rightTips;
            return this;
        }


        public CalendarSelectExchangeModelBuilder setLeftLabel(String leftLabel) {
            this.mLeftLabel = leftLabel;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setRightLabel(String rightLabel) {
            this.mRightLabel = rightLabel;
            return this;
        }

        /**
         * Each Calendar setter stores the caller's object itself. Mutating that Calendar
         * afterwards, for example adding a day, changes what the model returns without another
         * setter call.
         */
        public CalendarSelectExchangeModelBuilder setmSelectedDate(Calendar mSelectedDate) {
            this.mSelectedDate = mSelectedDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmReturnSelectedDate(Calendar mReturnSelectedDate) {
            this.mReturnSelectedDate = mReturnSelectedDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMinDate(Calendar mMinDate) {
            this.mMinDate = mMinDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMaxDate(Calendar mMaxDate) {
            this.mMaxDate = mMaxDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setDepartText(String mDepartText) {
            this.mDepartText = mDepartText;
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

        public CalendarSelectExchangeModelBuilder setmDepartTitle(int mDepartTitle) {
            this.mDepartTitle = mDepartTitle;
            return this;
        }

        /**
         * Writes bCanChooseSameDay only; interval selection uses setCanChooseSameDayForInterval,
         * which controls a different flag.
         */
        public CalendarSelectExchangeModelBuilder setbCanChooseSameDay(boolean bCanChooseSameDay) {
            this.bCanChooseSameDay = bCanChooseSameDay;
            return this;
        }

        /**
         * Stored without checks, so the default of -1 survives unless a caller supplies another
         * value.
         */
        public CalendarSelectExchangeModelBuilder setnDelayOffset(int nDelayOffset) {
            this.nDelayOffset = nDelayOffset;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmHasBeforedawnBusiness(boolean mHasBeforedawnBusiness) {
            this.mHasBeforedawnBusiness = mHasBeforedawnBusiness;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarFragment(Class<?> calendarFragment) {
            this.mCalendarFragment = calendarFragment;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarType(int calendarType) {
            this.calendarType = calendarType;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setbIsLeft(boolean bIsLeft) {
            this.bIsLeft = bIsLeft;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCurrentDate(Calendar currentDate) {
            this.mCurrentDate = currentDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsInland(boolean isInland) {
            this.mIsInland = isInland;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowVacationIcon(boolean showVacationIcon) {
            this.mShowVacationIcon = showVacationIcon;
            return this;
        }

        /**
         * 已废弃，设置不再生效
         */
        @Deprecated
        public CalendarSelectExchangeModelBuilder setShowHolidayBar(boolean showHolidayBar) {
            // Returns without touching mShowHolidayBar, so the flag keeps its default of false
            // unless the public field is assigned directly; getShowHolidayBar then reports that
            // value.
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowToday(boolean isShowToday) {
            this.mIsShowToday = isShowToday;
            return this;
        }

        /**
         * One-way: it can only set the flag to true, and undoing it means writing the public
         * mIsDefaultDisable field.
         */
        public CalendarSelectExchangeModelBuilder setIsDefaultDisable() {
            this.mIsDefaultDisable = true;
            return this;
        }

        public boolean isDefaultDisable() {
            return mIsDefaultDisable;
        }

        public CalendarSelectExchangeModelBuilder setDepartCityCode(String departCityCode) {
            this.mDepartCityCode = departCityCode;
            return this;
        }

        /**
         * Plain flag copy; the model exposes it through getIsOnlyUpToDepartCityTimeZone, which
         * uses a different capitalization of the same idea.
         */
        public CalendarSelectExchangeModelBuilder setIsOnlyUpToDepartCityTimezone(boolean onlyUpToDepartCityTimezone) {
            this.isOnlyUpToDepartCityTimezone = onlyUpToDepartCityTimezone;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setTodayMidnight(boolean todayMidnight) {
            this.todayMidnight = todayMidnight;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmDepartSelectedDate(Calendar mDepartSelectedDate) {
            this.mDepartSelectedDate = mDepartSelectedDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmTitleText(String titleText) {
            this.mTitleText = titleText;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setSubTitleText(String subTitleText) {
            this.mSubTitleText = subTitleText;
            return this;
        }

        /**
         * No lower or upper bound is applied, so zero or negative month counts are stored as
         * given.
         */
        public CalendarSelectExchangeModelBuilder setnTotalMonth(int nTotalMonth) {
            this.nTotalMonth = nTotalMonth;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setNumber(int number) {
            this.number = number;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setMaxNumber(int maxNumber) {
            this.maxNumber = maxNumber;
            return this;
        }

        public int getMaxNumber() {
            return maxNumber;
        }

        public CalendarSelectExchangeModelBuilder setmCodeTitle(String codeTitle) {
            this.mCodeTitle = codeTitle;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsOpenViewDialog(boolean isOpenViewDialog) {
            this.mIsOpenViewDialog = isOpenViewDialog;
            return this;
        }

        /**
         * 是否可以选择同一天
         */
        public CalendarSelectExchangeModelBuilder setCanChooseSameDayForInterval(boolean canChooseSameDay) {
            this.mCanChooseSameDay = canChooseSameDay;
            return this;
        }

        private Map<String, MonthConfigModel> monthConfig;

        public CalendarSelectExchangeModelBuilder setMonthConfig(Map<String, MonthConfigModel> monthConfig) {
            this.monthConfig = monthConfig;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsOpenViewCalendar(boolean isOpenViewCalendar) {
            this.mIsOpenCalenderView = isOpenViewCalendar;
            return this;
        }

        /**
         * Returns void, unlike most setters here, so it has to be a separate statement rather than
         * part of a chain.
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * 是否可以选择同一天
         */
        public boolean getCanChooseSameDay() {
            return mCanChooseSameDay;
        }

        /**
         * Keeps the caller's map object; this setter and the other map setters below neither copy
         * the map nor replace null with an empty map.
         */
        public void setDateColors(Map<String, String> dateColor) {
            this.dateColors = dateColor;
        }

        /**
         * 设置特殊日期的第二行标注信息的背景颜色
         */
        public void setFirstSubTitlesColorForDates(Map<String, String> firstSubTitlesColorForDates) {
            this.firstSubTitlesColorForDates = firstSubTitlesColorForDates;
        }

        /**
         * Public as well as settable, so callers may fill these maps either through the setters or
         * by direct assignment.
         */
        public Map<String, Object> dayConfig;
        public Map<String, String> dateColors;
        public Map<String, String> firstSubTitlesColorForDates;
        public Map<String, String> firstSubTitlesForDates;

        /**
         * 设置日期的配置信息
         */
        @SuppressWarnings("unchecked")
        public void setDayConfig(Map<String, ?> dayConfig) {
            // The cast is unchecked and erased at runtime, so nothing is verified here; whatever
            // value types the caller used simply reach getDayConfig typed as Object.
            this.dayConfig = (Map<String, Object>) dayConfig;
        }

        /**
         * 设置特殊日期的第二行标注信息
         */
        public void setFirstSubTitlesForDates(Map<String, String> firstSubTitlesForDates) {
            this.firstSubTitlesForDates = firstSubTitlesForDates;
        }

        /**
         * 设置贴士信息
         *
         * @param message 需要展示的贴士信息
         */
        public void setTipsMessage(String message) {
            this.tipsMessage = message;
        }

        /**
         * 设置贴士信息的跳转URL链接
         *
         * @param linkUrl 跳转链接
         */
        public void setTipsLinkUrl(String linkUrl) {
            this.tipsLinkUrl = linkUrl;
        }

        /**
         * Starts as an empty string rather than null, unlike tipsMessage and tipsLinkUrl above,
         * which start as null.
         */
        private String customizeTipsIcon = "";

        /**
         * 设置顶部提示栏自定义ICON链接
         *
         * @param iconUrl 图片链接
         */
        public void setCustomizeTipsIcon(String iconUrl) {
            this.customizeTipsIcon = iconUrl;
        }

        /**
         * 设置顶部提示栏自定义图片链接
         *
         * @param imgUrl 图片链接
         */
        public void setCustomizeTipsImgUrl(String imgUrl) {
            this.customizeTipsImgUrl = imgUrl;
        }

        /**
         * 获取贴士信息
         *
         * @return 展示信息
         */
        public String getTipsMessage() {
            return tipsMessage;
        }

        /**
         * 获取贴士信息的跳转URL链接
         *
         * @return 跳转链接
         */
        public String getTipsLinkUrl() {
            return tipsLinkUrl;
        }

        /**
         * 获取贴士栏自定义图片链接
         *
         * @return 图标链接
         */
        public String getCustomizeTipsImgUrl() {
            return customizeTipsImgUrl;
        }

        /**
         * 获取贴士文案的字体颜色
         *
         * @return 颜色
         */
        public int getTipsMessageColor() {
            return tipsMessageColor;
        }

        /**
         * 获取贴士栏自定义ICON链接
         *
         * @return 图标链接
         */
        public String getCustomizeTipsIcon() {
            return customizeTipsIcon;
        }

        /**
         * 获取贴士栏icon类型
         *
         * @return 类型
         */
        public int getTipsIconType() {
            return tipsIconType;
        }

        /**
         * 获取日期自带标注信息的背景颜色
         */
        public Map<String, String> getDateColors() {
            return dateColors;
        }

        /**
         * 获取第二行标注信息背景颜色
         */
        public Map<String, String> getFirstSubTitlesColorForDates() {
            return firstSubTitlesColorForDates;
        }

        /**
         * 获取第二行标注信息
         */
        public Map<String, String> getFirstSubTitlesForDates() {
            return firstSubTitlesForDates;
        }

        /**
         * 获取是否打开日历视图
         */
        public boolean getIsOpenViewCalendar() {
            return mIsOpenCalenderView;
        }

        /**
         * 获取是否展示对话框
         */
        public boolean getIsOpenViewDialog() {
            return mIsOpenViewDialog;
        }

        /**
         * 获取日历的id
         */
        public String getId() {
            return id;
        }

        /**
         * 获取主题色类型
         */
        public int getThemeColorType() {
            return themeColorType;
        }

        /**
         * 获取末次出发左侧文案
         */
        public String getLeftTips() {
            return mLeftTips;
        }

        /**
         * 获取末次出发右侧文案
         */
        public String getRightTips() {
            return mRightTips;
        }

        /**
         * 获取末次出发左侧label
         */
        public String getLeftLabel() {
            return mLeftLabel;
        }

        /**
         * 获取末次出发右侧label
         */
        public String getRightLabel() {
            return mRightLabel;
        }

        /**
         * Returns the boxed value as stored, including null when never set.
         */
        public Boolean isGMT08() {
            return this.isGMT08;
        }

        public void setGMT08(Boolean gmt08) {
            this.isGMT08 = gmt08;
        }

        /**
         * Setting null here has the same effect as never calling it, because creat() then
         * substitutes "unknown".
         */
        public CalendarSelectExchangeModelBuilder setBizType(String mBizType) {
            this.mBizType = mBizType;
            return this;
        }

        /**
         * 取顶部TabView的名称
         */
        public List<Object> getTopTabNames() {
            return topTabNames;
        }

        /**
         * 设置顶部tab的名称
         *
         * @param topTabNames 顶部tab的名称集合
         */
        public CalendarSelectExchangeModelBuilder setTopTabNames(List<Object> topTabNames) {
            // Keeps the caller's list, whose elements are untyped Objects; getTopTabNames returns
            // this same list.
            this.topTabNames = topTabNames;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setTopTabConfig(CalendarTopTabConfig topTabConfig) {
            this.topTabConfig = topTabConfig;
            return this;
        }

        /**
         * The value is kept as given, including values outside 0 to 100.
         */
        public CalendarSelectExchangeModelBuilder setFloatingTopPrecent(int floatingTopPrecent) {
            this.floatingTopPrecent = floatingTopPrecent;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setBottomInfoState(int state) {
            this.bottomInfoState = state;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setBottomInfo(String bottomInfo) {
            this.bottomInfo = bottomInfo;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setBottomInfoUrl(String bottomInfoUrl) {
            this.bottomInfoUrl = bottomInfoUrl;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setBottomConfirmText(String bottomConfirmText) {
            this.bottomConfirmText = bottomConfirmText;
            return this;
        }

        /**
         * Declared after the methods that use it, which Java allows for fields; it starts null.
         */
        private List<Object> topTabNames;


        public CalendarSelectExchangeModelBuilder setIsUnScrollToDayAfterReload(boolean isUnScrollToDayAfterReload) {
            this.isUnScrollToDayAfterReload = isUnScrollToDayAfterReload;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsUnChangeSelectedState(boolean isUnChangeSelectedState) {
            this.isUnChangeSelectedState = isUnChangeSelectedState;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsUnSelectedClose(boolean isUnSelectedClose) {
            this.isUnSelectedClose = isUnSelectedClose;
            return this;
        }

        private String toastMessage;

        /**
         * Each of the following private fields sits next to its only setter and is read by the
         * model through a same-named getter.
         */
        public CalendarSelectExchangeModelBuilder setToastMessage(String toastMessage) {
            this.toastMessage = toastMessage;
            return this;
        }

        private ConfirmSelectedTypeEnum confirmSelectedTypeEnum;

        public CalendarSelectExchangeModelBuilder setConfirmSelectedTypeEnum(ConfirmSelectedTypeEnum confirmSelectedTypeEnum) {
            this.confirmSelectedTypeEnum = confirmSelectedTypeEnum;
            return this;
        }

        private String footerTips;

        public CalendarSelectExchangeModelBuilder setFooterTips(String tips) {
            this.footerTips = tips;
            return this;
        }

        private ConfirmTopInfoModel confirmTopInfo;

        public CalendarSelectExchangeModelBuilder setConfirmTopInfo(ConfirmTopInfoModel confirmTopInfo) {
            this.confirmTopInfo = confirmTopInfo;
            return this;
        }

        private boolean isSlidingSelection;

        public CalendarSelectExchangeModelBuilder setIsSlidingSelection(boolean isSlidingSelection) {
            this.isSlidingSelection = isSlidingSelection;
            return this;
        }

        private int selectedCountMax;

        /**
         * Zero by default; any limit logic built on it must treat 0 as the unset value.
         */
        public CalendarSelectExchangeModelBuilder setSelectedCountMax(int max) {
            this.selectedCountMax = max;
            return this;
        }

        private String selectedCountMaxToast;

        public CalendarSelectExchangeModelBuilder setSelectedCountMaxToast(String toast) {
            this.selectedCountMaxToast = toast;
            return this;
        }

        private int tipsAlignmentType;

        public CalendarSelectExchangeModelBuilder setTipsAlignmentType(int tipsAlignmentType) {
            this.tipsAlignmentType = tipsAlignmentType;
            return this;
        }

        private boolean isConfirmButtonKeepEnabled;

        public CalendarSelectExchangeModelBuilder setConfirmButtonKeepEnabled(boolean isConfirmButtonKeepEnabled) {
            this.isConfirmButtonKeepEnabled = isConfirmButtonKeepEnabled;
            return this;
        }

        private String leftSelectedLabel;

        public CalendarSelectExchangeModelBuilder setLeftSelectedLabel(String leftSelectedLabel) {
            this.leftSelectedLabel = leftSelectedLabel;
            return this;
        }

        private String rightSelectedLabel;

        public CalendarSelectExchangeModelBuilder setRightSelectedLabel(String rightSelectedLabel) {
            this.rightSelectedLabel = rightSelectedLabel;
            return this;
        }

        private String someSelectedLabel;

        public CalendarSelectExchangeModelBuilder setSomeSelectedLabel(String someSelectedLabel) {
            this.someSelectedLabel = someSelectedLabel;
            return this;
        }

        private ArrayList<Calendar> selectedDates;

        public CalendarSelectExchangeModelBuilder setSelectedDates(ArrayList<Calendar> selectedDates) {
            this.selectedDates = selectedDates;
            return this;
        }

        /**
         * Null unless setCalendarTimeSelectConfig ran; the model's getTimeSelectConfig passes it
         * along unchanged.
         */
        private CalendarTimeSelectConfig timeSelectConfig;//时间选择配置

        /**
         * 设置时间选择配置
         */
        public CalendarSelectExchangeModelBuilder setCalendarTimeSelectConfig(CalendarTimeSelectConfig calendarTimeSelectConfig) {
            this.timeSelectConfig = calendarTimeSelectConfig;
            return this;
        }

        /**
         * Accepts any int; THEME_COLOR_ORANGE_TYPE and THEME_COLOR_ALIZARINRED_TYPE are typical
         * inputs, but nothing limits the value to them.
         */
        public CalendarSelectExchangeModelBuilder setThemeColorType(int type) {
            this.themeColorType = type;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setTipsIconType(int tipsIconType) {
            this.tipsIconType = tipsIconType;
            return this;
        }

        /**
         * 锚定日期
         */
        private Calendar anchorDate;

        /**
         * Stored by reference like the other Calendar options, and reported unchanged by
         * getAnchorDate.
         */
        public CalendarSelectExchangeModelBuilder setAnchorDate(Calendar anchorDate) {
            this.anchorDate = anchorDate;
            return this;
        }

        private String selectedStyleTypeTips;

        public CalendarSelectExchangeModelBuilder setSelectedStyleTypeTips(String selectedStyleTypeTips) {
            this.selectedStyleTypeTips = selectedStyleTypeTips;
            return this;
        }

        /**
         * Both default to false; each is set independently by its own setter below.
         */
        private boolean showTomorrow;
        private boolean showAfterTomorrow;

        public CalendarSelectExchangeModelBuilder setShowTomorrow(boolean showTomorrow) {
            this.showTomorrow = showTomorrow;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowAfterTomorrow(boolean showAfterTomorrow) {
            this.showAfterTomorrow = showAfterTomorrow;
            return this;
        }

        private boolean isLocalFestival;

        public CalendarSelectExchangeModelBuilder setIsLocalFestival(boolean isLocalFestival) {
            this.isLocalFestival = isLocalFestival;
            return this;
        }

        private CalendarLocateInfo locateInfo;

        public CalendarSelectExchangeModelBuilder setLocateInfo(CalendarLocateInfo locateInfo) {
            this.locateInfo = locateInfo;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setSelectDisableDayTips(String selectDisableDayTips) {
            this.selectDisableDayTips = selectDisableDayTips;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowWithoutAnimation(boolean showWithoutAnimation) {
            this.showWithoutAnimation = showWithoutAnimation;
            return this;
        }

        private boolean isSecondCanReselect;

        /**
         * Defaults to false; the model reads it through isSecondCanReselect.
         */
        public CalendarSelectExchangeModelBuilder setSecondCanReselect(boolean isSecondCanReselect) {
            this.isSecondCanReselect = isSecondCanReselect;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setBackIconArrow(boolean backIconArrow) {
            this.isBackIconArrow = backIconArrow;
            return this;
        }

        /**
         * No clamping on write; the model's getDismissDelayTime bounds the value when read, so
         * storing 5000 later reads as 1000.
         */
        public CalendarSelectExchangeModelBuilder setDismissDelayTime(int dismissDelayTime) {
            this.dismissDelayTime = dismissDelayTime;
            return this;
        }

        /**
         * 创建CtripCalendarModel，未设置的主题与业务类型使用默认值
         */
        public CtripCalendarModel creat() {
            // Fills the defaults on this builder itself, not on a copy. Calling creat() twice
            // yields two models that share one builder, and the theme stays set for later
            // highLightTipsMessage calls.
            if (this.mCalendarTheme == null) {
                this.mCalendarTheme = new CtripCalendarPriceTheme();
            }
            if (this.mBizType == null) {
                this.mBizType = "unknown";
            }
            return new CtripCalendarModel(this);
        }
    }

    /**
     * Three confirm modes. The builder has no default for this field, so callers must handle null
     * when the mode was never set.
     */
    public enum ConfirmSelectedTypeEnum {
        SINGLE,
        DOUBLE,
        BOTH
    }
}
