/*
 * Shows a vertically scrolling, month-by-month calendar as a ListView whose rows are month titles,
 * week rows, festival notes and collapsed-month placeholders, and builds the title bar, top tabs,
 * tip bar, bottom confirm area and optional time picker around it. onCreateView copies the
 * CtripCalendarModel (passed in or read from the extras bundle) into fields through prepareData,
 * finds the layout's views, then calls refreshCalendarData, which wires the WeeksAdapter, the
 * floating month header and the scroll listener; a later refreshCalendarData call reloads the same
 * views from a new model. WeeksAdapter maps each list position to a month through an index array
 * holding every month's first row, and the header, the scroll helpers and the visible-range
 * queries all rely on that mapping. Subclasses plug in through the empty protected hooks for
 * selection, tabs, scrolling and confirmation, and every close path ends in dismissCalendar.
 */
package ctrip.base.ui.ctcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.MonthDisplayHelper;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.bus.Bus;
import ctrip.android.calendar.R;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.loading.CtripLoadingLayout;
import ctrip.common.view.CtripServiceFragment;
import ctrip.common.view.dialog.CtripHandleDialogFragmentEvent;
import ctrip.common.view.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.ui.ctcalendar.CalendarSelectViewHelper.CalendarModel;
import ctrip.base.ui.ctcalendar.confirmdescribe.CalendarConfirmDescribeEventListener;
import ctrip.base.ui.ctcalendar.confirmdescribe.CalendarConfirmDescribeWidget;
import ctrip.base.ui.ctcalendar.dateselection.CalendarDateSelectionHelper;
import ctrip.base.ui.ctcalendar.dateselection.OnDateSelectionSelectedListener;
import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeConfig;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeResult;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmUpdateInfo;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionConfig;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionDisplayModel;
import ctrip.base.ui.ctcalendar.model.CalendarLocalFestival;
import ctrip.base.ui.ctcalendar.model.CalendarLocateInfo;
import ctrip.base.ui.ctcalendar.model.CalendarSelectFlexInfo;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabConfig;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabModel;
import ctrip.base.ui.ctcalendar.model.ConfirmTopInfoModel;
import ctrip.base.ui.ctcalendar.model.FestivalInfo;
import ctrip.base.ui.ctcalendar.model.WorkDayConfigModel;
import ctrip.base.ui.ctcalendar.tabview.CalendarTopTabItem;
import ctrip.base.ui.ctcalendar.tabview.CalendarTopTabLayout;
import ctrip.base.ui.ctcalendar.timepicker.CalendarTimeSelectHolderBaseView;
import ctrip.base.ui.ctcalendar.timepicker.CalendarTimeSelectHolderView;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectCallbackData;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.timepicker.v2.CalendarTimeSelectHolderViewV2;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.view.CalendarCustomListView;
import ctrip.base.ui.ctcalendar.view.CalendarTopFestivalView;
import ctrip.base.ui.ctcalendar.view.ConfirmBtnTopView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.business.plugin.CalendarInvokFromPlatform;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RomUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

public class CtripCalendarViewBase extends CtripServiceFragment implements CtripSingleDialogFragmentCallBack, CtripHandleDialogFragmentEvent {
    /**
     * Row view types returned by WeeksAdapter, together with MONTHTITLE (0); getViewTypeCount
     * reports 4, so these values must stay within 0..3 for ListView's recycling to work.
     */
    public static final int MONTHFESTIVAL = 2;
    public static final int MONTHEMPTY = 3;
    public static final int DAYSNUMBER = 1;
    /**
     * Close reasons written through setDismissType and reported by onClosePagerLog when the view
     * is destroyed.
     */
    public static String DISMISSTYPE_CLOSEBTN = "closebtn";
    public static String DISMISSTYPE_LAYER = "layer";
    public static String DISMISSTYPE_CONFIRMBTN = "confirmbtn";
    public static String DISMISSTYPE_PHYSICS = "physics";
    protected static final int MONTHTITLE = 0;
    protected static final int DAYS_PER_WEEK = 7;
    protected CtripCalendarTheme mCalendarTheme;
    protected Calendar mMinDate = null;
    protected Calendar mMaxDate = null;
    protected OnCalendarSingleSelectListener calendarSingleSelectListener = null;
    protected OnCalendarSingleSelectDateModelListener calendarSingleSelectDateModelListener = null;
    @Deprecated
    protected OnCalendarDoubleSelectListener calendarDoubleSelectListener = null;
    protected OnCalendarIntervalSelectListener calendarIntervalSelectListener = null;
    /**
     * Passed to every week view and to CalendarUtils.getCurrLineHeight, so it also changes the row
     * height used in scroll offsets.
     */
    protected boolean mIsShowFourLines = false;
    protected boolean mIsDefaultDisable;

    protected boolean bIsLeft = true;

    /**
     * Upper bound on how many months the adapter shows; setContentData cuts allDates down to this
     * many only when allDates holds at least that many months.
     */
    protected int nTotalMonth = 12;

    /**
     * Read from the extras in prepareData; when true, onCreateView neither hides the loading
     * layout nor calls loadData.
     */
    protected boolean bIsJumpFirst = false;
    public boolean mShowVacationIcon = true;

    public boolean mShowHolidayBar = false;
    public boolean mIsShowToday = true;
    protected LinearLayout mTopContainer;
    protected LinearLayout mContent;
    protected CtripTitleView mTitleView;
    private FrameLayout mTitleViewHolder;
    protected CtripLoadingLayout mPartProcessLayout;
    protected TextView mTipTextView;
    private ImageView mTipsIconIv;
    private View mTipsIconLayout;
    private ImageView mTipsLinkUrlIv;
    CalendarCustomListView mListView;
    /**
     * One inner list per month holding its grid cells in week-row order; the code reads the cell
     * at index 7 (first cell of the second row) as a day of that month to learn the month's year
     * and month.
     */
    protected ArrayList<ArrayList<CalendarModel>> allDates = new ArrayList<>();
    private FrameLayout mMonthTitleLayout;
    /**
     * A value of -1 (or any value not above 0) makes scrollToDay use ListView's default
     * smooth-scroll duration.
     */
    private int scrollDuration = -1;
    protected String mSelectDisableDayTips;
    protected FrameLayout mCustomCoverContainer;
    protected FrameLayout mTopCustomView;  // calendar custom top container in layout.
    protected FrameLayout mBottomViewContainer;  // bottom view in layout.
    FrameLayout mFloatViewContainer;
    String bizType;
    /**
     * Starts at 34dp but is replaced from a dimension resource in onCreateView; used both to push
     * the floating header up and to offset scroll targets below it.
     */
    private int monthTitleHeight = DeviceUtil.getPixelFromDip(34);
    String mSelectedStyleTypeTips;
    protected boolean isUnChangeSelectedState;
    protected boolean isUnSelectedClose;
    protected WeeksAdapter weeksAdapter;
    boolean isConfirmButtonKeepEnabled;
    boolean isSupportSlidingSelection;
    /**
     * True for the floating layer mode, false for the full-page mode; onCreateView takes it from
     * the model and defaults to true when there is no model.
     */
    private boolean isOpenViewCalendar = false;
    /**
     * Stays true until the end of the first onCreateView, so the first refreshCalendarData does
     * not re-run prepareData and initMonthTitle shows the first month directly.
     */
    private boolean isFirstLoad = true;
    /**
     * True only while a refreshCalendarData call after the first load is running;
     * scrollToSelectedDate reads it to skip or shorten the initial scroll.
     */
    private boolean isFromRefresh = false;
    private boolean isFromH5View = false;
    protected boolean cancleCommonInitScroll = false;
    protected boolean isResetDataAtDestroy = true;
    /**
     * Target row of the last animated scroll at position 2 or above; if scrolling stops before the
     * target, onScrollStopChange jumps there, and it is cleared 2 seconds after being set.
     */
    private Integer isNeedContinueScrollPosition = null;
    int mThemeColorType;
    private List<Object> mTopTabNames;
    protected CalendarTopTabLayout mTabTitleView;
    private CalendarTopTabConfig mTopTabConfig;
    protected FrameLayout mTopTabsHolder;
    /**
     * One container manager per tab position, created on the first selection of that tab and
     * reused afterwards, so each tab's content is added only once.
     */
    private final Map<Integer, CtripCalendarCRNContainerManager> mTabCRNContainerManagerMap = new HashMap<>();
    String toastMessage;
    private CalendarInvokFromPlatform mPlatform;
    /**
     * Last first-visible row seen by changeTitleWhenScroll; setting it to -1 forces the floating
     * header text to be recomputed on the next scroll callback.
     */
    private int mLastFirstVisibleItem = -1;
    private int scrollToDayPosition = -1;
    private String lastMonthStr = "";
    private View bottomShadowView;
    /**
     * Per-month settings keyed by the "yyyyMM" strings produced by getYearMothStr; they decide
     * collapsed months, title descriptions and holiday rows.
     */
    private Map<String, MonthConfigModel> monthConfigModelMap;
    /**
     * Last visible range reported by getStartAndEndVisiableDay, kept so that onVisiableDateChange
     * fires only when the range actually changes.
     */
    private Calendar lastVisiableStartCalendar = null;
    private Calendar lastVisiableEndCalendar = null;
    private CalendarLocateInfo locateInfo;
    private boolean isLocalFestival;
    private List<FestivalInfo> festivalList;
    /**
     * Requested height of the blank area above a layer calendar, as a percentage of the window;
     * changeCalendarMaginTop clamps it with the three limits below.
     */
    private int floatingTopPrecent;
    CtripCalendarModel.ConfirmSelectedTypeEnum confirmSelectedTypeEnum;
    private final int floatingTopPrecentMin = 10;
    private final int floatingTopPrecentMax = 40;
    private final int floatingTopPrecentDefault = 10;
    private int tipsAlignmentType;
    private int calendarLineMargin;
    private CalendarToastPopupWindow singlePopupWindow;
    private Bitmap normalBitmap;
    private Bitmap selectBitmap;
    private Bitmap selectBackBitmap;
    TextView comfimBtnView;
    private boolean isUnScrollToDayAfterReload;
    private Bitmap workBitmap;
    private Bitmap restBitmap;
    private Bitmap duringBitmap;
    private String footerTips;
    private View footTipsLayout;
    /**
     * Date taken in preference to the selected left date when choosing where the first scroll
     * lands.
     */
    Calendar anchorDate;
    protected String calendarContainerId;
    private View selectDayView;
    /**
     * Week row that last received a touch through WeeksAdapter.onTouch; cleared in onDestroyView.
     */
    protected View currenTouchView;

    /**
     * Other reasons overwrite each other, so the last one recorded wins unless closebtn or physics
     * came first; for example, closebtn followed by layer still logs closebtn.
     */
    void setDismissType(String type) {
        // 已记录关闭按钮或物理返回的关闭原因时不再覆盖
        if (DISMISSTYPE_CLOSEBTN.equals(this.dismissType) || DISMISSTYPE_PHYSICS.equals(dismissType)) {
            return;
        }
        this.dismissType = type;
    }
    /**
     * Null means nothing has closed the calendar yet, and onClosePagerLog then logs nothing.
     */
    String dismissType;
    private View mCalendarViewTitle;

    /**
     * Returns 0 when the bottom container is missing or not VISIBLE, so callers can subtract it
     * from layout heights without a check.
     */
    int getBottomViewContainerHeight() {
        if (mBottomViewContainer != null && mBottomViewContainer.getVisibility() == View.VISIBLE) {
            return mBottomViewContainer.getHeight();
        }
        return 0;
    }

    private ConfirmBtnTopView mConfirmBtnTopView;

    CalendarTimeSelectHolderBaseView timeSelectHolderView;
    CalendarTimeSelectConfig initTimeSelectConfig;
    Calendar currentSlidPressDate;
    private CtripCalendarDialogDelegate mCalendarDialogDelegate;

    /**
     * Looks up the "LocalFestival" mobile config, parses its JSON array and returns the festival
     * list of the first entry whose bizType equals this calendar's, matching the narrowest place
     * first: city, then province, then country. Entries without bizType are skipped in every pass.
     * Returns null when isLocal is false, the config is missing or empty, bizType is empty, or
     * nothing matches. locateInfo must be non-null when isLocal is true; prepareData only calls
     * this with a non-null value.
     */
    public List<FestivalInfo> getFestivalList(boolean isLocal, CalendarLocateInfo locateInfo) {
        if (isLocal) {
            List<FestivalInfo> useFestivalList = new ArrayList<>();
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("LocalFestival");
            if (model != null)
            {
                String configJson = model.configJSON().optString("LocalFestival");
                if (!TextUtils.isEmpty(configJson)) {
                    List<CalendarLocalFestival> localFestivals = JSONArray.parseArray(configJson, CalendarLocalFestival.class);
                    if (localFestivals != null && !localFestivals.isEmpty() && !TextUtils.isEmpty(bizType)) {
                        if (!TextUtils.isEmpty(locateInfo.cityId)) {
                            for (int i = 0; i < localFestivals.size(); i++) {
                                CalendarLocalFestival localFestival = localFestivals.get(i);
                                if (TextUtils.isEmpty(localFestival.bizType)) {
                                    continue;
                                }
                                if (localFestival.bizType.equals(this.bizType) && !TextUtils.isEmpty(localFestival.cityId) && localFestival.cityId.equals(locateInfo.cityId)) {
                                    return localFestival.festivalList;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(locateInfo.provinceId)) {
                            for (int i = 0; i < localFestivals.size(); i++) {
                                CalendarLocalFestival localFestival = localFestivals.get(i);
                                if (TextUtils.isEmpty(localFestival.bizType)) {
                                    continue;
                                }
                                if (localFestival.bizType.equals(this.bizType) && !TextUtils.isEmpty(localFestival.provinceId) && localFestival.provinceId.equals(locateInfo.provinceId)) {
                                    return localFestival.festivalList;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(locateInfo.countryId)) {
                            for (int i = 0; i < localFestivals.size(); i++) {
                                CalendarLocalFestival localFestival = localFestivals.get(i);
                                if (TextUtils.isEmpty(localFestival.bizType)) {
                                    continue;
                                }
                                if (localFestival.bizType.equals(this.bizType) && !TextUtils.isEmpty(localFestival.countryId) && localFestival.countryId.equals(locateInfo.countryId)) {
                                    return localFestival.festivalList;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    protected CalendarDateSelectionHelper dateRangeSelectionHelper;
    private CalendarDateSelectionConfig dateSelectionConfig;
    /**
     * Only the left date is known here, so the right side is passed as null and the confirm area
     * shows an open range.
     */
    void onLeftDateSelectedPrivate(CtripCalendarSelectModel calendarSelectModel) {
        if (mConfirmBtnTopView != null) {
            mConfirmBtnTopView.updateKey1AndKey2Value(calendarSelectModel.leftSelectDate, null);
        }
        if (this.mConfirmDescribeWidget != null) {
            mConfirmDescribeWidget.setSelectedDate(calendarSelectModel.leftSelectDate, null);
        }
    }
    void onRightDateSelectedPrivate(CtripCalendarSelectModel calendarSelectModel) {
        if (mConfirmBtnTopView != null) {
            mConfirmBtnTopView.updateKey1AndKey2Value(calendarSelectModel.leftSelectDate, calendarSelectModel.rightSelectDate);
        }
        if (this.mConfirmDescribeWidget != null) {
            mConfirmDescribeWidget.setSelectedDate(calendarSelectModel.leftSelectDate, calendarSelectModel.rightSelectDate);
        }
    }

    /**
     * Same push as onRightDateSelectedPrivate, used when both dates change at once rather than
     * through a tap.
     */
    void updateConfirmSelectedDateShow(CtripCalendarSelectModel calendarSelectModel) {
        if (mConfirmBtnTopView != null) {
            mConfirmBtnTopView.updateKey1AndKey2Value(calendarSelectModel.leftSelectDate, calendarSelectModel.rightSelectDate);
        }
        if (this.mConfirmDescribeWidget != null) {
            mConfirmDescribeWidget.setSelectedDate(calendarSelectModel.leftSelectDate, calendarSelectModel.rightSelectDate);
        }
    }

    /**
     * Single selection only feeds the new-style confirm view; the describe widget is only created
     * for interval calendars.
     */
    void onSingleSelectedPrivate(CtripCalendarSingleSelectModel singleSelectModel) {
        if (mConfirmBtnTopView != null) {
            mConfirmBtnTopView.updateKey1Value(singleSelectModel.selectedDate);
        }
    }


    /**
     * The festival banner is hidden only together with an existing title holder.
     */
    protected void setTitleViewHolderGone() {
        if (mTitleViewHolder != null) {
            mTitleViewHolder.setVisibility(View.GONE);
            if (topFestivalView != null) {
                topFestivalView.setVisibility(View.GONE);
            }
        }
    }
    private boolean isShowTopFestivalIcon;

    @Deprecated
    protected void finishActivity() {
        dismissCalendar();
    }

    protected void finishAnimation() {
    }

    /**
     * A V2 tab config wins over the plain tab-name list; with neither present this returns null
     * and onCreateView falls back to the ordinary title view. Page mode shows tabs without a close
     * button, while layer mode adds a close button and a rounded background.
     */
    private CalendarTopTabLayout createTopTabTitleView() {
        CalendarTopTabLayout topTabLayout = createTopTabTitleViewV2();
        if (topTabLayout != null) {
            return topTabLayout;
        }
        if (mTopTabNames == null || mTopTabNames.size() == 0) {
            return null;
        }

        boolean isOldTopTabStyle = !isOpenViewCalendar;
        final CalendarTopTabLayout calendarTopTabLayout = new CalendarTopTabLayout(getContext());
        calendarTopTabLayout.setTabColor(CalendarUtils.getThemeColorByType(mThemeColorType));
        calendarTopTabLayout.addTabsData(mTopTabNames, 0);
        if (isOldTopTabStyle) {
            calendarTopTabLayout.showCloseBtn(false);
        } else {
            //其他的加载圆角
            calendarTopTabLayout.showCloseBtn(true);
            calendarTopTabLayout.setBackgroundCorners(getResources().getDrawable(R.drawable.common_calendar_title_bg));
        }
        // stopScroll runs before onTabSelected so a fling still in progress does not keep moving
        // the list after the tab switch.
        calendarTopTabLayout.setOnTabSelectedListener(new CalendarTopTabLayout.OnTabSelectedListener() {
            @Override
            public void tabSelected(CalendarTopTabItem item, int position) {
                if (mCalendarModel != null && mCalendarModel.getOnTabSelectedListener() != null) {
                    mCalendarModel.getOnTabSelectedListener().tabSelected(item, position);
                }
                stopScroll();
                onTabSelected(position);
                onSelectedTabLog();
            }

            @Override
            public void onCloseClick() {
                if (mCalendarModel != null && mCalendarModel.getOnTabSelectedListener() != null) {
                    mCalendarModel.getOnTabSelectedListener().onCloseClick();
                }

                onViewCalendarCloseButtonClick();
            }
        });

        return calendarTopTabLayout;
    }


    /**
     * Builds the V2 tab bar. An out-of-range selected index falls back to 0, for example
     * selectedIndex 5 with three tabs selects tab 0. The exposure log is sent once, for the
     * default tab only. onTabV2Selected runs for the default tab before the listener is attached,
     * so a non-zero default tab shows its content at once.
     */
    private CalendarTopTabLayout createTopTabTitleViewV2() {
        if (mTopTabConfig == null || mTopTabConfig.getTabs() == null || mTopTabConfig.getTabs().size() == 0) {
            return null;
        }
        final CalendarTopTabLayout topTabLayout = new CalendarTopTabLayout(getContext());
        topTabLayout.setStyleType(1);
        topTabLayout.setTabColor(CalendarUtils.getThemeColorByType(mThemeColorType));

        final List<String> tabNames = new ArrayList<>();
        final List<CalendarTopTabModel> tabModels = mTopTabConfig.getTabs();
        int defaultSelectedIndex = 0;
        if (mTopTabConfig.getSelectedIndex() >= 0 && mTopTabConfig.getSelectedIndex() < tabModels.size()) {
            defaultSelectedIndex = mTopTabConfig.getSelectedIndex();
        }
        for (int i = 0; i < tabModels.size(); i++) {
            final CalendarTopTabModel calendarTopTabModel = tabModels.get(i);
            tabNames.add(calendarTopTabModel.getTabName());
            if (defaultSelectedIndex == i) {
                Map<String, Object> logMap = getLogMap();
                logMap.put("index", i);
                logMap.put("name", calendarTopTabModel.getTabName());
                UBTLogUtil.logTrace("o_platform_calendar_tab_exposure", logMap);
            }
        }

        topTabLayout.addTabsData(tabModels, defaultSelectedIndex);
        topTabLayout.showCloseBtn(true);
        topTabLayout.setBackgroundCorners(getResources().getDrawable(R.drawable.common_calendar_title_bg));

        onTabV2Selected(tabModels, defaultSelectedIndex);
        topTabLayout.setOnTabSelectedListener(new CalendarTopTabLayout.OnTabSelectedListener() {
            @Override
            public void tabSelected(CalendarTopTabItem item, int position) {
                if (mCalendarModel != null && mCalendarModel.getOnTabSelectedListener() != null) {
                    mCalendarModel.getOnTabSelectedListener().tabSelected(item, position);
                }
                onTabV2Selected(tabModels, position);

                Map<String, Object> logMap = getLogMap();
                logMap.put("index", position);
                logMap.put("name", tabNames.get(position));
                UBTLogUtil.logTrace("c_platform_calendar_tab_click", logMap);
            }

            @Override
            public void onCloseClick() {
                if (mCalendarModel != null && mCalendarModel.getOnTabSelectedListener() != null) {
                    mCalendarModel.getOnTabSelectedListener().onCloseClick();
                }
                onViewCalendarCloseButtonClick();
            }
        });
        return topTabLayout;
    }

    /**
     * Tab 0 is the calendar itself and hides the cover container. Any other tab with a crnUrl
     * shows the cover on white and attaches its content through a manager created on first use; a
     * tab without a URL leaves the cover as it was.
     */
    private void onTabV2Selected(List<CalendarTopTabModel> tabModels, int position) {
        if (position > 0) {
            CalendarTopTabModel tabModel = tabModels.get(position);
            if (!TextUtils.isEmpty(tabModel.getCrnUrl())) {
                mCustomCoverContainer.setVisibility(View.VISIBLE);
                mCustomCoverContainer.setBackgroundColor(Color.WHITE);
                CtripCalendarCRNContainerManager customCRNContainerManager = mTabCRNContainerManagerMap.get(position);
                if (customCRNContainerManager == null) {
                    customCRNContainerManager = new CtripCalendarCRNContainerManager();
                    customCRNContainerManager.addCrnView(this, tabModel.getCrnUrl(), mCustomCoverContainer.getId());
                    mTabCRNContainerManagerMap.put(position, customCRNContainerManager);
                }
            }
        } else {
            mCustomCoverContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The describe widget goes in first; then, if there is confirm text, a confirm view is built
     * and, because the container is cleared before adding, it replaces that widget. A non-null
     * getMultipleSelectedCount swaps the configured top info for one carrying only the count,
     * which forces the new-style view.
     */
    void addBottomConfirmView() {
        addBottomConfirmDescribeWidgetIfNeed();
        if (mCalendarModel == null) {
            return;
        }
        if (StringUtil.isEmpty(mCalendarModel.getBottomConfirmText())) {
            return;
        }
        ConfirmTopInfoModel confirmTopInfoModel = mCalendarModel.getConfirmTopInfo();
        if (getMultipleSelectedCount() != null) {
            confirmTopInfoModel = new ConfirmTopInfoModel();
            confirmTopInfoModel.multipleSelectedCount = getMultipleSelectedCount();
        }
        View confirmView;
        if (confirmTopInfoModel != null) {
            confirmView = getNewStyleConfimView(confirmTopInfoModel);
        } else {
            confirmView = getOldStyleConfirmView();
        }
        if (confirmView != null) {
            mBottomViewContainer.removeAllViews();
            mBottomViewContainer.addView(confirmView);
            mBottomViewContainer.setVisibility(View.VISIBLE);
            bottomShadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Today's date is passed only when mIsShowToday is set, so the view gets null otherwise. The
     * created view is kept in mConfirmBtnTopView, which the update methods below use.
     */
    private View getNewStyleConfimView(final ConfirmTopInfoModel confirmTopInfoModel) {
        if (mBottomViewContainer == null || mCalendarModel == null) {
            return null;
        }
        Calendar today = null;
        if (mIsShowToday) {
            today = mCalendarModel.getCurrentDate();
        }
        mConfirmBtnTopView = new ConfirmBtnTopView(mBottomViewContainer.getContext(), confirmTopInfoModel.isShowVertical);
        mConfirmBtnTopView.setData(confirmTopInfoModel, today);
        mConfirmBtnTopView.setOnComfimBtnClickListener(new ConfirmBtnTopView.OnComfimBtnClickListener() {
            @Override
            public void onClick() {
                onConfirmButtonClick();
                UBTLogUtil.logAction("c_platform_calendar_confirm", getLogMap());
            }
        });
        return mConfirmBtnTopView;
    }

    /**
     * Inflates the plain confirm button, keeping its TextView in comfimBtnView for
     * updateConfirmBtnText and setComfimBtnClickAble.
     */
    private View getOldStyleConfirmView() {
        View mConfimButtonHolderView = LayoutInflater.from(getContext()).inflate(R.layout.calendar_comfim_button_holder_view, null);
        comfimBtnView = (TextView) mConfimButtonHolderView.findViewById(R.id.calendar_comfim_btn);
        comfimBtnView.setText(mCalendarModel.getBottomConfirmText());
        comfimBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmButtonClick();
                UBTLogUtil.logAction("c_platform_calendar_confirm", getLogMap());
            }
        });
        final TextView bottomInfoTv = (TextView) mConfimButtonHolderView.findViewById(R.id.calendar_bottominfo_tv);
        final String bottomInfo = mCalendarModel.getBottomInfo();
        if (StringUtil.isNotEmpty(bottomInfo)) {
            bottomInfoTv.setText(bottomInfo);
            bottomInfoTv.setVisibility(View.VISIBLE);
            final String bottomInfoUrl = mCalendarModel.getBottomInfoUrl();
            // The bottom info is shown blue when it is marked as state 1 or has a URL, and grey
            // otherwise.
            if (mCalendarModel.getBottomInfoState() == 1 || StringUtil.isNotEmpty(bottomInfoUrl)) {
                bottomInfoTv.setTextColor(CtripCalendarTheme.CALENDAR_BLUE);
            } else {
                bottomInfoTv.setTextColor(Color.parseColor("#555555"));
            }
            bottomInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBottomInfoClick();
                    // After opening the URL, the calendar closes through finishActivity, posted to
                    // the UI thread.
                    if (StringUtil.isNotEmpty(bottomInfoUrl)) {
                        CalendarUtils.openUrl(getContext(), bottomInfoUrl);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishActivity();
                            }
                        });
                    }
                }
            });
        } else {
            bottomInfoTv.setVisibility(View.GONE);
            bottomInfoTv.setOnClickListener(null);
        }
        return mConfimButtonHolderView;
    }

    /**
     * Only non-null fields are applied, so a caller can update value3 without touching the
     * describe text, and the other way round.
     */
    protected void updateConfirmBtnData(CalendarConfirmUpdateInfo updateInfo) {
        if (mConfirmBtnTopView == null || updateInfo == null) {
            return;
        }
        if (updateInfo.value3 != null) {
            mConfirmBtnTopView.updateValue3(updateInfo.value3);
        }
        if (updateInfo.describe != null) {
            mConfirmBtnTopView.updateDescribe(updateInfo.describe);
        }
    }

    public void updateConfirmBtnText(String text) {
        if (comfimBtnView != null) {
            comfimBtnView.setText(text);
        }
    }

    void updateSingleMessageSelectedCount(int count) {
        if (mConfirmBtnTopView != null) {
            mConfirmBtnTopView.updateSingleMessageSelectedCount(count);
        }
    }

    protected String onBottomInfoClick() {
        return null;
    }

    /**
     * The base implementation only records the confirm button as the close reason.
     */
    void onConfirmButtonClick() {
        setDismissType(DISMISSTYPE_CONFIRMBTN);
    }

    protected void onTopBlankViewClick() {
    }

    /**
     * Redraws the attached week rows and clears the quick date-range choice, since a tapped date
     * replaces it.
     */
    protected void onDateSelected(CalendarModel calendarModel) {
        LogUtil.d("base--setSelectedDay");
        refreshListView();

        if (dateRangeSelectionHelper != null) {
            dateRangeSelectionHelper.cleanSelected();
        }
    }


    protected void onDateSelectedLong(CalendarModel calendarModel) {
        refreshListView();
    }

    /**
     * Only rows currently attached to the list are invalidated; rows scrolled off-screen pick up
     * new state when getView binds them again.
     */
    public void refreshListView() {
        if (mListView == null) return;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            CtripWeekViewBase view = findWeekViewFromItemView(mListView.getChildAt(i));
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Returns null once the fragment is detached; throws when no theme was prepared, because every
     * week view is drawn with it.
     */
    protected CtripWeekViewBase getCtripWeekView() {
        if (getActivity() != null) {
            if (mCalendarTheme == null) {
                throw new NullPointerException("calendar theme can not be null");
            }
            return new CtripWeekViewBase(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable,
                    mCalendarModel, this);
        }
        return null;
    }

    protected void setValue(CtripWeekViewBase weekView) {
    }

    /**
     * Builds allDates only while it is empty, so later calls keep the existing grid. Bounds and
     * today come from the model in the extras bundle, not from mCalendarModel, and today falls
     * back to CtripTime's current calendar.
     */
    protected void loadData() {
        if (getActivity() == null) {
            return;
        }
        if (allDates.size() == 0) {
            Calendar dateMin = null;
            Calendar dateMax = null;
            Calendar currentDate = null;
            CtripCalendarModel ctripCalendarModel = null;
            if (mExtraData != null) {
                ctripCalendarModel = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
            }
            if (ctripCalendarModel != null) {
                dateMin = ctripCalendarModel.getmMinDate();
                dateMax = ctripCalendarModel.getmMaxDate();
                currentDate = ctripCalendarModel.getCurrentDate();
            }
            if (currentDate == null) {
                currentDate = CtripTime.getCurrentCalendar();
            }
            allDates = CalendarSelectViewHelper.getInstance().getAllDates(currentDate, dateMin, dateMax);
        }
    }

    protected void initView() {
    }

    /**
     * Layer mode uses the open-view title bar with an empty left-button text; page mode picks the
     * white bar when mTitleBarColor is 1 and the blue bar for any other value.
     */
    private CtripTitleView createTitleView() {
        CtripTitleView returnView;
        if (isOpenViewCalendar) {
            returnView = (CtripTitleView) LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_open_view_titlebar, null);
            returnView.setBackground(getResources().getDrawable(R.drawable.common_calendar_title_bg));
            // 重置左按钮文字
            returnView.setTitleLeftButtonText("");
        } else {
            if (mTitleBarColor == 1) {
                returnView = (CtripTitleView) LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_white_titlebar, null);
            } else {
                returnView = (CtripTitleView) LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_blue_titlebar, null);
            }
            returnView.setTitleBtnVisibleIfNull(false);
        }
        if (isBackIconArrow) {
            returnView.setBtnLeftDrawable(getResources().getDrawable(R.drawable.common_calendar_back_arrow));
        }
        returnView.setLeftButtonBack(false);
        return returnView;
    }

    protected int mTitleBarColor;


    /**
     * Order matters here: prepareData must fill the fields before the mode, title and tabs are
     * built from them, and refreshCalendarData must run after every view is found, because it
     * touches the list, the tip bar and the floating month header. isFirstLoad turns false only
     * after that first refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerEvent();
        monthTitleHeight = getResources().getDimensionPixelOffset(R.dimen.calendar_v_month_title_hight);
        calendarLineMargin = getResources().getDimensionPixelOffset(R.dimen.calendar_v_line_margin_left_right);
        prepareData();
        isOpenViewCalendar = mCalendarModel != null ? mCalendarModel.getIsOpenCalendarView() : true;
        mContent = (LinearLayout) inflater.inflate(R.layout.common_calendar_layout_v2, null);
        mCalendarViewTitle = mContent.findViewById(R.id.view_calendar_title);
        if (isOpenViewCalendar) {
            mCalendarViewTitle.setVisibility(View.VISIBLE);
            mTitleBarColor = 1;
            changeCalendarMaginTop();
        } else {
            mCalendarViewTitle.setVisibility(View.GONE);
        }
        // Tapping the blank strip above a layer calendar counts as a layer dismissal and closes
        // the calendar.
        mCalendarViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDismissType(DISMISSTYPE_LAYER);
                onTopBlankViewClick();
                dismissCalendar();
                onCloseButtonClickLog();
            }
        });
        mCustomCoverContainer = mContent.findViewById(R.id.calendar_custom_cover_container);
        mTopCustomView = mContent.findViewById(R.id.calendar_top_custom_view_holder);
        mBottomViewContainer = mContent.findViewById(R.id.calendar_bottom_view_container);
        bottomShadowView = mContent.findViewById(R.id.calendar_bottom_view_container_shadow_view);
        mTitleViewHolder = (FrameLayout) mContent.findViewById(R.id.calendar_title_holder);
        mTitleView = createTitleView();
        setTransparentStatusBar();
        mTitleViewHolder.removeAllViews();
        mTabTitleView = createTopTabTitleView();
        if (mTabTitleView != null) {
            mTitleViewHolder.addView(mTabTitleView);
        } else {
            mTitleViewHolder.addView(mTitleView);
        }
        ViewGroup.LayoutParams params = mTitleViewHolder.getLayoutParams();
        // Layer mode takes its title height from a dimension resource; page mode uses a fixed
        // 50dp.
        if (isOpenViewCalendar) {
            params.height = getResources().getDimensionPixelOffset(R.dimen.calendar_title_height);
        } else {
            params.height = DeviceUtil.getPixelFromDip(50);
        }
        mTitleViewHolder.setLayoutParams(params);
        mTopContainer = (LinearLayout) mContent.findViewById(R.id.calendar_tips_id);
        mTopTipsContainer = (RelativeLayout) mContent.findViewById(R.id.calendar_tips_container);
        mTipTextView = (TextView) mContent.findViewById(R.id.calendar_tip_tv);
        mTipsIconIv = (ImageView) mContent.findViewById(R.id.calendar_tip_icon_iv);
        mTipsIconLayout = mContent.findViewById(R.id.calendar_tip_icon_layout);
        mTipsLinkUrlIv = (ImageView) mContent.findViewById(R.id.calendar_tips_link);
        initTipsParams();

        mListView = (CalendarCustomListView) mContent.findViewById(R.id.calendar_list);
        if (initTimeSelectConfig != null) {
            mListView.setBackgroundColor(getResources().getColor(R.color.common_calendar_content_deep_bg));
        }
        mMonthTitleLayout = (FrameLayout) mContent.findViewById(R.id.calendar_month_title_layout);
        mPartProcessLayout = (CtripLoadingLayout) mContent.findViewById(R.id.calendar_partlayout);
        CtripWeekTitleView mCtripWeekTitleView = (CtripWeekTitleView) mContent.findViewById(R.id.calendar_week_title_view);
        mFloatViewContainer = mContent.findViewById(R.id.calendar_float_view_container);
        mCtripWeekTitleView.setTheme(mCalendarTheme);
        mTopTabsHolder = mContent.findViewById(R.id.calendar_top_tab_holder);
        topFestivalView = mContent.findViewById(R.id.calendar_top_festivalview);

        // With the jump-first flag set, the loading state is left showing and allDates is not
        // built here.
        if (!bIsJumpFirst) {
            mPartProcessLayout.hideLoading();
            loadData();
        }
        refreshCalendarData(mCalendarModel);

        initTopCustomView();
        innerInitTopCustomView();
        isFirstLoad = false;
        // Computed only after the first margin calculation, so changeCalendarMaginTop in this
        // method ran with the old value; later calls from onConfigurationChanged use the new one.
        isShowTopFestivalIcon = topFestivalView.isShowTopFestivalIcon(isOpenViewCalendar && mTitleViewHolder.getVisibility() == View.VISIBLE);
        return mContent;
    }
    private RelativeLayout mTopTipsContainer;

    /**
     * Sets fixed dp paddings on the tip bar and a 14dp link arrow with a 12dp left margin.
     */
    private void initTipsParams() {
        ViewGroup.LayoutParams params = mTopTipsContainer.getLayoutParams();
        mTopTipsContainer.setLayoutParams(params);
        mTopTipsContainer.setPadding(DeviceUtil.getPixelFromDip(12), DeviceUtil.getPixelFromDip(8), DeviceUtil.getPixelFromDip(12), DeviceUtil.getPixelFromDip(8));

        RelativeLayout.LayoutParams tipsLinkUrlIvParams = (RelativeLayout.LayoutParams) mTipsLinkUrlIv.getLayoutParams();
        tipsLinkUrlIvParams.width = DeviceUtil.getPixelFromDip(14);
        tipsLinkUrlIvParams.height = DeviceUtil.getPixelFromDip(14);
        tipsLinkUrlIvParams.leftMargin = DeviceUtil.getPixelFromDip(12);
        mTipsLinkUrlIv.setLayoutParams(tipsLinkUrlIvParams);

        mTipsIconLayout.setPadding(0, 0, DeviceUtil.getPixelFromDip(4), 0);
    }

    /**
     * Applies only to interval calendars whose date-selection config is enabled. A chosen item
     * with an anchor date only scrolls to it; any other item scrolls to its start date and is then
     * passed on as a range selection.
     */
    private void innerInitTopCustomView() {
        // 仅区间选择日历支持顶部日期快捷选择
        if (!(this instanceof CtripCalendarViewForInterval)) {
            return;
        }
        if (mCalendarModel == null) {
            return;
        }
        if (mTopCustomView == null) {
            return;
        }

        if (dateSelectionConfig == null || !dateSelectionConfig.isShowDateSelection()) {
            return;
        }

        CtripCalendarViewForInterval calendarViewForInterval = (CtripCalendarViewForInterval) this;
        dateRangeSelectionHelper = new CalendarDateSelectionHelper();
        dateRangeSelectionHelper.addView(mTopCustomView, calendarViewForInterval.mMinDate, calendarViewForInterval.mMaxDate, mCalendarModel.getCurrentDate(),
                dateSelectionConfig.getDateSelectionData(), new OnDateSelectionSelectedListener() {
                    @Override
                    public void onItemSelected(CalendarDateSelectionDisplayModel selectedDisplayModel) {
                        if (selectedDisplayModel != null) {
                            if (selectedDisplayModel.anchorCalendar != null) {
                                scrollToDay(selectedDisplayModel.anchorCalendar);
                            } else {
                                scrollToDay(selectedDisplayModel.startCalendar);
                                privateOnRangeDateSelected(selectedDisplayModel);
                            }
                        }
                    }

                    @Override
                    public Map<String, Object> getBaseLogMap() {
                        return getLogMap();
                    }
                });
    }

    /***
     * 浮层日历在日历页面中打开时，手动设置透明状态栏
     */
    private void setTransparentStatusBar() {
        // Only a layer calendar hosted in CalendarSelectActivity gets a transparent status bar;
        // any failure is ignored.
        if (isOpenViewCalendar && isInCalendarActivity()) {
            try {
                CtripStatusBarUtil.setTransparent(getActivity());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 刷新无缝切换日历
     */
    public void refreshCalendarData(CtripCalendarModel calendarModel) {
        logReloadParams(calendarModel);
        if (getActivity() == null || calendarModel == null) {
            return;
        }
        if (!isFirstLoad) {
            isFromRefresh = true;
            mCalendarModel = calendarModel;
            prepareData();
        }
        if (!isFromRefresh) {
            initShowView();
        }
        /* 设置底部确认按钮 */
        addBottomConfirmView();

        /* 初始化week */
        initWeekApapter();

        /* 初始化该页日历的标题 */
        initMonthTitle();

        initView();

        initToday();

        isFromRefresh = false;
    }

    private void initShowView() {
        addCoverFloatView();
    }

    /**
     * On the first load the header shows the month at row 0; on a reload the last-row marker is
     * reset so the header is recomputed from the current scroll position. The scroll listener is
     * replaced on every call.
     */
    private void initMonthTitle() {
        if (isFirstLoad) {
            String monthTitle = weeksAdapter.getCurrentPositionMonth(0);
            if (!TextUtils.isEmpty(monthTitle)) {
                setFloatTitleView(monthTitle);
            }
        } else {
            mLastFirstVisibleItem = -1;
            if (mListView != null) {
                changeTitleWhenScroll(mListView, mListView.getFirstVisiblePosition());
            }
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onListviewScrollStateChanged(view, scrollState);
                onScrollCalendar();
                if (scrollState == SCROLL_STATE_IDLE) {
                    //判断滚动停止时的变化
                    onScrollStopChange();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                changeTitleWhenScroll(view, firstVisibleItem);
                onListviewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * Applies the model's tip text, color and icon type to the tip bar.
     */
    public void initToday() {
        if (mCalendarModel != null) {
            Calendar today = mCalendarModel.getCurrentDate();
            setTipText(mCalendarModel.getTipsMessage(), mCalendarModel.getTipsMessageColor(), mCalendarModel.getTipsIconType());
        }
    }

    protected void onListviewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void onListviewScrollStateChanged(AbsListView view, int scrollState) {

    }

    protected void onScrollCalendar() {

    }


    /**
     * Keeps the floating month header in sync with the list. When the first visible row changes,
     * the header shows the month that row belongs to. When the next row is the next month's title,
     * or the current month is collapsed without text, the header is pushed up by the overlap. For
     * example, with a 34px header, a first row ending at 20px and no divider, it moves by -14px.
     */
    private void changeTitleWhenScroll(AbsListView view, int firstVisibleItem) {
        int monthTitlePosition = weeksAdapter.getNextMonthPosition(firstVisibleItem);
        if (mLastFirstVisibleItem != firstVisibleItem) {
            int currentMonthPosition = weeksAdapter.getCurrentMonthPosition(firstVisibleItem);
            String currentPositionMonth = weeksAdapter.getCurrentPositionMonth(currentMonthPosition);
            mMonthTitleLayout.setTranslationY(0);
            if (!TextUtils.isEmpty(currentPositionMonth) && !lastMonthStr.equals(currentPositionMonth)) {
                setFloatTitleView(currentPositionMonth);
            }
            this.lastMonthStr = currentPositionMonth;
        }

        String yearMonth = getYearMothStr(weeksAdapter.getCurrentPositionMonth(firstVisibleItem));
        MonthConfigModel monthConfigModel = null;
        if (monthConfigModelMap != null && !monthConfigModelMap.isEmpty()) {
            monthConfigModel = monthConfigModelMap.get(yearMonth);
        }
        boolean shouldCollapse = monthConfigModel != null && monthConfigModel.isCollapsed && TextUtils.isEmpty(monthConfigModel.collapsedString);
        // getNextMonthPosition returns the next month's title row; equality with firstVisibleItem
        // + 1 means that title is the second visible row.
        if (monthTitlePosition == firstVisibleItem + 1 || shouldCollapse) {
            View firstItem = view.getChildAt(0);
            if (firstItem != null) {
                int topMargin = firstItem.getBottom() + ((ListView) view).getDividerHeight();
                if (topMargin < monthTitleHeight) {
                    mMonthTitleLayout.setTranslationY(topMargin - monthTitleHeight);
                } else {
                    mMonthTitleLayout.setTranslationY(0);
                }
            }
        }
        mLastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Styles the floating header with the same code that styles month title rows in the list.
     */
    private void setFloatTitleView(String month) {
        setMonthTitleView(
                (TextView) mMonthTitleLayout.findViewById(R.id.calendar_month_title_left_tv),
                (TextView) mMonthTitleLayout.findViewById(R.id.calendar_month_title_describe_tv),
                mMonthTitleLayout.findViewById(R.id.calendar_month_title_describe_layout),
                monthConfigModelMap,
                month);
    }

    /**
     * Sets the month text in bold and, when the month has a description, shows it in one of three
     * styles: type 1 is a white-text pill with a white arrow, type 2 is full-width grey text with
     * no arrow, and any other type is blue right-aligned text with a blue arrow. Each branch
     * resets gravity, size, background, padding and drawables, because recycled title rows keep
     * the previous style. Without a description the layout turns INVISIBLE, so it still takes up
     * space.
     */
    private void setMonthTitleView(final TextView monthTitleLeftTv, final TextView monthTitleDescribeTv,
                                   final View describeLayout, Map<String, MonthConfigModel> monthConfigModelMap, String month) {
        monthTitleLeftTv.setText(month);
        CalendarTextUtil.setTextBold(monthTitleLeftTv);
        if (monthConfigModelMap != null && monthConfigModelMap.size() > 0) {
            String keyStr = getYearMothStr(month);
            final MonthConfigModel monthConfigModel = monthConfigModelMap.get(keyStr);
            String content = "";
            int type = 0;
            if (monthConfigModel != null) {
                content = monthConfigModel.monthDescribe;
                type = monthConfigModel.type;
                // Stores the "yyyyMM" key on the model, so the key reaches sectionRightTap when
                // the description is tapped.
                monthConfigModel.monthStr = keyStr;
            }
            if (StringUtil.isNotEmpty(content)) {
                monthTitleDescribeTv.setText(content);
                describeLayout.setVisibility(View.VISIBLE);
                monthTitleDescribeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sectionRightTap(monthConfigModel);
                    }
                });
                if (type == 1) {
                    monthTitleDescribeTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    monthTitleDescribeTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    monthTitleDescribeTv.setBackgroundResource(R.drawable.common_calendar_title_describe_bg);
                    monthTitleDescribeTv.setPadding(DeviceUtil.getPixelFromDip(20), DeviceUtil.getPixelFromDip(2), DeviceUtil.getPixelFromDip(8), DeviceUtil.getPixelFromDip(2));
                    monthTitleDescribeTv.setTextColor(Color.parseColor("#FFFFFF"));
                    monthTitleDescribeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    Drawable arrowDrawable = getActivity().getResources().getDrawable(R.drawable.common_calendar_senction_arrow_white);
                    arrowDrawable.setBounds(0, 0, DeviceUtil.getPixelFromDip(5.5f), DeviceUtil.getPixelFromDip(9f));
                    monthTitleDescribeTv.setCompoundDrawables(null, null, arrowDrawable, null);
                } else if (type == 2) {
                    monthTitleDescribeTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    monthTitleDescribeTv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    monthTitleDescribeTv.setBackground(null);
                    monthTitleDescribeTv.setTextColor(Color.parseColor("#555555"));
                    monthTitleDescribeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    monthTitleDescribeTv.setPadding(0, DeviceUtil.getPixelFromDip(2), 0, DeviceUtil.getPixelFromDip(2));
                    monthTitleDescribeTv.setCompoundDrawables(null, null, null, null);
                } else {
                    monthTitleDescribeTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    monthTitleDescribeTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    monthTitleDescribeTv.setBackground(null);
                    monthTitleDescribeTv.setPadding(0, DeviceUtil.getPixelFromDip(2), 0, DeviceUtil.getPixelFromDip(2));
                    monthTitleDescribeTv.setTextColor(CtripCalendarTheme.CALENDAR_BLUE);
                    monthTitleDescribeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    Drawable arrowDrawable = getActivity().getResources().getDrawable(R.drawable.common_calendar_senction_arrow_blue);
                    arrowDrawable.setBounds(0, 1, DeviceUtil.getPixelFromDip(9f), DeviceUtil.getPixelFromDip(9f));
                    monthTitleDescribeTv.setCompoundDrawables(null, null, arrowDrawable, null);
                }
            } else {
                describeLayout.setVisibility(View.INVISIBLE);
                describeLayout.setOnClickListener(null);
            }
        } else {
            describeLayout.setVisibility(View.INVISIBLE);
            describeLayout.setOnClickListener(null);
        }
    }

    /**
     * Called when a month title's description is tapped, with that month's config; the base does
     * nothing.
     */
    protected void sectionRightTap(MonthConfigModel monthConfigModel) {

    }

    public void requestAdapterDataChange() {
        if (weeksAdapter != null) weeksAdapter.notifyDataSetChanged();
    }

    /**
     * 日历listView的adapter
     */
    protected class WeeksAdapter extends BaseAdapter implements View.OnTouchListener {
        /**
         * Either allDates itself or a subList view of it, so it shares the CalendarModel objects
         * that the leave-day methods change.
         */
        private List<ArrayList<CalendarSelectViewHelper.CalendarModel>> calendarModelLists = new ArrayList<>();
        private int mTotalWeekCount;
        private int[] index;
        /**
         * First week view this adapter created; its item height sets the scroll offsets in
         * smoothScrollToPosition and scrollToPositionNoAnimal.
         */
        private CtripWeekViewBase mTmpView;
        private GestureDetector mGestureDetector;
        private boolean mIsShowfourLines = false;


        /**
         * The gesture detector reports single taps only, and onTouch uses it to tell taps apart
         * from list scrolling.
         */
        public WeeksAdapter(Context context, ArrayList<ArrayList<CalendarModel>> totalDates, int totalMonth, boolean isShowFourLines) {
            mGestureDetector = new GestureDetector(context, new CalendarGestureListener());
            setContentData(totalDates, totalMonth);
            mIsShowfourLines = isShowFourLines;
        }

        /**
         * Builds the "yyyyMM" key from cell 7; returns an empty string when the month holds seven
         * cells or fewer.
         */
        private String getMonthStrFromData(ArrayList<CalendarModel> calendarModels) {
            if (calendarModels.size() > 7) {
                Calendar cal = calendarModels.get(7).getCalendar();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                return String.format("%04d%02d", year, month);
            } else {
                return "";
            }
        }

        /**
         * Recounts rows and rebuilds index. For example, a 35-cell month adds 35/7 + 1 = 6 rows
         * (title plus five weeks), and one more when it has a holiday config or a matching
         * festival. A collapsed month adds 1, or 2 with collapsed text. With row counts 6, 6 and
         * 7, index becomes {0, 6, 12} and getCount returns 19.
         */
        private void setContentData(ArrayList<ArrayList<CalendarModel>> totalDates, int totalMonth) {
            mTotalWeekCount = 0;
            if (totalDates != null && totalMonth >= 0 && totalDates.size() >= totalMonth) {
                this.calendarModelLists = totalDates.subList(0, totalMonth);
            } else {
                this.calendarModelLists = totalDates;
            }
            index = new int[calendarModelLists.size()];
            for (int i = 0; i < calendarModelLists.size(); i++) {
                index[i] = mTotalWeekCount;
                String month = getMonthStrFromData(calendarModelLists.get(i));
                MonthConfigModel monthConfigModel = null;
                if (monthConfigModelMap != null && !monthConfigModelMap.isEmpty()) {
                    monthConfigModel = monthConfigModelMap.get(month);
                }
                if (monthConfigModel != null && monthConfigModel.isCollapsed) {
                    mTotalWeekCount += 1;
                    if (!TextUtils.isEmpty(monthConfigModel.collapsedString)) {
                        mTotalWeekCount++;
                    }
                    continue;
                }
                mTotalWeekCount += calendarModelLists.get(i).size() / DAYS_PER_WEEK + 1;
                boolean shouldSetHoliday = false;
                if (monthConfigModelMap != null && monthConfigModelMap.size() > 0) {
                    // month is already "yyyyMM" here, and getYearMothStr returns such a string
                    // unchanged, so this key matches the one above.
                    String key = getYearMothStr(month);
                    MonthConfigModel configModel = monthConfigModelMap.get(key);
                    if (configModel != null && !TextUtils.isEmpty(configModel.monthIconUrl) && !TextUtils.isEmpty(configModel.monthTips)) {
                        shouldSetHoliday = true;
                    }
                }
                if (!shouldSetHoliday && festivalList != null && !festivalList.isEmpty()) {
                    for (int j = 0; j < festivalList.size(); j++) {
                        // A festival matches when its year and month strings, parsed as integers,
                        // equal those of cell 7; the first match adds one row and ends the search.
                        if (calendarModelLists.size() > 0 && calendarModelLists.get(i).size() > 7 && festivalList.get(j) != null && !TextUtils.isEmpty(festivalList.get(j).year) && !TextUtils.isEmpty(festivalList.get(j).month)) {
                            if (calendarModelLists.get(i).get(7).getCalendar().get(Calendar.YEAR) == Integer.parseInt(festivalList.get(j).year)
                                    && (calendarModelLists.get(i).get(7).getCalendar().get(Calendar.MONTH) + 1) == Integer.parseInt(festivalList.get(j).month)) {
                                mTotalWeekCount++;
                                break;
                            }
                        }
                    }
                }
                if (shouldSetHoliday) {
                    mTotalWeekCount++;
                }
            }
        }

        public void updateContentData(ArrayList<ArrayList<CalendarModel>> totalDates, int totalMonth) {
            setContentData(totalDates, totalMonth);
        }

        @Override
        public int getCount() {
            return mTotalWeekCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return getTypeFromPosition(position);
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * getArrayListFromPosition both fills the week cells and chooses the row kind, and
         * ListView hands back convertViews by getItemViewType (getTypeFromPosition). Both methods
         * must therefore classify each position the same way, or a recycled view with the wrong
         * holder type would arrive here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArrayList<CalendarModel> calendarModels = new ArrayList<>();
            int type = getArrayListFromPosition(position, calendarModels);
            String month = getCurrentPositionMonth(position);
            LogUtil.d("zhiji_calendar", "type = " + type + "  month = " + month + "  position = " + position);

            String keyStr = getYearMothStr(month);
            MonthConfigModel monthConfigModel = null;
            if (monthConfigModelMap != null && !monthConfigModelMap.isEmpty()) {
                monthConfigModel = monthConfigModelMap.get(keyStr);
            }
            boolean shouldCollapse = monthConfigModel != null && monthConfigModel.isCollapsed;
            if (type == MONTHEMPTY) {
                MonthEmptyHolder monthEmptyHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calendar_month_empty_layout,
                            parent, false);
                    monthEmptyHolder = new MonthEmptyHolder();
                    monthEmptyHolder.monthEmptyTv = (TextView) convertView.findViewById(R.id.calendar_month_empty_tv);
                    monthEmptyHolder.monthEmptyTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    convertView.setTag(monthEmptyHolder);
                } else {
                    monthEmptyHolder = (MonthEmptyHolder) convertView.getTag();
                }
                // This row kind only arises from a collapsed month with text, so monthConfigModel
                // is set here.
                monthEmptyHolder.monthEmptyTv.setText(monthConfigModel.collapsedString);
            } else if (type == MONTHTITLE) {
                MonthTitleHolder monthTitleHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calendar_month_title_layout,
                            parent, false);
                    monthTitleHolder = new MonthTitleHolder();
                    monthTitleHolder.monthTitleLeftTv = (TextView) convertView.findViewById(R.id.calendar_month_title_left_tv);
                    monthTitleHolder.monthTitleDescribeTv = (TextView) convertView.findViewById(R.id.calendar_month_title_describe_tv);
                    monthTitleHolder.describeLayout = convertView.findViewById(R.id.calendar_month_title_describe_layout);
                    monthTitleHolder.monthTitleContentLL = convertView.findViewById(R.id.calendar_month_title_content_ll);
                    convertView.setTag(monthTitleHolder);
                } else {
                    monthTitleHolder = (MonthTitleHolder) convertView.getTag();
                }
                setMonthTitleView(monthTitleHolder.monthTitleLeftTv, monthTitleHolder.monthTitleDescribeTv, monthTitleHolder.describeLayout, monthConfigModelMap, month);
            } else if (type == MONTHFESTIVAL) {
                MonthFestivalHolder monthFestivalHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calendar_month_festival_layout,
                            parent, false);
                    monthFestivalHolder = new MonthFestivalHolder();
                    monthFestivalHolder.monthFestivalTitle = (TextView) convertView.findViewById(R.id.calendar_month_festival_title);
                    monthFestivalHolder.monthFestivalSubtitleLL = convertView.findViewById(R.id.calendar_month_festival_subTitle_ll);
                    convertView.setTag(monthFestivalHolder);
                } else {
                    monthFestivalHolder = (MonthFestivalHolder) convertView.getTag();
                }
                // Recycled festival rows still hold the previous month's subtitles, so they are
                // cleared before rebuilding.
                monthFestivalHolder.monthFestivalSubtitleLL.removeAllViews();
                boolean shouldInitHolidayIcon = false;
                if (monthConfigModelMap != null && !monthConfigModelMap.isEmpty()) {
                    String key = getYearMothStr(month);
                    MonthConfigModel configModel = monthConfigModelMap.get(key);
                    if (configModel != null && !TextUtils.isEmpty(configModel.monthIconUrl) && !TextUtils.isEmpty(configModel.monthTips)) {
                        shouldInitHolidayIcon = true;
                    }
                }
                // A month config with both an icon URL and tips takes precedence over festivalList
                // entries; if the icon fails to load, the oval drawable is shown instead.
                if (shouldInitHolidayIcon) {
                    monthFestivalHolder.monthFestivalTitle.setVisibility(View.GONE);
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calendar_month_festival_subtitle_layout,
                            parent, false);
                    layout.setPadding(0, 0, DeviceUtil.getPixelFromDip(20), DeviceUtil.getPixelFromDip(6));
                    TextView subTitleTv = (TextView) layout.findViewById(R.id.calendar_month_festival_subtitle);
                    ImageView subTitleIconIv = (ImageView) layout.findViewById(R.id.calendar_month_festival_subtitle_icon);
                    subTitleTv.setText(monthConfigModel.monthTips);
                    subTitleTv.setTextColor(Color.parseColor("#111111"));
                    subTitleTv.setMaxLines(99);
                    LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) subTitleIconIv.getLayoutParams();
                    iconParams.width = DeviceUtil.getPixelFromDip(12);
                    iconParams.height = DeviceUtil.getPixelFromDip(12);
                    iconParams.gravity = Gravity.TOP;
                    iconParams.topMargin = DeviceUtil.getPixelFromDip(3);
                    subTitleIconIv.setLayoutParams(iconParams);
                    CtripImageLoader.getInstance().displayImage(monthConfigModel.monthIconUrl, subTitleIconIv, new DrawableLoadListener() {
                        @Override
                        public void onLoadingStarted(String containerId, ImageView view) {

                        }

                        @Override
                        public void onLoadingFailed(String containerId, ImageView view, Throwable throwable) {
                            view.setImageDrawable(getResources().getDrawable(R.drawable.common_calendar_festival_subtitle_oval));
                        }

                        @Override
                        public void onLoadingComplete(String containerId, ImageView view, Drawable drawable) {

                        }
                    });
                    monthFestivalHolder.monthFestivalSubtitleLL.addView(layout);
                } else {
                    FestivalInfo festivalInfo = getCurrentPositionFestival(position);
                    if (festivalInfo != null) {
                        monthFestivalHolder.monthFestivalTitle.setVisibility(View.VISIBLE);
                        monthFestivalHolder.monthFestivalTitle.setText(festivalInfo.title);
                        for (int i = 0; i < festivalInfo.subTitle.size(); i++) {
                            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calendar_month_festival_subtitle_layout,
                                    parent, false);
                            layout.setPadding(0, DeviceUtil.getPixelFromDip(5), DeviceUtil.getPixelFromDip(0), DeviceUtil.getPixelFromDip(10));
                            TextView subTitleTv = (TextView) layout.findViewById(R.id.calendar_month_festival_subtitle);
                            subTitleTv.setTextColor(Color.parseColor("#555555"));
                            subTitleTv.setText(festivalInfo.subTitle.get(i));
                            subTitleTv.setMaxLines(1);
                            ImageView subTitleIconIv = (ImageView) layout.findViewById(R.id.calendar_month_festival_subtitle_icon);
                            subTitleIconIv.setImageDrawable(getResources().getDrawable(R.drawable.common_calendar_festival_subtitle_oval));
                            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) subTitleIconIv.getLayoutParams();
                            iconParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            iconParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            subTitleIconIv.setLayoutParams(iconParams);
                            monthFestivalHolder.monthFestivalSubtitleLL.addView(layout);
                        }
                    }
                }
            } else {
                // Week views are wrapped in a FrameLayout with 5dp side and bottom margins, and
                // the holder is tagged on the wrapper so findWeekViewFromItemView can get the week
                // view back from a list child.
                WeekViewHolder weekViewHolder = null;
                CtripWeekViewBase mCalendarView;
                if (convertView == null) {
                    mCalendarView = getCtripWeekView();
                    FrameLayout mCalendarContainer = new FrameLayout(parent.getContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DeviceUtil.getPixelFromDip(5);
                    params.rightMargin = DeviceUtil.getPixelFromDip(5);
                    params.bottomMargin = DeviceUtil.getPixelFromDip(5);
                    mCalendarContainer.addView(mCalendarView, params);
                    if (mCalendarView != null)
                        mCalendarView.setCalendarViewBase(CtripCalendarViewBase.this);
                    convertView = mCalendarContainer;
                    weekViewHolder = new WeekViewHolder();
                    weekViewHolder.weekView = mCalendarView;
                    mCalendarContainer.setTag(weekViewHolder);
                } else {
                    weekViewHolder = (WeekViewHolder) convertView.getTag();
                    mCalendarView = weekViewHolder.weekView;
                }
                // The setValue hook runs before init on every bind, so subclasses can configure
                // recycled week views too.
                setValue(mCalendarView);
                if (mCalendarView != null) {
                    mCalendarView.init(position, calendarModels, type, month);
                    mCalendarView.setOnTouchListener(this);
                    mCalendarView.setClickable(true);
                    mCalendarView.bindPosition(position);
                }
                if (mTmpView == null) {
                    mTmpView = mCalendarView;
                }
            }

            return convertView;
        }

        /**
         * Marks each day found in the map as date type 3 with the leave name and color. The lookup
         * uses Calendar equality, so keys must equal the cell calendars exactly, time of day
         * included.
         */
        public void setLeaveDayNameMap(Map<Calendar, WorkDayConfigModel> leaveDayNameMap) {
            if (leaveDayNameMap != null) {
                for (ArrayList<CalendarModel> sameMonthCalendars : calendarModelLists) {
                    for (CalendarModel calendarModel : sameMonthCalendars) {
                        if (leaveDayNameMap.containsKey(calendarModel.getCalendar())) {
                            WorkDayConfigModel configModel = leaveDayNameMap.get(calendarModel.getCalendar());
                            if (configModel != null) {
                                calendarModel.setLeaveName(configModel.name);
                                calendarModel.setLeaveColor(configModel.color);
                                calendarModel.setDateType(3);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Resets only days marked 3 by setLeaveDayNameMap, setting them back to -1.
         */
        public void clearLeaveDayNameMap() {
            if (calendarModelLists != null) {
                for (ArrayList<CalendarModel> sameMonthCalendars : calendarModelLists) {
                    for (CalendarModel calendarModel : sameMonthCalendars) {
                        if (calendarModel.getDateType() == 3) {
                            calendarModel.setDateType(-1);
                        }
                    }
                }
            }
        }

        /**
         * Returns the title row of the month after the one holding position, or position itself
         * when it is a title row. With index {0, 6, 12}: position 3 gives 6, position 8 gives 12,
         * and positions at or past the last title give 12.
         */
        private int getNextMonthPosition(int position) {
            if (index.length == 1) {
                return 0;
            }
            for (int i = index.length - 2; i >= 0; i--) {
                if (position > index[i]) {
                    return index[i + 1];
                }
            }
            return 0;
        }

        /**
         * Largest month start not after position; with index {0, 6, 12}, position 8 gives 6.
         */
        private int getCurrentMonthPosition(int position) {
            for (int i = index.length - 1; i >= 0; i--) {
                if (position >= index[i]) {
                    return index[i];
                }
            }
            return 0;
        }

        /**
         * Finds the month that owns position: the slot before the first start greater than
         * position, or the last month once position reaches the last start; the empty branch just
         * keeps scanning. With index {0, 6, 12}, position 7 gives month 1 and position 13 gives
         * month 2. Returns the year, 年, the unpadded month and 月 from cell 7, or an empty string
         * when that month has seven cells or fewer.
         */
        private String getCurrentPositionMonth(int position) {
            int index = 0;
            int value = position;
            for (int i = 0; i < this.index.length; i++) {
                if (position < this.index[i]) {
                    index = i - 1;
                    if (index >= 0) {
                        value = this.index[index];
                    }
                    break;
                } else if (position < this.index[this.index.length - 1]) {

                } else {
                    index = this.index.length - 1;
                    if (index >= 0) {
                        value = this.index[index];
                    }
                    break;
                }
            }
            if (index >= 0 && index < calendarModelLists.size()) {
                if (calendarModelLists.get(index).size() > 7) {
                    return calendarModelLists.get(index).get(7).getCalendar().get(Calendar.YEAR) + "年" + (calendarModelLists.get(index).get(7).getCalendar().get(Calendar.MONTH) + 1) + "月";
                }
            }
            return "";
        }

        /**
         * Uses the same month lookup, then the offset from the month's title row: offset 0 is
         * MONTHTITLE, any other row of a collapsed month with text is MONTHEMPTY, and the last row
         * of a month (or of the whole list) is MONTHFESTIVAL when the month has a holiday config
         * or a matching festival. Everything else is a week row. getArrayListFromPosition must
         * keep these same rules.
         */
        private int getTypeFromPosition(int position) {
            String month = getCurrentPositionMonth(position);
            int type = DAYSNUMBER;
            int indexTmp = 0;
            int value = position;
            for (int i = 0; i < index.length; i++) {
                if (position < index[i]) {
                    indexTmp = i - 1;
                    if (indexTmp >= 0) {
                        value = index[indexTmp];
                    }
                    break;
                } else if (position < index[index.length - 1]) {

                } else {
                    indexTmp = index.length - 1;
                    if (indexTmp >= 0) {
                        value = index[indexTmp];
                    }
                    break;
                }
            }
            int offset = position - value;
            MonthConfigModel monthConfigModel = null;
            if (monthConfigModelMap != null && !monthConfigModelMap.isEmpty()) {
                String monthStr = getYearMothStr(month);
                monthConfigModel = monthConfigModelMap.get(monthStr);
            }
            if (monthConfigModel != null && monthConfigModel.isCollapsed && !TextUtils.isEmpty(monthConfigModel.collapsedString) && offset != 0) {
                return MONTHEMPTY;
            }
            if (offset == 0) {
                type = MONTHTITLE;
            } else {
                boolean isLastLine = false;
                // A row is the month's last when it is the list's final row or sits directly
                // before the next month's title.
                if (position == mTotalWeekCount - 1) {
                    isLastLine = true;
                } else if (indexTmp + 1 < index.length) {
                    if (position == index[indexTmp + 1] - 1) {
                        isLastLine = true;
                    }
                }
                if (isLastLine) {
                    boolean shouldAddHoliday = false;
                    if (monthConfigModelMap != null && monthConfigModelMap.size() > 0) {
                        String key = getYearMothStr(month);
                        MonthConfigModel configModel = monthConfigModelMap.get(key);
                        if (configModel != null && !TextUtils.isEmpty(configModel.monthIconUrl)
                                && !TextUtils.isEmpty(configModel.monthTips))
                            shouldAddHoliday = true;
                    }
                    if (shouldAddHoliday) {
                        type = MONTHFESTIVAL;
                    } else if (festivalList != null && !festivalList.isEmpty()) {
                        for (int i = 0; i < festivalList.size(); i++) {
                            if (calendarModelLists.size() > 0 && calendarModelLists.get(indexTmp).size() > 7 && festivalList.get(i) != null && !TextUtils.isEmpty(festivalList.get(i).year) && !TextUtils.isEmpty(festivalList.get(i).month)) {
                                if (calendarModelLists.get(indexTmp).get(7).getCalendar().get(Calendar.YEAR) == Integer.parseInt(festivalList.get(i).year)
                                        && (calendarModelLists.get(indexTmp).get(7).getCalendar().get(Calendar.MONTH) + 1) == Integer.parseInt(festivalList.get(i).month)) {
                                    type = MONTHFESTIVAL;
                                    break;
                                }
                            }
                        }
                    } else {
                        type = DAYSNUMBER;
                    }
                }
            }
            return type;
        }

        /**
         * Classifies position like getTypeFromPosition and, for week rows, adds that week's seven
         * cells to calendarModels: offset k takes cells (k-1)*7 to (k-1)*7+6, so offset 3 takes
         * cells 14 to 20. A row whose seven cells would run past the month's list adds nothing but
         * still returns DAYSNUMBER.
         */
        private int getArrayListFromPosition(int position, ArrayList<CalendarSelectViewHelper.CalendarModel> calendarModels) {
            int indexTmp = 0;
            int value = position;

            for (int i = 0; i < this.index.length; i++) {
                if (position < this.index[i]) {
                    indexTmp = i - 1;
                    if (indexTmp >= 0) {
                        value = this.index[indexTmp];
                    }
                    break;
                } else if (position < this.index[this.index.length - 1]) {

                } else {
                    indexTmp = this.index.length - 1;
                    if (indexTmp >= 0) {
                        value = this.index[indexTmp];
                    }
                    break;
                }
            }
            int offset = position - value;
            MonthConfigModel monthConfigModel = null;
            if (monthConfigModelMap != null && !monthConfigModelMap.isEmpty()) {
                String key = getYearMothStr(getCurrentPositionMonth(position));
                monthConfigModel = monthConfigModelMap.get(key);
            }
            if (monthConfigModel != null && monthConfigModel.isCollapsed && !TextUtils.isEmpty(monthConfigModel.collapsedString) && offset != 0) {
                return MONTHEMPTY;
            }
            if (offset == 0) {
                return MONTHTITLE;
            }
            boolean isLastLine = false;
            if (position == mTotalWeekCount - 1) {
                isLastLine = true;
            } else if (indexTmp + 1 < index.length) {
                if (position == index[indexTmp + 1] - 1) {
                    isLastLine = true;
                }
            }
            if (isLastLine) {
                String month = getCurrentPositionMonth(position);
                boolean shouldAddHoliday = false;
                if (monthConfigModelMap != null && monthConfigModelMap.size() > 0) {
                    String key = getYearMothStr(month);
                    MonthConfigModel configModel = monthConfigModelMap.get(key);
                    if (configModel != null && !TextUtils.isEmpty(configModel.monthIconUrl)
                            && !TextUtils.isEmpty(configModel.monthTips))
                        shouldAddHoliday = true;
                }
                if (shouldAddHoliday) {
                    return MONTHFESTIVAL;
                } else if (festivalList != null && !festivalList.isEmpty()) {
                    for (int i = 0; i < festivalList.size(); i++) {
                        if (calendarModelLists.size() > 0 && indexTmp >= 0 && indexTmp < calendarModelLists.size() && calendarModelLists.get(indexTmp).size() > 7 && festivalList.get(i) != null && !TextUtils.isEmpty(festivalList.get(i).year) && !TextUtils.isEmpty(festivalList.get(i).month)) {
                            if (calendarModelLists.get(indexTmp).get(7).getCalendar().get(Calendar.YEAR) == Integer.parseInt(festivalList.get(i).year)
                                    && (calendarModelLists.get(indexTmp).get(7).getCalendar().get(Calendar.MONTH) + 1) == Integer.parseInt(festivalList.get(i).month)) {
                                return MONTHFESTIVAL;
                            }
                        }
                    }
                }
            }
            if (offset >= 1) {
                if (!isLastLine) {
                    String month = getCurrentPositionMonth(position);
                    boolean shouldAddHoliday = false;
                    if (monthConfigModelMap != null && monthConfigModelMap.size() > 0) {
                        String key = getYearMothStr(month);
                        MonthConfigModel configModel = monthConfigModelMap.get(key);
                        if (configModel != null && !TextUtils.isEmpty(configModel.monthIconUrl)
                                && !TextUtils.isEmpty(configModel.monthTips))
                            shouldAddHoliday = true;
                    }
                    if (!shouldAddHoliday && festivalList != null && !festivalList.isEmpty()) {
                        for (int i = 0; i < festivalList.size(); i++) {
                            if (calendarModelLists.size() > 0 && indexTmp >= 0 && indexTmp < calendarModelLists.size() && calendarModelLists.get(indexTmp).size() > 7 && festivalList.get(i) != null && !TextUtils.isEmpty(festivalList.get(i).year) && !TextUtils.isEmpty(festivalList.get(i).month)) {
                                if (calendarModelLists.get(indexTmp).get(7).getCalendar().get(Calendar.YEAR) == Integer.parseInt(festivalList.get(i).year)
                                        && (calendarModelLists.get(indexTmp).get(7).getCalendar().get(Calendar.MONTH) + 1) == Integer.parseInt(festivalList.get(i).month)) {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (indexTmp >= 0 && indexTmp < calendarModelLists.size()) {
                    ArrayList<CalendarSelectViewHelper.CalendarModel> calendar = calendarModelLists.get(indexTmp);
                    if (((offset - 1) * 7) >= 0 && (offset - 1) * 7 + 6 < calendar.size()) {
                        ArrayList<CalendarModel> tmpCalendar = new ArrayList<>();
                        for (int i = 0; i < 7; i++) {
                            tmpCalendar.add(calendar.get((offset - 1) * DAYS_PER_WEEK + i));
                        }
                        calendarModels.addAll(tmpCalendar);
                    }
                }
            }

            return DAYSNUMBER;
        }

        /**
         * Returns the festivalList entry drawn in the month's last row, or null for every other
         * row, for months whose holiday config takes precedence, and when nothing matches.
         */
        private FestivalInfo getCurrentPositionFestival(int position) {
            int index = 0;
            int value = position;
            for (int i = 0; i < this.index.length; i++) {
                if (position < this.index[i]) {
                    index = i - 1;
                    if (index >= 0) {
                        value = this.index[index];
                    }
                    break;
                } else if (position < this.index[this.index.length - 1]) {

                } else {
                    index = this.index.length - 1;
                    if (index >= 0) {
                        value = this.index[index];
                    }
                    break;
                }
            }
            int offset = position - value;
            if (offset == 0)
                return null;
            boolean isLastLine = false;
            if (position == mTotalWeekCount - 1) {
                isLastLine = true;
            } else if (index + 1 < this.index.length) {
                if (position == this.index[index + 1] - 1) {
                    isLastLine = true;
                } else
                    return null;
            } else
                return null;
            String month = getCurrentPositionMonth(position);
            boolean shouldAddHoliday = false;
            if (monthConfigModelMap != null && monthConfigModelMap.size() > 0) {
                String key = getYearMothStr(month);
                MonthConfigModel configModel = monthConfigModelMap.get(key);
                if (configModel != null && !TextUtils.isEmpty(configModel.monthIconUrl)
                        && !TextUtils.isEmpty(configModel.monthTips))
                    shouldAddHoliday = true;
            }
            if (shouldAddHoliday) {
                return null;
            } else if (festivalList != null && !festivalList.isEmpty()) {
                for (int i = 0; i < festivalList.size(); i++) {
                    if (calendarModelLists.size() > 0 && calendarModelLists.get(index).size() > 7 && festivalList.get(i) != null && !TextUtils.isEmpty(festivalList.get(i).year) && !TextUtils.isEmpty(festivalList.get(i).month)) {
                        if (calendarModelLists.get(index).get(7).getCalendar().get(Calendar.YEAR) == Integer.parseInt(festivalList.get(i).year)
                                && (calendarModelLists.get(index).get(7).getCalendar().get(Calendar.MONTH) + 1) == Integer.parseInt(festivalList.get(i).month)) {
                            return festivalList.get(i);
                        }
                    }
                }
            }
            return null;
        }

        class WeekViewHolder extends Object {
            CtripWeekViewBase weekView;
        }

        class MonthTitleHolder extends Object {
            TextView monthTitleLeftTv;
            TextView monthTitleDescribeTv;
            View describeLayout;
            LinearLayout monthTitleContentLL;
        }

        class MonthFestivalHolder extends Object {
            TextView monthFestivalTitle;
            LinearLayout monthFestivalSubtitleLL;
        }

        class MonthEmptyHolder extends Object {
            TextView monthEmptyTv;
        }

        public View getSelectDayView() {
            return selectDayView;
        }

        /**
         * On ACTION_DOWN, when the list has a touch listener, records the pressed day for sliding
         * selection and redraws the row. The detector returns true only on a single tap, since
         * scroll and fling report false. Only then are the tapped cell and its pop-up anchor
         * worked out and true returned, so ordinary drags still reach the list. An anchor cell
         * with itemWidth 100 and x 250 gets left 200.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            currenTouchView = v;
            if (event.getAction() == MotionEvent.ACTION_DOWN && mListView != null && mListView.getOnListViewTouchListener() != null) {
                CtripWeekViewBase weekViewBase = findWeekViewFromItemView(v);
                if (weekViewBase != null && weekViewBase.getType() == DAYSNUMBER) {
                    CalendarSelectViewHelper.CalendarModel clickModel = weekViewBase.getDateFromOffset(event.getX());
                    if (clickModel != null && clickModel.getCalendar() != null) {
                        CtripCalendarViewBase.this.currentSlidPressDate = clickModel.getCalendar();
                        weekViewBase.invalidate();
                    }
                }
            }
            boolean result = mGestureDetector.onTouchEvent(event);
            if (mListView != null && mListView.isEnabled() && result) {
                CtripWeekViewBase weekViewBase = findWeekViewFromItemView(v);
                if (weekViewBase != null && weekViewBase.getType() == DAYSNUMBER) {
                    CalendarModel clickModel = weekViewBase.getDateFromOffset(event.getX());
                    selectDayView = weekViewBase.getSelectDayPopView(event.getX());
                    int itemWidth = weekViewBase.getItemWidth();
                    int left = (int) (event.getX() / itemWidth) * itemWidth;
                    int[] location = new int[2];
                    weekViewBase.getLocationOnScreen(location);
                    // The anchor keeps the row's on-screen y, but its x becomes the cell's left
                    // edge within the row.
                    location[0] = left;
                    selectDayView.setTag(location);
                    // Only days inside the displayed month are selectable; padding days from
                    // neighbouring months are ignored.
                    if (clickModel != null && clickModel.isWithinCurrentMonth()) {
                        onDateTapped(clickModel);
                    }
                }
                return true;
            }
            return false;
        }

        private void onDateTapped(CalendarModel clickModel) {
            try {
                // Single-select calendars log the tap before selecting; any logging failure is
                // swallowed so selection still happens.
                if (CtripCalendarViewBase.this instanceof CtripCalendarViewForSingle) {
                    CtripCalendarViewBase.this.onSelectedLog("exclusive");
                    CtripCalendarViewBase.this.onSelectedLog2("exclusive", clickModel, null, null);
                }
            } catch (Exception e) {
            }
            onDateSelected(clickModel);
        }

        private void onDateTappedLong(CalendarModel clickModel) {
            onDateSelectedLong(clickModel);
        }

        public int[] getIndex() {
            return index;
        }

        public void setIndex(int[] index) {
            this.index = index;
        }

        /**
         * Only onSingleTapUp reports a handled event, so onTouch treats taps alone as clicks; long
         * press does nothing.
         */
        class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }
        }

        public List<ArrayList<CalendarSelectViewHelper.CalendarModel>> getCalendarModelLists() {
            return calendarModelLists;
        }

        public CtripWeekViewBase getTmpView() {
            return mTmpView;
        }
    }

    /**
     * Accepts either a bare week view or the wrapper tagged in getView; title, festival, empty and
     * footer rows return null.
     */
    CtripWeekViewBase findWeekViewFromItemView(View view) {
        if (view instanceof CtripWeekViewBase) {
            return (CtripWeekViewBase) view;
        } else if (view != null && view.getTag() instanceof WeeksAdapter.WeekViewHolder) {
            return ((WeeksAdapter.WeekViewHolder) view.getTag()).weekView;
        }
        return null;
    }


    /**
     * Finds the first and last visible week rows, takes the first in-month day of the first row
     * and the last in-month day of the last row, and calls onVisiableDateChange only when that
     * pair differs from the last one reported and is not null at both ends. Any exception is
     * logged and the report is skipped.
     */
    private void getStartAndEndVisiableDay() {
        try {
            Calendar start = null;
            Calendar end = null;
            Integer startPosition = null;
            Integer endPosition = null;

            for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
                View view = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                CtripWeekViewBase weekView = findWeekViewFromItemView(view);
                if (weekView == null) {
                    continue;
                }
                if (startPosition == null) {
                    startPosition = i;
                }
                endPosition = i;
            }
            if (startPosition != null && endPosition != null) {
                ArrayList<CalendarSelectViewHelper.CalendarModel> startModels = new ArrayList<>();
                weeksAdapter.getArrayListFromPosition(startPosition, startModels);

                ArrayList<CalendarSelectViewHelper.CalendarModel> endModels = new ArrayList<>();
                weeksAdapter.getArrayListFromPosition(endPosition, endModels);

                for (int i = 0; i < startModels.size(); i++) {
                    CalendarModel calendarModel = startModels.get(i);
                    if (calendarModel.isWithinCurrentMonth()) {
                        start = calendarModel.getCalendar();
                        break;
                    }
                }

                for (int i = 0; i < endModels.size(); i++) {
                    CalendarModel calendarModel = endModels.get(i);
                    if (calendarModel.isWithinCurrentMonth()) {
                        end = calendarModel.getCalendar();
                    }
                }
            }

            boolean dateNotChange = CalendarUtils.calendarsIsSameDay(start, lastVisiableStartCalendar) &&
                    CalendarUtils.calendarsIsSameDay(end, lastVisiableEndCalendar);
            if (dateNotChange || (start == null && end == null)) {
                return;
            }
            lastVisiableStartCalendar = start;
            lastVisiableEndCalendar = end;
            onVisiableDateChange(start, end);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("visibility_Date  erro");
        }
    }

    /**
     * Hook called with the first and last in-month days shown when the visible range changes; the
     * base does nothing.
     */
    public void onVisiableDateChange(Calendar visiableStartCalendar, Calendar visiableEndCalendar) {
    }

    public void onLeftDateSelected(CtripCalendarSelectModel calendarSelectModel) {

    }

    public void onRightDataSelected(CtripCalendarSelectModel calendarSelectModel) {

    }

    protected boolean isbIsLeft() {
        return bIsLeft;
    }

    protected void setbIsLeft(boolean bIsLeft) {
        this.bIsLeft = bIsLeft;
    }


    void privateOnRangeDateSelected(CalendarDateSelectionDisplayModel selectedDisplayModel) {

    }

    public void onTabSelected(int index) {
    }

    protected void initTopCustomView() {
    }

    public void setCalendarSingleSelectListener(OnCalendarSingleSelectListener calendarSingleSelectListener) {
        this.calendarSingleSelectListener = calendarSingleSelectListener;
    }

    public void setCalendarSingleSelectDateModelListener(OnCalendarSingleSelectDateModelListener calendarSingleSelectDateModelListener) {
        this.calendarSingleSelectDateModelListener = calendarSingleSelectDateModelListener;
    }

    @Deprecated
    public void setCalendarDoubleSelectListener(OnCalendarDoubleSelectListener calendarDoubleSelectListener) {
        this.calendarDoubleSelectListener = calendarDoubleSelectListener;
    }

    public void setCalendarIntervalSelectListener(OnCalendarIntervalSelectListener calendarIntervalSelectListener) {
        this.calendarIntervalSelectListener = calendarIntervalSelectListener;
    }

    public interface OnCalendarSingleSelectListener {
        void onCalendarSingleSelected(Calendar date);
    }

    public interface OnCalendarSingleSelectDateModelListener {
        void onCalendarSingleSelectedDateModel(CtripCalendarSingleSelectModel calendarSingleSelectModel);
    }

    @Deprecated
    public interface OnCalendarDoubleSelectListener {
        void onCalendarDoubleSelected(Calendar leftSelect, Calendar rightSelect);
    }

    public interface OnCalendarIntervalSelectListener {

        void onLeftDateSelected(CtripCalendarSelectModel calendarSelectModel);

        void onRightDataSelected(CtripCalendarSelectModel calendarSelectModel);
    }

    public boolean isFromH5View() {
        return isFromH5View;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Jumps straight to the title row of the month holding calendar. Months are counted as year*12
     * + month, and the difference from the first shown month (read from cell 7) indexes the index
     * array; an out-of-range month goes to row 0. When the target is next month and today is the
     * current month's last day, one row earlier is selected. The cast works because
     * initWeekApapter adds a footer before setting the adapter, so ListView wraps it in a
     * HeaderViewListAdapter.
     */
    protected void scrollTo(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        try {
            if (mListView == null || mListView.getAdapter() == null) {
                return;
            }
            WeeksAdapter weeksAdapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
            List<ArrayList<CalendarModel>> dateLists = weeksAdapter.getCalendarModelLists();
            if (dateLists.size() > 0 && dateLists.get(0).size() > 8) {
                int anchorMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                Calendar firstDay = dateLists.get(0).get(7).getCalendar();/* 此项为显示第一个月 */
                int currentMonth = firstDay.get(Calendar.YEAR) * 12 + firstDay.get(Calendar.MONTH);
                int monthDiff = anchorMonth - currentMonth;
                int arrays[] = weeksAdapter.getIndex();
                int position = 0;
                if (monthDiff >= 0 && monthDiff < arrays.length) {
                    position = arrays[monthDiff];
                }
                Calendar present = DateUtil.getCurrentCalendar(); /* 当前月 */
                int presentMonth = present.get(Calendar.YEAR) * 12 + present.get(Calendar.MONTH);
                if (anchorMonth - presentMonth == 1 && present.get(Calendar.DAY_OF_MONTH) >= present.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    position = position - 1;
                }
                if (position >= 0) {
                    mListView.setSelection(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls smoothly to the week holding calendar. The row is the month's title row plus
     * MonthDisplayHelper's zero-based row of the day, under its default Sunday week start. A day
     * in row 0 lands on the title row with no offset. Otherwise the target is the week before the
     * day's week, pulled up by one row height below the header height, so the day's own week sits
     * just under the floating header. For example, a month starting at row 12 with the day in row
     * 2 targets row 14, leaving row 15 under the header.
     */
    protected void scrollToDay(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        if (mListView == null || mListView.getAdapter() == null) {
            return;
        }
        WeeksAdapter weeksAdapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
        List<ArrayList<CalendarModel>> dateLists = weeksAdapter.getCalendarModelLists();
        if (dateLists.size() > 0 && dateLists.get(0).size() > 8) {
            int anchorMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            Calendar firstDay = dateLists.get(0).get(7).getCalendar();/* 此项为显示第一个月 */
            int currentMonth = firstDay.get(Calendar.YEAR) * 12 + firstDay.get(Calendar.MONTH);
            int monthDiff = anchorMonth - currentMonth;
            int arrays[] = weeksAdapter.getIndex();
            int position = 0;
            if (monthDiff >= 0 && monthDiff < arrays.length) {
                position = arrays[monthDiff];
            }
            int dayPosition = calendar.get(Calendar.DAY_OF_MONTH);
            MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            position += monthDisplayHelper.getRowOf(dayPosition);
            final int finalPosition = position;
            if (position >= 0) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The post can run after onDestroyView has cleared mListView, hence the
                        // check.
                        if (mListView == null) return;
                        scrollToDayPosition = finalPosition;
                        int offset = 0;
                        int itemType = CtripCalendarViewBase.this.weeksAdapter.getTypeFromPosition(finalPosition);
                        if (itemType != MONTHTITLE) {
                            offset = monthTitleHeight - CalendarUtils.getCurrLineHeight(mIsShowFourLines);
                        }
                        if (scrollDuration > 0) {
                            mListView.smoothScrollToPositionFromTop(finalPosition, offset, scrollDuration);
                        } else {
                            mListView.smoothScrollToPositionFromTop(finalPosition, offset);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns a new mutable map on every call, so callers add their own keys without affecting
     * each other; mode is "layer" or "page".
     */
    protected Map<String, Object> getLogMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("biztype", bizType);
        if (isOpenViewCalendar) {
            map.put("mode", "layer");
        } else {
            map.put("mode", "page");
        }
        return map;
    }

    /**
     * Sliding selection only shows its style tips when tip text was supplied.
     */
    boolean isSupportSlidingSelectedStyleTypeTips() {
        return TextUtils.isEmpty(mSelectedStyleTypeTips) ? false : isSupportSlidingSelection;
    }

    public void setOpenViewCalendar(boolean openViewCalendar) {
        isOpenViewCalendar = openViewCalendar;
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    /**
     * The error dialogs finish the page only when it is hosted in CalendarSelectActivity; in a
     * dialog host nothing closes.
     */
    @Override
    public void onSingleBtnClick(String tag) {
        if (StringUtil.emptyOrNull(tag)) {
            return;
        }
        if (tag.equals("error dialog")) {
            if (getActivity() != null && getActivity() instanceof CalendarSelectActivity) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onNegtiveBtnClick(String tag) {
        if (StringUtil.emptyOrNull(tag)) {
            return;
        }
        if ("error dialog with call".equals(tag)) {
            if (getActivity() != null && getActivity() instanceof CalendarSelectActivity) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPositiveBtnClick(String tag) {
        if (StringUtil.emptyOrNull(tag)) {
            return;
        }
        if ("error dialog with call".equals(tag)) {
            // Starts a call to the channel number fetched through the bus before finishing the
            // page.
            Bus.callData(mCtripBaseActivity, "call/goCall", mCtripBaseActivity, Bus.callData(FoundationContextHolder.context, "call/getChannelNumber"), null, null);
            if (getActivity() != null && getActivity() instanceof CalendarSelectActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * Turns a month title into a "yyyyMM" key by removing 年 and 月, reading the first four
     * characters as the year and the rest as the month, and zero-padding months below 10: a title
     * with month 3 ends in "03". A string that is already "yyyyMM" comes back unchanged. Null,
     * short or non-numeric input returns an empty string.
     */
    private static String getYearMothStr(String s) {
        if (s == null) {
            return "";
        }
        try {
            s = s.replace("年", "");
            s = s.replace("月", "");
            int year = Integer.parseInt(s.substring(0, 4)), month = Integer.parseInt(s.substring(4, s.length()));
            String monthStr = "";
            if (month >= 10) {
                monthStr = monthStr + month;
            } else {
                monthStr = "0" + month;
            }
            String key = year + monthStr;
            return key;
        } catch (Exception e) {
            return "";
        }
    }

    // 选中时的交互
    void onSelectedLog(String fromType) {
        Map<String, Object> map = getLogMap();
        map.put("type", fromType);
        UBTLogUtil.logAction("c_platform_calendar_select", map);
    }

    // 选中时的交互2 带日期
    void onSelectedLog2(String fromType, CalendarModel dateDetail, Calendar selectDate1, Calendar selectDate2) {
        Map<String, Object> map = getLogMap();
        map.put("fromType", fromType);
        if (dateDetail != null) {
            map.put("dateDetail", dateDetail.toLogString());
        }
        map.put("leftSelectDate", CtripCalendarUtil.calendar2yyyyMMdd(selectDate1));
        map.put("rightSelectDate", CtripCalendarUtil.calendar2yyyyMMdd(selectDate2));
        try {
            map.put("selectDatesDetail", logSelectedDateDetail(selectDate1, selectDate2));
        } catch (Exception e) {
        }
        UBTLogUtil.logMetric("o_platform_calendar_select_date_detail", 0f, map);
    }

    //选中日期相关
    private String logSelectedDateDetail(Calendar selectDate1, Calendar selectDate2) {
        if (selectDate1 == null) {
            return null;
        }
        int count = 0;
        String result = null;
        for (ArrayList<CalendarModel> calendarModels : allDates) {
            for (CalendarModel model : calendarModels) {
                if (model == null) {
                    continue;
                }
                if (model.isWithinCurrentMonth() == false) {
                    continue;
                }
                if (result == null) {
                    if (CtripCalendarUtil.calendarsIsSameDay(selectDate1, model.getCalendar())) {
                        result = model.toLogString() + ",";
                        count++;
                        if (selectDate2 == null) {
                            return result;
                        }
                    } else {
                        continue;
                    }
                } else {
                    result += model.toLogString() + ",";
                    count++;
                    if (count >= 10) {
                        return result;
                    }
                    if (CtripCalendarUtil.calendarsIsSameDay(selectDate2, model.getCalendar())) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    // 关闭日历时的交互
    void onClosePagerLog() {
        if (dismissType == null) {
            return;
        }
        Map<String, Object> map = getLogMap();
        map.put("scroll", "v");
        map.put("dismissType", dismissType);
        UBTLogUtil.logAction("c_platform_calendar_close", map);
    }

    private void onSelectedTabLog() {
        Map<String, Object> map = getLogMap();
        map.put("scroll", "v");
        UBTLogUtil.logAction("c_platform_calendar_tab", map);
    }

    void onCloseButtonClickLog() {
        Map<String, Object> logTagMap = getLogMap();
        logTagMap.put("scroll", "v");
        UBTLogUtil.logMetric("o_bbz_calendar_btn_close", Float.valueOf(0f), logTagMap);
    }

    /**
     * Logged on every refreshCalendarData call, including calls that then return early.
     */
    private static void logReloadParams(CtripCalendarModel ctripCalendarModel) {
        Map<String, Object> logTagMap = new HashMap<>();
        logTagMap.put("configuration", CalendarUtils.getConfigurationString(ctripCalendarModel));
        UBTLogUtil.logTrace("o_platform_calendar_reload", logTagMap);
    }

    /**
     * The close reason is recorded first, so later reasons set during the close cannot overwrite
     * it.
     */
    protected void onViewCalendarCloseButtonClick() {
        setDismissType(DISMISSTYPE_CLOSEBTN);
        onCloseButtonClickLog();
        finishActivity();
    }

    private ImageView mTipsCustomIv;

    /**
     * Unregisters the dismiss event first, resets the shared helper's model when allowed, and
     * cancels the list's auto-scroll. View references are then cleared, so delayed runnables that
     * check mListView do nothing. The close log is sent last, after dismissType has been set by
     * whichever path closed the calendar.
     */
    @Override
    public void onDestroyView() {
        unRegisterEvent();
        if (isResetDataAtDestroy) {
            CalendarSelectViewHelper.getInstance().resetCalendarModel();
        }
        if (mListView != null) {
            mListView.cacleAutoScroll();
        }
        currenTouchView = null;
        mCalendarViewTitle = null;
        mContent = null;
        mListView = null;
        mPartProcessLayout = null;
        mTipTextView = null;
        mTitleView = null;
        mTitleViewHolder = null;
        mTopContainer = null;
        mTopTabsHolder = null;
        selectDayView = null;
        dimssSinglePopupWindow();
        super.onDestroyView();
        onClosePagerLog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recomputes the top blank height and the confirm button width for the new window size, then
     * rebinds the rows.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeCalendarMaginTop();
        if (mConfirmBtnTopView != null) {
            mConfirmBtnTopView.adaptaConfimBtnWidth();
        }
        requestAdapterDataChange();
    }

    CtripCalendarDialogDelegate getCalendarDialogDelegate() {
        return mCalendarDialogDelegate;
    }

    void setCalendarDialogDelegate(CtripCalendarDialogDelegate calendarDialogDelegate) {
        mCalendarDialogDelegate = calendarDialogDelegate;
    }

    /**
     * For the plain button, the keep-enabled flag overrides clickAble and picks a 4dp rounded blue
     * or grey background; the new-style view receives the raw clickAble value.
     */
    void setComfimBtnClickAble(boolean clickAble) {
        if (comfimBtnView != null) {
            boolean enabled = clickAble;
            if (isConfirmButtonKeepEnabled) {
                enabled = true;
            }
            int roundRadius = 4;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DeviceUtil.getPixelFromDip(roundRadius));
            drawable.setColor(enabled ? CtripCalendarTheme.CALENDAR_BLUE
                    : Color.parseColor("#CCCCCC"));

            comfimBtnView.setEnabled(enabled);

            comfimBtnView.setBackground(drawable);
        }

        if (mConfirmBtnTopView != null) {
            mConfirmBtnTopView.updateComfimBtnStyle(clickAble);
        }
    }

    /**
     * Null means no multi-selection count; a subclass returning a value makes addBottomConfirmView
     * use the new-style view showing that count.
     */
    Integer getMultipleSelectedCount() {
        return null;
    }


    /**
     * Creates the adapter once. A zero-height footer is added first, so ListView wraps the adapter
     * in a HeaderViewListAdapter, which every cast of getAdapter in this class relies on. Later
     * calls only notify the adapter and do not re-read allDates or nTotalMonth. The observer asks
     * the list to lay itself out again whenever the data changes.
     */
    protected void initWeekApapter() {
        if (mListView == null) {
            return;
        }
        if (weeksAdapter == null) {
            weeksAdapter = new WeeksAdapter(getActivity(), allDates, nTotalMonth, mIsShowFourLines);

            // 数据变化时重新布局列表
            weeksAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (mListView != null) {
                        mListView.requestLayout();
                    }
                }
            });
            if (mListView.getFooterViewsCount() < 1) {
                View footView = new View(getActivity());
                footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                footView.setBackgroundColor(getResources().getColor(R.color.main_bg));
                mListView.addFooterView(footView);
            }
            mListView.setAdapter(weeksAdapter);

        } else {
            weeksAdapter.notifyDataSetChanged();
        }

        initListViewFooterTips();
    }

    /**
     * The footer tip is inflated and added once, then its text is updated on every call; nothing
     * is added when footerTips is empty. A transparent selector and disabled footer dividers keep
     * the footers plain.
     */
    private void initListViewFooterTips() {
        if (mListView != null && weeksAdapter != null && getActivity() != null) {
            mListView.setSelector(new ColorDrawable(0));
            mListView.setFooterDividersEnabled(false);
            if (StringUtil.isNotEmpty(footerTips)) {
                if (footTipsLayout == null) {
                    footTipsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.common_calendar_foottips_layout, null);
                    mListView.addFooterView(footTipsLayout);
                }
                TextView mFooterTips = (TextView) footTipsLayout.findViewById(R.id.calendar_foottips_tv);
                mFooterTips.setText(footerTips);
            }
        }
    }


    /**
     * Bitmaps stored for subclasses through these protected getters and setters; this class only
     * holds them.
     */
    protected Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    protected void setNormalBitmap(Bitmap bitmap) {
        this.normalBitmap = bitmap;
    }

    protected Bitmap getSelectBitmap() {
        return selectBitmap;
    }

    protected void setSelectBitmap(Bitmap bitmap) {
        this.selectBitmap = bitmap;
    }

    protected Bitmap getSelectBackBitmap() {
        return selectBackBitmap;
    }

    protected void setSelectBackBitmap(Bitmap bitmap) {
        this.selectBackBitmap = bitmap;
    }

    protected Bitmap getWorkBitmap() {
        return workBitmap;
    }

    protected void setWorkBitmap(Bitmap bitmap) {
        this.workBitmap = bitmap;
    }

    protected Bitmap getRestBitmap() {
        return restBitmap;
    }

    protected void setRestBitmap(Bitmap bitmap) {
        this.restBitmap = bitmap;
    }

    protected Bitmap getDuringBitmap() {
        return duringBitmap;
    }

    protected void setDuringBitmap(Bitmap bitmap) {
        this.duringBitmap = bitmap;
    }


    /**
     * Shows one toast-style pop-up at a time, skipping new messages while one is showing, and
     * schedules its dismissal 2000 ms later. A failing showAtLocation is ignored, and the dismiss
     * runnable then finds nothing showing.
     */
    void showSinglePopupWindow(Activity activity, String message) {
        if (!StringUtil.isEmpty(message) && activity != null) {
            if (singlePopupWindow == null || !singlePopupWindow.isShowing()) {
                View contentView = CalendarUtils.createToastView(activity, message);
                singlePopupWindow = new CalendarToastPopupWindow(activity, contentView);
                try {
                    singlePopupWindow.showAtLocation(getPopupWindowParentView(), Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimssSinglePopupWindow();
                    }
                }, 2000);
            }
        }
    }

    void dimssSinglePopupWindow() {
        try {
            if (singlePopupWindow != null && singlePopupWindow.isShowing()) {
                singlePopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first and last in-month days of the visible week rows as a two-element array;
     * either end stays null when no week row with in-month days is visible.
     */
    public Calendar[] getVisibleDateRange() {
        if (mListView == null || mListView.getAdapter() == null) {
            return new Calendar[]{null, null};
        }
        WeeksAdapter weeksAdapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
        Calendar start = null;
        Calendar end = null;
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
            ArrayList<CalendarModel> models = new ArrayList<>();
            int type = weeksAdapter.getArrayListFromPosition(i, models);
            if (type != 1 || models.isEmpty()) {
                continue;
            }
            for (CalendarModel model : models) {
                if (model.isWithinCurrentMonth()) {
                    if (start == null) {
                        start = model.getCalendar();
                    }
                    end = model.getCalendar();
                }
            }
        }
        return new Calendar[]{start, end};
    }

    /**
     * 获取当前可见的周（7 天）列表
     */
    public List<ArrayList<CalendarModel>> getCurrentVisibleDates() {
        if (mListView == null || mListView.getAdapter() == null) {
            return new ArrayList<>();
        }
        WeeksAdapter weeksAdapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
        List<ArrayList<CalendarModel>> result = new ArrayList<>();
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
            ArrayList<CalendarModel> models = new ArrayList<>();
            int type = weeksAdapter.getArrayListFromPosition(i, models);
            if (type == 1 && !models.isEmpty()) {
                result.add(models);
            }
        }
        return result;
    }


    /**
     * 获取可见 items
     */
    public List<Pair<Integer, List<CalendarModel>>> getCurrentVisibleItemList() {
        if (mListView == null || mListView.getAdapter() == null) {
            return new ArrayList<>();
        }
        WeeksAdapter weeksAdapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();

        List<Pair<Integer, List<CalendarModel>>> result = new ArrayList<>();
        for (int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++) {
            ArrayList<CalendarModel> models = new ArrayList<>();
            // getArrayListFromPosition 会为models赋值
            int type = weeksAdapter.getArrayListFromPosition(i, models);
            Pair<Integer, List<CalendarModel>> pair = new Pair<>(type, models);
            result.add(pair);
        }
        return result;
    }
    CtripCalendarModel mCalendarModel;

    /**
     * Falls back to the inflated content before the fragment's view is attached.
     */
    View getPopupWindowParentView() {
        View parentView = getView();
        return parentView == null ? mContent : parentView;
    }

    boolean isInCalendarActivity() {
        return getActivity() instanceof CalendarSelectActivity;
    }

    private static final String COMMON_DISMISS_TAG = "dismiss_common_calendar_tag";

    /**
     * Any event posted under the shared dismiss tag closes this calendar, whichever page posted
     * it.
     */
    private void registerEvent() {
        CtripEventCenter.getInstance().register(this, COMMON_DISMISS_TAG, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String eventName, JSONObject message) {
                finishActivity();
            }
        });
    }

    private void unRegisterEvent() {
        CtripEventCenter.getInstance().unregister(this, COMMON_DISMISS_TAG);
    }

    /**
     * Inside CalendarSelectActivity the activity is finished; any other host relies on the dialog
     * delegate, and without one nothing closes.
     */
    public void dismissCalendar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 在 CalendarSelectActivity 内，finish掉当前页面返回到父层
        if (isInCalendarActivity()) {
            activity.finish();
        } else {
            // 否则使用委托关闭 dialog
            if (mCalendarDialogDelegate != null) {
                mCalendarDialogDelegate.dismissCalendar();
            }
        }
    }

    protected void prepareData() {
        prepareData(mCalendarModel);
    }

    /**
     * Uses the given model or, when it is null, the model and jump-first flag from the extras,
     * then copies the model's settings into fields. mPlatform is taken only on the first call with
     * a model. Sliding selection is only switched on here, and only for interval calendars. The
     * festival list is looked up only when locate info exists.
     */
    private void prepareData(CtripCalendarModel ctripCalendarModel) {
        if (ctripCalendarModel == null && mExtraData != null) {
            bIsJumpFirst = mExtraData.getBoolean("key_calendar_jumpfirst");
            ctripCalendarModel = (CtripCalendarModel) mExtraData.getSerializable("key_CtripCalendarModel");
        }
        if (ctripCalendarModel != null) {
            mShowVacationIcon = ctripCalendarModel.getShowVacationIcon();
            mShowHolidayBar = ctripCalendarModel.getShowHolidayBar();
            mIsShowToday = ctripCalendarModel.getShowToday();
            mCalendarTheme = ctripCalendarModel.getCalendarTheme();
            mTitleBarColor = ctripCalendarModel.getTitleBarColor();
            bizType = ctripCalendarModel.getBizType();
            mIsShowFourLines = ctripCalendarModel.getIsShowFourLines();
            mIsDefaultDisable = ctripCalendarModel.getIsDefaultDisable();
            mTopTabNames = ctripCalendarModel.getTopTabNames();
            mTopTabConfig = ctripCalendarModel.getTopTabConfig();
            mThemeColorType = ctripCalendarModel.getThemeColorType();
            isUnScrollToDayAfterReload = ctripCalendarModel.isUnScrollToDayAfterReload();
            isUnChangeSelectedState = ctripCalendarModel.isUnChangeSelectedState();
            isUnSelectedClose = ctripCalendarModel.isUnSelectedClose();
            toastMessage = ctripCalendarModel.getToastMessage();
            confirmSelectedTypeEnum = ctripCalendarModel.getConfirmSelectedTypeEnum();
            monthConfigModelMap = ctripCalendarModel.getMonthConfig();
            locateInfo = ctripCalendarModel.getLocateInfo();
            isLocalFestival = ctripCalendarModel.isLocalFestival();
            floatingTopPrecent = ctripCalendarModel.getFloatingTopPrecent();
            tipsAlignmentType = ctripCalendarModel.getTipsAlignmentType();
            footerTips = ctripCalendarModel.getFooterTips();
            mCalendarModel = ctripCalendarModel;
            isFromH5View = ctripCalendarModel.isFromH5View();
            if (mPlatform == null) {
                mPlatform = ctripCalendarModel.getInvokFromPlatform();
            }
            isConfirmButtonKeepEnabled = ctripCalendarModel.isConfirmButtonKeepEnabled();
            initTimeSelectConfig = ctripCalendarModel.getTimeSelectConfig();
            anchorDate = ctripCalendarModel.getAnchorDate();
            if (ctripCalendarModel.isSlidingSelection() && this instanceof CtripCalendarViewForInterval) {
                isSupportSlidingSelection = true;
            }
            mSelectedStyleTypeTips = ctripCalendarModel.getSelectedStyleTypeTips();
            if (locateInfo != null) {
                festivalList = getFestivalList(isLocalFestival, locateInfo);
            }
            mSelectDisableDayTips = ctripCalendarModel.getSelectDisableDayTips();
            mShowWithoutAnimation = ctripCalendarModel.getShowWithoutAnimation();
            isBackIconArrow = ctripCalendarModel.isBackIconArrow();
            calendarContainerId = ctripCalendarModel.getCalendarContainerId();
            mInitConfirmDescribeConfig = ctripCalendarModel.getConfirmDescribeConfig();
            dateSelectionConfig = ctripCalendarModel.getDateSelectionConfig();
        }
    }

    private boolean isBackIconArrow;
    private boolean mShowWithoutAnimation;

    public void setTipText(String content) {
        setTipText(content, Color.parseColor("#555555"), 0);
    }

    public void setTipText(final String content, int textColor) {
        setTipText(content, textColor, 0);
    }

    /**
     * Replaces the month configs and recomputes the adapter's rows and index, since collapsed and
     * holiday months change row counts; it does not notify the list itself.
     */
    public void updateMonthConfigModelMap(Map<String, MonthConfigModel> monthConfig) {
        this.monthConfigModelMap = monthConfig;
        if (weeksAdapter != null) {
            weeksAdapter.updateContentData(allDates, nTotalMonth);
        }
    }

    /**
     * 区分iconType属性
     * <p>
     * iconType: 0:不使用 1:主题 2:橙色 3:自定义Icon，使用customizeTipsIcon字段
     */
    private void setTipText(final String content, int textColor, int tipsIconType) {
        if (StringUtil.emptyOrNull(content)) {
            mTopTipsContainer.setVisibility(View.GONE);
        } else {
            mTopTipsContainer.setVisibility(View.VISIBLE);
            if (getResources() == null) {
                return;
            }
            final ViewGroup.LayoutParams tipsIconIvParams = mTipsIconIv.getLayoutParams();
            final boolean[] hasLeft = {false};
            boolean hasRight = false;
            if (mCalendarModel != null && !TextUtils.isEmpty(mCalendarModel.getTipsLinkUrl())) {
                hasRight = true;
                mTipsLinkUrlIv.setVisibility(View.VISIBLE);
                mTipsLinkUrlIv.setColorFilter(Color.parseColor(tipsIconType == 2 ? "#FF5500" : "#555555"));
                mTopTipsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(mCalendarModel.getTipsLinkUrl())) {
                            CTRouter.openUri(getContext(), mCalendarModel.getTipsLinkUrl());
                        }
                    }
                });
            } else {
                mTipsLinkUrlIv.setVisibility(View.GONE);
                mTopTipsContainer.setClickable(false);
            }
            final boolean finalHasRight = hasRight;
            if (mCalendarModel != null && !TextUtils.isEmpty(mCalendarModel.getCustomizeTipsImgUrl())) {
                mTopTipsContainer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mTipsIconLayout.getLayoutParams();
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mTipsIconLayout.setLayoutParams(relativeLayoutParams);
                tipsIconIvParams.height = DeviceUtil.getPixelFromDip(24);
                mTipsIconIv.setMaxWidth(DeviceUtil.getPixelFromDip(125));
                mTipsIconIv.setScaleType(ImageView.ScaleType.FIT_XY);
                CtripImageLoader.getInstance().loadBitmap(mCalendarModel.getCustomizeTipsImgUrl(), new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String s, ImageView imageView) {
                    }

                    @Override
                    public void onLoadingFailed(String s, ImageView imageView, Throwable throwable) {
                    }

                    @Override
                    public void onLoadingComplete(String s, ImageView imageView, Bitmap bitmap) {
                        if (bitmap != null && mTipTextView != null) {
                            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                            tipsIconIvParams.width = (int) (ratio * DeviceUtil.getPixelFromDip(24));
                            mTipsIconIv.setLayoutParams(tipsIconIvParams);
                            mTipsIconIv.setImageBitmap(bitmap);
                            hasLeft[0] = true;
                            resetTipsLayoutParams(true, finalHasRight);
                        }
                    }
                });
            } else if (tipsIconType == 3 && !Objects.equals(mCalendarModel.getCustomizeTipsIcon(), "")) {
                int width;
                CtripImageLoader.getInstance().displayImage(mCalendarModel.getCustomizeTipsIcon(), mTipsIconIv);
                mTipsIconLayout.setVisibility(View.VISIBLE);
                mTipsIconIv.setVisibility(View.VISIBLE);
                width = DeviceUtil.getPixelFromDip(14);
                tipsIconIvParams.width = width;
                tipsIconIvParams.height = width;
                hasLeft[0] = true;
            } else if (tipsIconType == 1) {
                int width;
                int iconId = CalendarUtils.getIconResIdByType(mThemeColorType);
                mTipsIconLayout.setVisibility(View.VISIBLE);
                mTipsIconIv.setImageResource(iconId);
                mTipsIconIv.setVisibility(View.VISIBLE);
                width = DeviceUtil.getPixelFromDip(14);
                tipsIconIvParams.width = width;
                tipsIconIvParams.height = width;
                hasLeft[0] = true;
            } else if (tipsIconType == 2) {
                int width;
                mTipsIconLayout.setVisibility(View.VISIBLE);
                mTipsIconIv.setImageDrawable(getResources().getDrawable(R.drawable.common_calendar_orange_tip_icon_unselected));
                mTipsIconIv.setVisibility(View.VISIBLE);
                width = DeviceUtil.getPixelFromDip(14);
                tipsIconIvParams.width = width;
                tipsIconIvParams.height = width;
                hasLeft[0] = true;
            } else {
                mTipsIconLayout.setVisibility(View.GONE);
                int width;
                width = 0;
                tipsIconIvParams.width = width;
                tipsIconIvParams.height = width;
                hasLeft[0] = false;
            }
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setTextColor(textColor);
            mTipTextView.setText(content);
            mTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mTipTextView.setBackgroundColor(0);
            mTipsIconIv.setLayoutParams(tipsIconIvParams);

            resetTipsLayoutParams(hasLeft[0], finalHasRight);
        }
    }

    /**
     * Places the text right of the icon or against the parent's left, and left of the link arrow
     * or against the parent's right, removing the opposite rule each time so that conflicting
     * RelativeLayout rules do not stack up.
     */
    private void resetTipsLayoutParams(boolean hasLeft, boolean hasRight) {
        RelativeLayout.LayoutParams tipsParams = (RelativeLayout.LayoutParams) mTipTextView.getLayoutParams();
        if (hasLeft) {
            tipsParams.addRule(RelativeLayout.RIGHT_OF, R.id.calendar_tip_icon_layout);
            tipsParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tipsParams.removeRule(RelativeLayout.RIGHT_OF);
        }
        if (hasRight) {
            tipsParams.addRule(RelativeLayout.LEFT_OF, R.id.calendar_tips_link);
            tipsParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tipsParams.removeRule(RelativeLayout.LEFT_OF);
        }
        mTipTextView.setLayoutParams(tipsParams);
    }
    private CalendarTopFestivalView topFestivalView;

    /**
     * Sets the blank height above a layer calendar to window height × clamped percent − status bar
     * height, plus the festival icon's extra height over the title. Values of 0, below 10 or
     * negative become 10 and values above 40 become 40. For example, with a 2000px window, 25
     * percent and a 60px status bar, the height is 500 − 60 = 440px.
     */
    private void changeCalendarMaginTop() {
        if (isOpenViewCalendar && mCalendarViewTitle != null && mCalendarViewTitle.getVisibility() == View.VISIBLE) {
            if (getResources() == null) {
                return;
            }
            int tempPrecent = floatingTopPrecent;
            if (tempPrecent <= 0 || tempPrecent < floatingTopPrecentMin) {
                tempPrecent = floatingTopPrecentDefault;
            } else if (tempPrecent > floatingTopPrecentMax) {
                tempPrecent = floatingTopPrecentMax;
            }
            ViewGroup.LayoutParams params = mCalendarViewTitle.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            int festivalheight = 0;
            if (isShowTopFestivalIcon) {
                festivalheight = getResources().getDimensionPixelOffset(R.dimen.calendar_top_festival_icon_height) - getResources().getDimensionPixelOffset(R.dimen.calendar_title_height);
            }
            params.height = (int) (DeviceUtil.getWindowHeight() * ((float) tempPrecent / 100))
                    - DeviceUtil.getStatusBarHeight(FoundationContextHolder.getContext())
                    + festivalheight;
            mCalendarViewTitle.setLayoutParams(params);
        }
    }

    protected void onCalendarTimeSelectTimePickChangedCallback(CalendarTimeSelectCallbackData timeSelectData) {
    }

    protected void onCalendarTimeSelectConfimClickCallback(CalendarTimeSelectCallbackData timeSelectData) {
        setDismissType(DISMISSTYPE_CONFIRMBTN);
    }

    /**
     * Adds the time picker overlay only when a time config exists. Type 1 uses the V2 view.
     * Otherwise a missing start time or one without ':' becomes the current hour as "HH:00", and
     * the end time defaults to the start. These defaults are written back into
     * initTimeSelectConfig.
     */
    void addCoverFloatView() {
        if (initTimeSelectConfig == null) {
            return;
        }
        UBTLogUtil.logTrace("o_platform_time_call", null);
        mFloatViewContainer.setVisibility(View.VISIBLE);
        if (initTimeSelectConfig.type == 1) {
            timeSelectHolderView = new CalendarTimeSelectHolderViewV2(mFloatViewContainer.getContext());
        } else {
            if (TextUtils.isEmpty(initTimeSelectConfig.startTime) || !initTimeSelectConfig.startTime.contains(":")) {
                final SimpleDateFormat hourSdf = new SimpleDateFormat("HH:00");
                hourSdf.setTimeZone(TimeZone.getDefault());
                initTimeSelectConfig.startTime = hourSdf.format(DateUtil.getCurrentCalendar().getTime());
            }
            if (TextUtils.isEmpty(initTimeSelectConfig.endTime) || !initTimeSelectConfig.endTime.contains(":")) {
                initTimeSelectConfig.endTime = initTimeSelectConfig.startTime;
            }
            timeSelectHolderView = new CalendarTimeSelectHolderView(mFloatViewContainer.getContext());
        }
        mFloatViewContainer.removeAllViews();
        mFloatViewContainer.addView(timeSelectHolderView);
    }

    public void updateTimeSelectData(CalendarTimeSelectConfig timeSelectData) {
        if (timeSelectHolderView != null) {
            timeSelectHolderView.updateTimeSelectViewShow(timeSelectData);
        }
    }

    void closeExtendTimeSelecView() {
        if (timeSelectHolderView != null) {
            timeSelectHolderView.onExtendStateChange(false);
        }
    }

    protected void onConfirmButtonClickFinishActivity() {
        dismissCalendar();
    }

    protected void onConfirmButtonClickCallBack(final CtripCalendarConfirmSelectModel calendarSelectModel) {

    }


    public CalendarInvokFromPlatform getInvokFromPlatform() {
        return mPlatform;
    }

    CalendarConfirmDescribeWidget mConfirmDescribeWidget;

    private CalendarConfirmDescribeConfig mInitConfirmDescribeConfig;

    /**
     * Adds the describe widget once, only for interval calendars with a describe config; it seeds
     * the widget with the current left and return dates and then applies the config.
     */
    private void addBottomConfirmDescribeWidgetIfNeed() {
        if (getContext() == null) {
            return;
        }
        if (this instanceof CtripCalendarViewForInterval
                && mInitConfirmDescribeConfig != null
                && mConfirmDescribeWidget == null) {
            mConfirmDescribeWidget = new CalendarConfirmDescribeWidget(getContext());
            mConfirmDescribeWidget.setIgnoreDefaultTextIfNotNull(mInitConfirmDescribeConfig.getIgnoreDefaultText());
            mConfirmDescribeWidget.setCalendarConfirmDescribeEventListener(new CalendarConfirmDescribeEventListener() {
                @Override
                public void onFlexibleDateSelect(CalendarFlexibleDateModel flexibleDateModel) {
                    privateOnFlexInfoSelect(flexibleDateModel);
                }

                @Override
                public void onConfirmDescribeConfirmBtnClick(CalendarFlexibleDateModel flexibleDateModel) {
                    privateOnConfirmDescribeConfirmBtnClick(flexibleDateModel);
                }

                @Override
                public void showCalendarToast(String message) {
                    showSinglePopupWindow(getActivity(), message);
                }

                @Override
                public Map<String, Object> getBaseLogMap() {
                    return getLogMap();
                }
            });
            mBottomViewContainer.removeAllViews();
            mBottomViewContainer.setVisibility(View.VISIBLE);
            mBottomViewContainer.addView(mConfirmDescribeWidget);
            bottomShadowView.setVisibility(View.VISIBLE);

            if (this instanceof CtripCalendarViewForInterval) {
                CtripCalendarViewForInterval viewForInterval = (CtripCalendarViewForInterval) this;
                mConfirmDescribeWidget.setSelectedDate(viewForInterval.getRelLeftSelectedDate(),
                        viewForInterval.mReturnSelectedDate);
            }

            updateConfirmDescribeInfo(mInitConfirmDescribeConfig);
        }
    }

    protected void updateConfirmDescribeInfo(CalendarConfirmDescribeConfig config) {
        if (mConfirmDescribeWidget != null) {
            mConfirmDescribeWidget.setConfig(config);
        }
    }

    protected void onConfirmDescribeSelectedCallback(CalendarConfirmDescribeResult result) {

    }

    protected void onFlexInfoSelectCallback(CalendarSelectFlexInfo value) {

    }

    void privateOnConfirmDescribeConfirmBtnClick(CalendarFlexibleDateModel flexibleDateModel) {
    }

    void privateOnFlexInfoSelect(CalendarFlexibleDateModel flexibleDateModel) {
    }

    /**
     * 首次打开时滚动到锚点日期（或已选日期）所在位置
     */
    void scrollToSelectedDate(Calendar llastSelect, Calendar rlastSelect) {

        if (cancleCommonInitScroll) {
            return;
        }
        if (isFromRefresh && isUnScrollToDayAfterReload) {
            return;
        }

        Calendar lastSelect = anchorDate;
        if (lastSelect == null) {
            lastSelect = llastSelect;
        }
        if (lastSelect == null || CtripCalendarUtil.dayBeforeOtherByDay(lastSelect, rlastSelect)) {
            lastSelect = rlastSelect;
        }
        if (lastSelect == null || rlastSelect == null) {
            return;
        }
        final Calendar finalResultCalendar;
        Calendar resultCalendar;
        if (CtripCalendarUtil.calendarsIsSameMonth(rlastSelect, lastSelect)) {
            resultCalendar = CalendarUtils.getPreviousWeekFirstDate(rlastSelect);
            if (resultCalendar == null || !CtripCalendarUtil.calendarsIsSameMonth(resultCalendar, rlastSelect)) {
                resultCalendar = CalendarUtils.getFirstDayOfMonth(lastSelect);
            }
        } else {
            resultCalendar = CalendarUtils.getFirstDayOfMonth(lastSelect);
        }
        if (initTimeSelectConfig != null) {
            if (llastSelect != null) {
                resultCalendar = (Calendar) llastSelect.clone();
            }
        }


        finalResultCalendar = resultCalendar;

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollToDayInternal(finalResultCalendar);
            }
        }, isFromRefresh ? 0 : 300);
    }

    /**
     * Computes the row as scrollToDay does, then waits 100 ms and lets scrollToPosition choose
     * between the animated and the instant scroll.
     */
    void scrollToDayInternal(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        if (mListView == null || mListView.getAdapter() == null) {
            return;
        }
        WeeksAdapter weeksAdapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
        List<ArrayList<CalendarModel>> dateLists = weeksAdapter.getCalendarModelLists();
        if (dateLists.size() > 0 && dateLists.get(0).size() > 8) {
            int anchorMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            Calendar firstDay = dateLists.get(0).get(7).getCalendar();/* 此项为显示第一个月 */
            int currentMonth = firstDay.get(Calendar.YEAR) * 12 + firstDay.get(Calendar.MONTH);
            int monthDiff = anchorMonth - currentMonth;
            int[] arrays = weeksAdapter.getIndex();
            int position = 0;
            if (monthDiff >= 0 && monthDiff < arrays.length) {
                position = arrays[monthDiff];
            }
            int dayPosition = calendar.get(Calendar.DAY_OF_MONTH);
            MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            position += monthDisplayHelper.getRowOf(dayPosition);
            final int finalPosition = position;
            if (position >= 0) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(finalPosition);
                    }
                }, 100);
            }
        }
    }

    private void scrollToPosition(int pos) {
        if (!mShowWithoutAnimation) {
            smoothScrollToPosition(pos);
        } else {
            scrollToPositionNoAnimal(pos);
        }
    }

    /**
     * 带动画滚动到指定位置，EMUI 且 Android 9 及以上时按距离缩短滚动时长
     */
    private void smoothScrollToPosition(final int position) {
        if (mListView == null || weeksAdapter == null) {
            return;
        }

        int type = weeksAdapter.getTypeFromPosition(position);

        //计算得到当前滑到的位置和目标位置的差值
        int diff = Math.abs(position - mListView.getFirstVisiblePosition());

        int dur = 250;
        try {
            if (RomUtil.isEmui() && Build.VERSION.SDK_INT >= 28) {
                if (diff > 5 && diff <= 10) {
                    dur = 180;
                }
                if (diff > 10) {
                    dur = 110;
                }
            }
        } catch (Exception e) {
        }

        if (type == MONTHTITLE) {
            mListView.smoothScrollToPositionFromTop(position, 0, dur);
        } else {
            if (weeksAdapter.getTmpView() != null) {
                mListView.smoothScrollToPositionFromTop(position, monthTitleHeight - weeksAdapter.getTmpView().getItemHeight(), dur);
            }
        }

        if (position >= 2) {
            isNeedContinueScrollPosition = position;
        }

        // 2 秒后清除待继续定位的位置
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNeedContinueScrollPosition = null;
            }
        }, 2000);
    }

    /**
     * Same placement as the animated scroll, applied at once with setSelectionFromTop.
     */
    private void scrollToPositionNoAnimal(final int pos) {
        if (mListView != null && weeksAdapter != null) {
            int type = weeksAdapter.getTypeFromPosition(pos);
            if (type == MONTHTITLE) {
                mListView.setSelectionFromTop(pos, 0);
            } else {
                if (weeksAdapter.getTmpView() != null)
                    mListView.setSelectionFromTop(pos, monthTitleHeight - weeksAdapter.getTmpView().getItemHeight());
            }
        }
    }

    /**
     * 滚动停止后，如仍有待定位的位置，则停止惯性滚动并直接定位过去
     */
    private void onScrollStopChange() {
        if (isNeedContinueScrollPosition != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isNeedContinueScrollPosition != null) {
                        stopScroll();
                        scrollToPositionNoAnimal(isNeedContinueScrollPosition);
                        isNeedContinueScrollPosition = null;
                    }
                }
            }, 50);
        }
    }

    /**
     * Ends a running fling by calling endFling on AbsListView's private fling runnable through
     * reflection. The method is looked up on the field's type, because it belongs to the runnable
     * class. Any lookup or invoke failure, including no runnable being present, is printed and
     * leaves the list as it is.
     */
    private void stopScroll() {
        Field field = null;
        Method method = null;
        try {
            field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            /*
            endFling方法定义在FlingRunnable类内，不是AbsListView内，
            因此要用getType，而不是直接用AbsListView.class.
             */
            method = field.getType().getDeclaredMethod("endFling");
            method.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (method != null) {
            try {
                method.invoke(field.get(mListView));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
