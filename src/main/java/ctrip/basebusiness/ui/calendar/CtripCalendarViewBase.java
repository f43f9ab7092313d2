/*
 * Shows a scrolling list of calendar months as a Fragment and turns taps on day cells into
 * selection hooks that subclasses override. prepareData reads the arguments Bundle, loadData fills
 * allDates from the shared CalendarSelectViewHelper singleton, and the inner WeeksAdapter flattens
 * those months into list rows: one month-title row, then one row per seven cells. A floating month
 * title above the list follows the first visible row and is pushed up by the next title row. Dates
 * load either while the view is created or, when the jump-first flag is set, in the loading
 * layout's success callback, which also resets the adapter. Scroll helpers map a Calendar to a row
 * through the adapter's index array.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.basebusiness.ui.R;
import ctrip.basebusiness.ui.calendar.CalendarSelectViewHelper.CalendarModel;
import ctrip.basebusiness.ui.loadinglayout.CtripLoadingCallBackListener;
import ctrip.basebusiness.ui.loadinglayout.CtripLoadingLayout;
import ctrip.basebusiness.ui.scroll.CycleScrollView;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历类的基类，所有的设置与获取值都放到此类中
 * */
public class CtripCalendarViewBase extends Fragment {
    /**
     * Row type of a month title row; the adapter's lookups return 0 for such rows.
     */
    protected static final int MONTHTITLE = 0;
    /**
     * Serves two roles: the row type of a week row, compared with CtripWeekViewBase.getType in
     * onTouch, and the single title row each month adds to the row count in setContentData.
     */
    protected static final int DAYSNUMBER = 1;
    protected static final int WEEKTITLE = 2;
    /**
     * Cells per week row; month lists are read in slices of this many.
     */
    protected static final int DAYS_PER_WEEK = 7;
    protected CtripCalendarTheme mCalendarTheme;
    /**
     * When true, onDestroyView calls resetCalendarModel on the shared helper; subclasses can clear
     * it to keep the helper's model across views.
     */
    protected boolean isResetDataAtDestroy = true;
    protected CtripTitleView mTitleView;
    /**
     * Bounds for initHolidayBar. Calendar.before and after return false for a null argument, so
     * while these stay null every holiday is kept.
     */
    protected Calendar mMinDate = null;
    protected Calendar mMaxDate = null;
    protected LinearLayout mContent;
    protected WeeksAdapter weeksAdapter;
    protected OnCalendarSingleSelectListener calendarSingleSelectListener = null;
    protected OnCalendarDoubleSelectListener calendarDoubleSelectListener = null;
    protected OnCalendarIntervalSelectListener calendarIntervalSelectListener = null;
    protected boolean mIsShowFourLines = false;
    protected boolean bIsLeft = true;
    /**
     * Most months the adapter shows; setContentData cuts allDates to this many, and shorter lists
     * are used whole.
     */
    protected int nTotalMonth = 12;
    /**
     * Read from the key_calendar_jumpfirst argument; when true, onCreateView leaves the loading
     * layout up and dates are loaded only in mLoadingCallBackListener.businessSuccess.
     */
    protected boolean bIsJumpFirst = false;
    protected boolean mIsDefaultDisable;
    public boolean mShowVacationIcon = true;
    public boolean mShowHolidayBar = false;
    public boolean mIsShowToday = true;
    protected LinearLayout mTopContainer;
    protected TextView mTipTextView;
    protected LinearLayout mHolidayContainer;
    protected CycleScrollView mHolidayLayout;
    protected View currenTouchView;
    /**
     * Value 1 selects the white title bar layout in createTitleView and any other value the blue
     * one. prepareData sets it from the model, and onCreateView forces it to 1 in open-view mode.
     */
    protected int mTitleBarColor;
    /**
     * Months of day cells, one inner list per month holding whole weeks; loadData fills it once
     * and WeeksAdapter reads it.
     */
    protected ArrayList<ArrayList<CalendarModel>> allDates = new ArrayList<ArrayList<CalendarModel>>();
    protected CtripLoadingLayout mPartProcessLayout;
    private Bitmap duringBitmap;
    private Bitmap normalBitmap;
    private Bitmap restBitmap;
    private Bitmap selectBackBitmap;
    private Bitmap selectBitmap;
    private Bitmap workBitmap;
    /**
     * Popup view of the last tapped day cell; onTouch tags it with the cell's left x and the row's
     * screen y.
     */
    private View selectDayView;
    /**
     * Duration for the animated scroll in scrollToDay; zero or below uses the list's default
     * duration.
     */
    private int scrollDuration = -1;
    /**
     * Height given to the floating month title; onScroll starts pushing the title up once the top
     * row's bottom edge is above this.
     */
    private int monthTitleHeight = DeviceUtil.getPixelFromDip(30);
    /**
     * Set through setOpenViewCalendar and read in onCreateView, so it must be set before the view
     * is created.
     */
    private boolean isOpenViewCalendar = false;
    /**
     * Receives results from the loading layout. Failure shows a toast and cancel does nothing.
     */
    private CtripLoadingCallBackListener mLoadingCallBackListener = new CtripLoadingCallBackListener() {

        @Override
        public void businessSuccess(String eventCode, ResponseModel resultModel, boolean isCacheInfo) {
            loadData();

            if (weeksAdapter != null) {
                // The adapter still holds the list it was built with, so it is given the new
                // allDates and recounts its rows before it is notified.
                weeksAdapter.setContentData(allDates, nTotalMonth);
                weeksAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void businessFail(String eventCode, ResponseModel resultModel, boolean isCacheInfo) {
            CommonUtil.showToast("服务失败");
        }

        @Override
        public void businessCancel(String eventCode, ResponseModel resultModel) {
        }
    };
    private ListView mListView;
    private TextView mMonthTitle;
    private Handler mHandler = new Handler();
    /**
     * First visible row from the previous onScroll call; the month text is refreshed only when
     * this changes.
     */
    private int mLastFirstVisibleItem = -1;
    private int scrollToDayPosition = -1;
    /**
     * Last start and end days reported to onVisiableDateChange, so the hook fires only when either
     * changes.
     */
    private Calendar lastVisiableStartCalendar = null;
    private Calendar lastVisiableEndCalendar = null;
    /**
     * Business type from the model, sent with the choose and cancel trace logs.
     */
    private String bizType;

    public interface OnCalendarSingleSelectListener {
        public void onCalendarSingleSelected(Calendar calendar);
    }

    /**
     * Receives the begin and end days of a two-date selection in one call.
     */
    public interface OnCalendarDoubleSelectListener {
        public void onCalendarDoubleSelected(Calendar mBeginDate, Calendar mEndDate);
    }

    /**
     * Receives the left and right ends of an interval selection as separate calls.
     */
    public interface OnCalendarIntervalSelectListener {
        public void onLeftDateSelected(CtripCalendarSelectModel calendarSelectModel);

        public void onRightDataSelected(CtripCalendarSelectModel calendarSelectModel);
    }

    /**
     * Builds the view in a fixed order. prepareData runs first because the theme, flags and title
     * bar color it reads are used by the week title, the title view and the adapter. loadData runs
     * before initWeekApapter so the adapter is built on filled dates, initMonthTitle needs the
     * adapter for the first month's name, and initToday needs mTipTextView found here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareData();
        mContent = (LinearLayout) inflater.inflate(R.layout.ctbaseui_common_calendar_layout_v2, null);
        mCalendarViewTitle = mContent.findViewById(R.id.view_calendar_title);
        // Open-view mode overrides the model's title bar color here, after prepareData set it and
        // before createTitleView reads it.
        if (isOpenViewCalendar) {
            mCalendarViewTitle.setVisibility(View.VISIBLE);
            mTitleBarColor = 1;
        } else {
            mCalendarViewTitle.setVisibility(View.GONE);
        }
        // Tapping the calendar title closes the hosting activity.
        mCalendarViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        FrameLayout titleContainer = (FrameLayout) mContent.findViewById(R.id.calendar_title_holder);
        mTitleView = createTitleView();
        titleContainer.addView(mTitleView);
        mTopContainer = (LinearLayout) mContent.findViewById(R.id.calendar_tips_id);
        mTipTextView = (TextView) mContent.findViewById(R.id.calendar_tip_tv);
        mListView = (ListView) mContent.findViewById(R.id.calendar_list);
        mMonthTitle = (TextView) mContent.findViewById(R.id.calendar_month_title);
        mPartProcessLayout = (CtripLoadingLayout) mContent.findViewById(R.id.calendar_partlayout);
        // Routes loading results to mLoadingCallBackListener, which is how the jump-first path
        // gets its dates.
        mPartProcessLayout.setCallBackListener(mLoadingCallBackListener);
        mHolidayContainer = (LinearLayout) mContent.findViewById(R.id.holiday_container);
        CtripWeekTitleView ctWeektitle = (CtripWeekTitleView) mContent.findViewById(R.id.calendar_week_title_view);
        ctWeektitle.setTheme(mCalendarTheme);
        mHolidayLayout = (CycleScrollView) mContent.findViewById(R.id.calendar_holiday);

        // Without jump-first, dates load now and the loading indicator is removed; with it,
        // allDates stays empty until businessSuccess, so the adapter starts with no rows.
        if (!bIsJumpFirst) {
            mPartProcessLayout.removeProcess();
            loadData();
        }
        initWeekApapter();
        initMonthTitle();
        initView();
        initHolidayBar();
        initToday();
        return mContent;
    }

    /**
     * Inflates the title bar picked by mTitleBarColor. For the white bar, open-view mode replaces
     * the background; otherwise setTitleBtnVisibleIfNull(false) is applied.
     */
    private CtripTitleView createTitleView() {
        CtripTitleView titleView = null;
        if (mTitleBarColor == 1) {
            titleView = (CtripTitleView) LayoutInflater.from(getContext()).inflate(R.layout.ct_baseui_common_calendar_white_titlebar, null);
            if (isOpenViewCalendar) {
                titleView.setBackground(getResources().getDrawable(R.drawable.common_calendar_title_bg));
            } else {
                titleView.setTitleBtnVisibleIfNull(false);
            }
        } else {
            titleView = (CtripTitleView) LayoutInflater.from(getContext()).inflate(R.layout.ctbaseui_common_calendar_blue_titlebar, null);
        }
        return titleView;
    }

    private View mCalendarViewTitle;

    /**
     * Sizes the floating month title, shows the first month's name and installs the scroll
     * listener that keeps the title in step with the list.
     */
    private void initMonthTitle() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMonthTitle.getLayoutParams();
        CalendarUtils.getLineHeight();
        DeviceUtil.getPixelFromDip(4);

        layoutParams.height = monthTitleHeight;
        mMonthTitle.requestLayout();

        // Row 0 is the first month's title row, so this yields that month's name, or an empty
        // string when there are no months.
        String currentMonth = weeksAdapter.getCurrentPositionMonth(0);
        if (!TextUtils.isEmpty(currentMonth)) {
            mMonthTitle.setText(currentMonth);
        }
        mListView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state changes are only forwarded to the onScrollCalendar hook.
                onScrollCalendar();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example with index [0, 6]: firstVisibleItem 3 gives 6, the next month's title
                // row; row 8 also gives 6, the last month's own title row.
                int nextCategoryHeaderPosition = weeksAdapter.getNextMonthPosition(firstVisibleItem);
                // When the top row changes, getCurrentMonthPosition gives the title row of the
                // month holding it (6 for row 8 with index [0, 6]) and that month's name replaces
                // the text. The translation is reset so the title is not left pushed up.
                if (mLastFirstVisibleItem != firstVisibleItem) {
                    int currentCategoryPosition = weeksAdapter.getCurrentMonthPosition(firstVisibleItem);
                    String categoryName = weeksAdapter.getCurrentPositionMonth(currentCategoryPosition);
                    mMonthTitle.setTranslationY(0.0f);
                    if (!TextUtils.isEmpty(categoryName)) {
                        mMonthTitle.setText(categoryName);
                    }
                }

                // When the next month's title is the second visible row, the floating title moves
                // up by how far the top row's bottom edge has gone past the title height. Example:
                // height 90 px and bottom at 60 px give a translation of -30 px; at 90 px or more
                // it stays at 0.
                if (nextCategoryHeaderPosition == (firstVisibleItem + 1)) {
                    View topChildView = view.getChildAt(0);
                    if (topChildView != null) {
                        int bottom = topChildView.getBottom();
                        if (bottom < monthTitleHeight) {
                            float pushedDistance = bottom - monthTitleHeight;
                            mMonthTitle.setTranslationY(pushedDistance);
                        } else {
                            mMonthTitle.setTranslationY(0.0f);
                        }
                    }
                }

                // Remembered so the next call can tell whether the top row changed.
                mLastFirstVisibleItem = firstVisibleItem;
                //监听Item可见时的View
                getStartAndEndVisiableDay();
            }
        });
    }

    /**
     * 获取listView中显示的第一个Item和最后一个Item
     */
    private void getStartAndEndVisiableDay() {
        // Any exception is caught and logged, so a failure here does not interrupt scrolling.
        try {
            int start = mListView.getFirstVisiblePosition();
            Integer startPos = null;
            Calendar startCalendar = null;
            Integer endPos = null;
            Calendar endCalendar = null;
            // Only week rows count; month title rows and the plain footer view are skipped, so
            // startPos and endPos are the first and last visible week rows.
            for (int i = start; i <= mListView.getLastVisiblePosition(); i++) {
                View v = mListView.getChildAt(i - mListView.getFirstVisiblePosition());
                if (v != null) {
                    if (v instanceof CtripWeekViewBase) {
                        if (startPos == null) {
                            startPos = i;
                        }
                        endPos = i;
                    }
                }
            }
            if (startPos != null && endPos != null) {
                ArrayList<CalendarModel> startDateArr = new ArrayList<CalendarModel>();
                weeksAdapter.getArrayListFromPosition(startPos, startDateArr);
                ArrayList<CalendarModel> endDateArr = new ArrayList<CalendarModel>();
                weeksAdapter.getArrayListFromPosition(endPos, endDateArr);
                // A week row can start with days of another month, so the start is the first
                // in-month day of the top week row.
                for (int j = 0; j < startDateArr.size(); j++) {
                    CalendarModel calendarModel = startDateArr.get(j);
                    if (calendarModel.isWithinCurrentMonth()) {
                        startCalendar = calendarModel.getCalendar();
                        break;
                    }
                }
                // There is no break here: the loop keeps overwriting, so the end is the last
                // in-month day of the bottom week row.
                for (int k = 0; k < endDateArr.size(); k++) {
                    CalendarModel calendarModel = endDateArr.get(k);
                    if (calendarModel.isWithinCurrentMonth()) {
                        endCalendar = calendarModel.getCalendar();
                    }
                }
            }
            // The hook fires only when the pair differs from the last reported pair, and never
            // with both ends null, as when no week row is visible.
            if (!(CalendarUtils.calendarsIsSameDay(startCalendar, lastVisiableStartCalendar) && CalendarUtils.calendarsIsSameDay(endCalendar, lastVisiableEndCalendar))) {
                if (!(startCalendar == null && endCalendar == null)) {
                    lastVisiableStartCalendar = startCalendar;
                    lastVisiableEndCalendar = endCalendar;
                    onVisiableDateChange(startCalendar, endCalendar);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("visibility_Date  erro");
        }

    }

    /**
     * Hook for subclasses, called from the scroll listener with the first and last in-month days
     * on screen; does nothing here.
     */
    public void onVisiableDateChange(Calendar startCalendar, Calendar endCalendar) {
    }


    /**
     * 在顶部显示提示文字
     */
    public void initToday() {
        // Shows the model's tip message in the model's color; setTipText hides the tip when the
        // message is empty.
        Bundle arguments = getArguments();
        // getArguments() must not be null here; prepareData already depends on the same key.
        CtripCalendarModel ctripCalendarModel = (CtripCalendarModel) arguments.getSerializable("key_CtripCalendarModel");
        if (ctripCalendarModel != null) {
            ctripCalendarModel.getCurrentDate();
            setTipText(ctripCalendarModel.getTipsMessage(), ctripCalendarModel.getTipsMessageColor());
        }

    }


    /**
     * Logs a choose trace carrying the business type and the single choice type, then stores the
     * listener.
     */
    public void setCalendarSingleSelectListener(OnCalendarSingleSelectListener mCalendarSingleSelectListener) {
        Map<String, String> tracelog = new HashMap<>();
        tracelog.put("biztype", bizType);
        tracelog.put("choosetype", "single");
        LogUtil.logTrace("o_calendar_page_choose", tracelog);
        this.calendarSingleSelectListener = mCalendarSingleSelectListener;
    }


    /**
     * Hook called on every scroll state change; does nothing here.
     */
    protected void onScrollCalendar() {

    }


    /**
     * Called from WeeksAdapter for a tap on an in-month day; here it only redraws visible week
     * rows.
     */
    protected void onDateSelected(CalendarModel dateSelected) {
        LogUtil.d("base--setSelectedDay");
        refreshListView();
    }

    /**
     * Redraws visible week rows, like onDateSelected.
     */
    protected void onDateSelectedLong(CalendarModel dateSelected) {
        refreshListView();
    }

    /**
     * Invalidates only the week rows currently attached to the list; the adapter binds off-screen
     * rows afresh when they scroll in.
     */
    public void refreshListView() {
        int childCount = mListView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = mListView.getChildAt(index);
            if (view instanceof CtripWeekViewBase) {
                view.invalidate();
            }
        }
    }

    /**
     * Returns null when the fragment is detached and throws when no theme was given, since each
     * week view is built with the theme.
     */
    protected CtripWeekViewBase getCtripWeekView() {
        if(getActivity()==null){
            return null;
        }
        if (mCalendarTheme == null) {
            throw new NullPointerException("calendar theme can not be null");
        }
        return new CtripWeekViewBase(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable);
    }

    /**
     * Reads every setting from the arguments Bundle. Both the Bundle and its
     * key_CtripCalendarModel entry must be present, or this throws on the first dereference. Must
     * run before any view is built.
     */
    protected void prepareData() {
        bIsJumpFirst = getArguments().getBoolean("key_calendar_jumpfirst");
        CtripCalendarModel data = (CtripCalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
        mShowVacationIcon = data.getShowVacationIcon();
        mShowHolidayBar = data.getShowHolidayBar();
        mIsShowToday = data.getShowToday();

        mCalendarTheme = data.getCalendarTheme();
        mTitleBarColor = data.getTitleBarColor();
        bizType = data.getBizType();
        mIsShowFourLines = data.getIsShowFourLines();
        mIsDefaultDisable = data.getIsDefaultDisable();
    }


    /**
     * Only logs when the activity is finishing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity().isFinishing()) {
            LogUtil.e("calendar_test", "isFinishing");
        }
    }

    /**
     * Hook run after the adapter and month title are set up; empty here.
     */
    protected void initView() {
    }


    /**
     * Uses a default gray, #666666.
     */
    public void setTipText(String tipText) {
        setTipText(tipText, Color.parseColor("#666666"));
    }


    /**
     * Null or empty text hides the tip view; otherwise it is shown with the given color.
     */
    public void setTipText(String tipText, int textColor) {
        if (StringUtil.emptyOrNull(tipText)) {
            mTipTextView.setVisibility(View.GONE);
        } else {
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setText(tipText);
            mTipTextView.setTextColor(textColor);
        }
    }

    /**
     * Fills the holiday strip only when the container exists and mShowHolidayBar is on. Holidays
     * outside [mMinDate, mMaxDate] are skipped, and the strip is hidden when the helper has none
     * or none remain after filtering.
     */
    private void initHolidayBar() {
        if (mHolidayContainer != null && mShowHolidayBar) {
            final ArrayList<CalendarModel> list = new ArrayList<CalendarModel>();
            List<CalendarModel> holidayList = CalendarSelectViewHelper.getInstance().getHolidayList();
            if (holidayList.size() <= 0) {
                mHolidayContainer.setVisibility(View.GONE);
                return;
            } else {
                for (int i = 0; i < holidayList.size(); i++) {
                    CalendarModel calendarModel = holidayList.get(i);
                    if (calendarModel.getCalendar().before(mMinDate) || calendarModel.getCalendar().after(mMaxDate)) {
                        continue;
                    }
                    list.add(calendarModel);
                }
                if (list.size() <= 0) {
                    mHolidayContainer.setVisibility(View.GONE);
                    return;
                } else {
                    mHolidayContainer.setVisibility(View.VISIBLE);
                }
            }
            // A tap jumps the list to the holiday's month, then after 300 ms animates the day. The
            // delay gives the list time to lay out the new rows, because animateSelectHoliday only
            // searches attached children.
            mHolidayLayout.setOnItemClickListener(new CycleScrollView.OnItemClickListener() {

                @Override
                public boolean onItemClick(final int position) {
                    Calendar holidayCalendar = list.get(position).getCalendar();
                    scrollTo(holidayCalendar);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Calendar holidayCalendar = list.get(position).getCalendar();
                            animateSelectHoliday(holidayCalendar);
                        }
                    }, 300);
                    return true;
                }


            });
            // The adapter is built with the filtered list and the strip; this method keeps no
            // reference to it.
            new AppCycleScrollAdapter(list, mHolidayLayout, getActivity());
        }
    }

    /**
     * Scans attached week rows and animates each in-month cell equal to the holiday.
     * Calendar.equals compares the instant and calendar settings, so a cell matches only if its
     * calendar is identical, not merely on the same day. Days of adjacent months are skipped, so
     * only the cell in the holiday's own month is animated.
     */
    private void animateSelectHoliday(Calendar holidayCalendar) {
        if (holidayCalendar == null) {
            return;
        }
        int cnt = mListView.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = mListView.getChildAt(i);
            if (child instanceof CtripWeekViewBase) {
                CtripWeekViewBase view = (CtripWeekViewBase) child;
                List<CalendarModel> dates = view.getmDayNumbers();
                for (CalendarModel calendarModel : dates) {
                    if (calendarModel.isWithinCurrentMonth()) {
                        Calendar mCalendar = calendarModel.getCalendar();
                        if (mCalendar.equals(holidayCalendar)) {
                            view.animateDate(holidayCalendar);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds allDates once: when it already has months this does nothing, so a later
     * businessSuccess call does not rebuild it, and it returns early when detached. The helper
     * singleton is seeded with the model's current date, or the clock's when the model or its date
     * is null. It is then asked for the months from the model's minimum date, which is null
     * without a model.
     */
    protected void loadData() {
        if(getActivity()==null){
            return;
        }
        if (allDates.size() == 0) {
            Bundle arguments = getArguments();
            CtripCalendarModel ctripCalendarModel = (CtripCalendarModel) arguments.getSerializable("key_CtripCalendarModel");
            Calendar minDate = null;
            Calendar currentDay;
            if (ctripCalendarModel != null) {
                minDate = ctripCalendarModel.getmMinDate();
                ctripCalendarModel.getmMaxDate();
                currentDay = ctripCalendarModel.getCurrentDate();
            } else {
                currentDay = null;
            }
            Calendar cele = currentDay == null ? CtripTime.getCurrentCalendar() : currentDay;
            // 把当前时间传给Helper
            CalendarSelectViewHelper.getInstance().initData(cele);

            allDates = CalendarSelectViewHelper.getInstance().getAllDates(minDate);
        }
    }

    protected void initWeekApapter() {
        weeksAdapter = new WeeksAdapter(getActivity(), allDates, nTotalMonth, mIsShowFourLines);
        // After each data change the list is asked to lay out again.
        weeksAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mListView.requestLayout();
            }
        });
        // Adds one zero-height footer with the calendar background, guarded so a recreated view
        // does not stack footers. With a footer attached, ListView wraps the adapter in a
        // HeaderViewListAdapter, which the scroll methods unwrap.
        if (mListView.getFooterViewsCount() < 1) {
            View view = new View(getActivity());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            view.setBackgroundColor(getResources().getColor(R.color.calendar_main_bg));
            mListView.addFooterView(view);
        }
        mListView.setAdapter(weeksAdapter);
    }

    /**
     * Notifies the adapter, which through the observer also requests a layout; does nothing before
     * the adapter exists.
     */
    public void requestAdapterDataChange() {
        if (weeksAdapter != null) {
            weeksAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Flattens the months into list rows: each month gives one title row, then one row per seven
     * cells. index[m] is the row of month m's title, and position lookups search it to find a
     * row's month and its offset, offset 0 being the title. The adapter is also the touch listener
     * of every week row it binds.
     */
    protected class WeeksAdapter extends BaseAdapter implements View.OnTouchListener {
        public CalendarPopupWindow popupWindow;
        /**
         * Title row of each month in ascending order; rebuilt by setContentData.
         */
        private int[] index;
        private List<ArrayList<CalendarModel>> calendarModelLists;
        private GestureDetector mGestureDetector;
        private int mTotalWeekCount;
        /**
         * First week view created, kept for its item height in scrollToDayInternal.
         */
        private CtripWeekViewBase mTmpView;
        private boolean mIsShowfourLines;

        public WeeksAdapter(Context context, ArrayList<ArrayList<CalendarModel>> arrayLists, int totalMonth, boolean isShowFourLines) {
            super();
            this.calendarModelLists = new ArrayList<ArrayList<CalendarModel>>();
            mGestureDetector = new GestureDetector(context, new CalendarGestureListener());
            setContentData(arrayLists, totalMonth);

            mIsShowfourLines = isShowFourLines;
        }

        /**
         * Keeps at most totalMonth months through subList, a view backed by the caller's list,
         * then rebuilds index and the row count. Example: months of 35 and 42 cells give index [0,
         * 6] and 13 rows (6 + 7). Sizes are divided by 7 with the remainder dropped, so each month
         * should hold whole weeks.
         */
        private void setContentData(ArrayList<ArrayList<CalendarModel>> arrayLists, int totalMonth) {

            if (arrayLists != null && arrayLists.size() >= totalMonth) {
                calendarModelLists = arrayLists.subList(0, totalMonth);
            } else {
                calendarModelLists = arrayLists;
            }

            mTotalWeekCount = 0;
            index = new int[calendarModelLists.size()];
            for (int position = 0; position < calendarModelLists.size(); position++) {
                index[position] = mTotalWeekCount;
                mTotalWeekCount += (calendarModelLists.get(position).size()) / DAYS_PER_WEEK + DAYSNUMBER;
            }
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
        public int getViewTypeCount() {
            // Two row kinds, title and week, so ListView hands each kind only its own recycled
            // views; getView relies on this when it casts the tag or the view.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getTypeFromPosition(position);
        }

        public View getSelectDayView() {
            return selectDayView;
        }

        public int[] getIndex() {
            return index;
        }

        public void setIndex(int[] index) {
            this.index = index;
        }

        /**
         * Walks index from the second-last entry downward and returns the entry after the first
         * one the position has passed. With [0, 6], 3 and 8 both give 6 and 0 gives 0; a single
         * month always gives 0.
         */
        private int getNextMonthPosition(int currentPosition) {
            if (index.length == 1) {
                return 0;
            } else {
                for (int i = index.length - 2; i >= 0; i--) {
                    if (currentPosition > index[i]) {
                        return index[i + 1];
                    }

                }
            }
            return 0;
        }

        /**
         * Returns the title row of the month holding the position, the greatest index entry not
         * above it. With [0, 6], 5 gives 0 and both 6 and 8 give 6; an empty index gives 0.
         */
        private int getCurrentMonthPosition(int currentPosition) {
            for (int i = index.length - 1; i >= 0; i--) {
                if (currentPosition >= index[i]) {
                    return index[i];
                }
            }
            return 0;
        }

        /**
         * Returns a month name only for a title row and an empty string otherwise. The loop finds
         * the month and row offset: with [0, 6], 3 is month 0 row 3, 6 is month 1 row 0, and 8 is
         * month 1 row 2. The name comes from the month's eighth cell, the start of its second
         * week, because the first week can begin with another month's days; months of 7 cells or
         * fewer get no name.
         */
        private String getCurrentPositionMonth(int currentPosition) {
            String month = "";
            int categoryPosition = 0;
            int currentPositionRow = 0;
            for (int i = 0; i < index.length; i++) {

                if (currentPosition < index[i]) {
                    int index1 = i - 1;
                    if (index1 >= 0) {
                        categoryPosition = index1;
                        currentPositionRow = currentPosition - index[index1];
                        break;
                    } else {
                        currentPositionRow = currentPosition;
                        break;
                    }

                } else if (currentPosition < index[index.length - 1]) {
                    continue;
                } else {
                    categoryPosition = index.length - 1;
                    currentPositionRow = currentPosition - index[categoryPosition];
                    break;
                }
            }
            if (currentPositionRow == 0 && categoryPosition < calendarModelLists.size() && calendarModelLists.get(categoryPosition).size() > 7) {
                month = calendarModelLists.get(categoryPosition).get(7).getCalendar().get(Calendar.YEAR) + "年" + (calendarModelLists.get(categoryPosition).get(7).getCalendar().get(Calendar.MONTH) + 1) + "月";//2014年11月
            }
            return month;
        }

        /**
         * Same search as getCurrentPositionMonth, returning 0 for a title row and 1 for a week
         * row; with an empty index every position counts as a title row.
         */
        private int getTypeFromPosition(int currentPosition) {
            int categoryPosition = 0;
            int currentPositionRow = 0;
            for (int i = 0; i < index.length; i++) {
                if (currentPosition < index[i]) {
                    int prevCategory = i - 1;
                    if (prevCategory >= 0) {
                        categoryPosition = index[prevCategory];
                        currentPositionRow = currentPosition - categoryPosition;
                        break;
                    } else {
                        currentPositionRow = currentPosition;
                        break;
                    }
                } else if (currentPosition < index[index.length - 1]) {
                    continue;
                } else {
                    categoryPosition = index.length - 1;
                    if (categoryPosition >= 0) {
                        categoryPosition = index[categoryPosition];
                        currentPositionRow = currentPosition - categoryPosition;
                        break;
                    } else {
                        break;
                    }
                }
            }
            if (currentPositionRow != 0) {
                return 1;
            }
            return 0;
        }

        /**
         * Same search again. For a week row it appends the seven cells at offset (row - 1) * 7 of
         * the month and returns 1; with [0, 6], position 8 is month 1 row 2, so cells 7 to 13. A
         * title row appends nothing and returns 0. The list passed in should be empty so that it
         * holds only this row.
         */
        private int getArrayListFromPosition(int currentPosition, ArrayList<CalendarModel> arrayList) {
            int categoryPosition = 0;
            int currentPositionRow = 0;
            for (int i = 0; i < index.length; i++) {
                if (currentPosition < index[i]) {
                    int prevCategory = i - 1;
                    if (prevCategory >= 0) {
                        categoryPosition = prevCategory;
                        currentPositionRow = currentPosition - index[categoryPosition];
                        break;
                    } else {
                        currentPositionRow = currentPosition;
                        break;
                    }

                } else if (currentPosition < index[index.length - 1]) {
                    continue;
                } else {
                    categoryPosition = index.length - 1;
                    currentPositionRow = currentPosition - index[categoryPosition];
                    break;
                }
            }
            if (currentPositionRow >= DAYSNUMBER) {
                ArrayList<CalendarModel> calendarModels = new ArrayList<CalendarModel>();
                for (int j = 0; j < 7; j++) {
                    calendarModels.add(calendarModelLists.get(categoryPosition).get((currentPositionRow - 1) * 7 + j));
                }
                arrayList.addAll(calendarModels);
                return 1;
            } else if (currentPositionRow == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * Binds a title row to a holder-tagged TextView and a week row to a CtripWeekViewBase; for
         * week rows month is the empty string, because only title rows get names.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArrayList<CalendarModel> dates = new ArrayList<CalendarModel>();
            int type = getArrayListFromPosition(position, dates);
            String month = getCurrentPositionMonth(position);
            LogUtil.d("zhiji_calendar", "type = " + type + "  month = " + month + "  position = " + position);

            MonthTitleHolder holder = null;
            if (type == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctbaseui_common_calendar_month_title_layout, null);
                    holder = new MonthTitleHolder();
                    holder.monthTitleTv = (TextView) convertView.findViewById(R.id.calendar_month_title);
                    convertView.setTag(holder);
                } else {
                    holder = (MonthTitleHolder) convertView.getTag();
                }
                holder.monthTitleTv.setText(month);
            } else {
                if (convertView == null) {
                    // Only newly created week views are linked to this fragment; recycled ones
                    // keep the link they got when created.
                    convertView = getCtripWeekView();
                    ((CtripWeekViewBase) convertView).setCalendarViewBase(CtripCalendarViewBase.this);
                }
                CtripWeekViewBase weekview = (CtripWeekViewBase) convertView;

                // setValue lets subclasses configure the row before init gives it its position,
                // cells, type and month.
                setValue(weekview);
                weekview.init(position, dates, type, month);

                weekview.setOnTouchListener(this);
                weekview.setClickable(true);
                if (mTmpView == null) {
                    mTmpView = weekview;
                }
            }
            return convertView;

        }

        /**
         * Routes touches on week rows. Any up or cancel dismisses a showing popup. Because only
         * onSingleTapUp returns true in CalendarGestureListener, the detector reports handled for
         * the up event of a tap; the touched cell is then found and an in-month day goes to
         * onDateTapped. Returning false for other events leaves them to the list, so it can
         * scroll.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        popupWindow.dismiss();
                    }
                }
            }
            currenTouchView = v;
            boolean gestureHandled = mGestureDetector.onTouchEvent(event);
            // Taps are ignored while the list is disabled.
            if (mListView.isEnabled() && gestureHandled) {
                CtripWeekViewBase cellView = (CtripWeekViewBase) v;
                if (cellView.getType() == DAYSNUMBER) {
                    CalendarModel dateSelected = cellView.getDateFromOffset(event.getX());
                    selectDayView = cellView.getSelectDayPopView(event.getX());
                    int itemWidth = cellView.getItemWidth();
                    // Column from x. Example: width 100 px and x 250 give column 2 and left edge
                    // 200. The tag pairs that x within the row with the row's y on screen.
                    int index = (int) (event.getX() / itemWidth);
                    int itemX = index * itemWidth;
                    int[] location = new int[2];
                    cellView.getLocationOnScreen(location);
                    location[0] = itemX;
                    selectDayView.setTag(location);
                    // Padding days from adjacent months cannot be selected.
                    if (dateSelected != null && dateSelected.isWithinCurrentMonth()) {
                        onDateTapped(dateSelected);
                    }
                }
                return true;
            }
            return false;
        }

        private void onDateTapped(CalendarModel dateSelected) {
            onDateSelected(dateSelected);
        }

        private void onDateTappedLong(CalendarModel dateSelected) {
            onDateSelectedLong(dateSelected);
        }

        @Override
        public int getCount() {
            return mTotalWeekCount;
        }

        public CtripWeekViewBase getTmpView() {
            return mTmpView;
        }

        /**
         * Makes only a single tap count as handled; long press, fling and scroll are left to the
         * list.
         */
        class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }


        }

        /**
         * Holder kept as the tag of a title row view.
         */
        class MonthTitleHolder {

            TextView monthTitleTv;
        }

        public List<ArrayList<CalendarModel>> getCalendarModelLists() {
            return calendarModelLists;
        }
    }

    /**
     * Hook called for each week row before it is initialized; empty here.
     */
    protected void setValue(CtripWeekViewBase mView) {
    }

    public void setScrollDuration(int mScrollDuration) {
        scrollDuration = mScrollDuration;
    }

    /**
     * Jumps without animation to the title row of the calendar's month. Months are counted as year
     * * 12 + month and measured from the first month, read from its eighth cell: with a first
     * month of November 2014 (24178) and a January 2015 target (24180), the distance 2 selects
     * index[2]. A month outside the list selects row 0. The first month must hold more than 8
     * cells.
     */
    protected void scrollTo(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        if (mListView != null && mListView.getAdapter() != null) {
            // The footer makes the list wrap the adapter, so it is unwrapped before use.
            WeeksAdapter adapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
            List<ArrayList<CalendarModel>> list = adapter.getCalendarModelLists();
            if (list.size() > 0 && list.get(0).size() > DAYS_PER_WEEK + DAYSNUMBER) {
                int position;
                long targetMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                Calendar dateArrCalendar = list.get(0).get(DAYS_PER_WEEK).getCalendar();
                long currentMonth = dateArrCalendar.get(Calendar.YEAR) * 12 + dateArrCalendar.get(Calendar.MONTH);
                long monthDistance = targetMonth - currentMonth;
                int[] ints = adapter.getIndex();
                if (monthDistance >= 0 && monthDistance < ints.length) {
                    position = ints[(int) monthDistance];
                } else {
                    position = 0;
                }
                Calendar currentDay = DateUtil.getCurrentCalendar();
                long currentDayAllMonth = currentDay.get(Calendar.YEAR) * 12 + currentDay.get(Calendar.MONTH);
                // When the target is next month and today is the last day of this month, the row
                // before the target's title, the previous month's last week row, is selected
                // instead. A result below 0 leaves the list where it is.
                if (targetMonth - currentDayAllMonth == 1) {
                    if (currentDay.get(Calendar.DAY_OF_MONTH) >= currentDay.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        position -= 1;
                    }
                }

                if (position >= 0)
                    mListView.setSelection(position);
            }
        }

    }

    /**
     * Smoothly scrolls to the row found from the calendar's month and day. getRowOf from
     * MonthDisplayHelper is zero-based, so title row plus row lands on the title row for a day in
     * the first week; example: title 6 and row 2 give position 8. A month outside the list counts
     * from row 0.
     */
    protected void scrollToDay(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        if (mListView != null && mListView.getAdapter() != null) {
            WeeksAdapter adapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
            List<ArrayList<CalendarModel>> list = adapter.getCalendarModelLists();
            if (list.size() > 0 && list.get(0).size() > DAYS_PER_WEEK + DAYSNUMBER) {
                int position = 0;
                long targetMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                Calendar dateArrCalendar = list.get(0).get(DAYS_PER_WEEK).getCalendar();
                long currentMonth = dateArrCalendar.get(Calendar.YEAR) * 12 + dateArrCalendar.get(Calendar.MONTH);
                long monthDistance = targetMonth - currentMonth;
                int[] ints = adapter.getIndex();
                if (monthDistance >= 0 && monthDistance < ints.length) {
                    position = ints[(int) monthDistance];
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                position += monthDisplayHelper.getRowOf(day);

                if (position >= 0) {
                    final int finalPosition = position;
                    // Posted to the list's queue, so it runs after pending work there; week rows
                    // get a top offset of 26 dp minus the line height, title rows none.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToDayPosition = finalPosition;
                            int distanceFromTop = 0;
                            int type = weeksAdapter.getTypeFromPosition(finalPosition);
                            if (type != 0) {
                                distanceFromTop = DeviceUtil.getPixelFromDip(26) - CalendarUtils.getLineHeight();
                            }
                            // A duration set through setScrollDuration is used only when above 0.
                            if (scrollDuration > 0) {
                                mListView.smoothScrollToPositionFromTop(finalPosition, distanceFromTop, scrollDuration);
                            } else {
                                mListView.smoothScrollToPositionFromTop(finalPosition, distanceFromTop);
                            }
                        }
                    });
                }
            }
        }

    }


    /**
     * Finds the same row as scrollToDay but jumps without animation: a title row goes to the top,
     * and a week row is offset by 30 dp minus a week view's item height. A week row is not
     * scrolled to before any week view exists, since the height comes from getTmpView.
     */
    void scrollToDayInternal(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        if (mListView != null && mListView.getAdapter() != null) {
            final WeeksAdapter adapter = (WeeksAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
            List<ArrayList<CalendarModel>> list = adapter.getCalendarModelLists();
            if (list.size() > 0 && list.get(0).size() > DAYS_PER_WEEK + DAYSNUMBER) {
                int position = 0;
                long targetMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                Calendar dateArrCalendar = list.get(0).get(DAYS_PER_WEEK).getCalendar();
                long currentMonth = dateArrCalendar.get(Calendar.YEAR) * 12 + dateArrCalendar.get(Calendar.MONTH);
                long monthDistance = targetMonth - currentMonth;
                int[] ints = adapter.getIndex();
                if (monthDistance >= 0 && monthDistance < ints.length) {
                    position = ints[(int) monthDistance];
                }
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                position += monthDisplayHelper.getRowOf(day);

                if (position >= 0) {
                    final int finalPosition = position;
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            int type = weeksAdapter.getTypeFromPosition(finalPosition);
                            if (type == 0) {
                                mListView.setSelectionFromTop(finalPosition, 0);
                            } else {
                                final CtripWeekViewBase view = adapter.getTmpView();
                                if (view != null) {
                                    mListView.setSelectionFromTop(finalPosition, DeviceUtil.getPixelFromDip(30) - view.getItemHeight());
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the shared helper's model while the flag is set, before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (isResetDataAtDestroy) {
            CalendarSelectViewHelper.getInstance().resetCalendarModel();
        }
        super.onDestroyView();
    }

    public void setCalendarDoubleSelectListener(OnCalendarDoubleSelectListener calendarDoubleSelectListener) {
        this.calendarDoubleSelectListener = calendarDoubleSelectListener;
    }

    /**
     * Hooks for the two ends of an interval selection; empty here.
     */
    public void onRightDataSelected(CtripCalendarSelectModel mRight) {
    }

    public void onLeftDateSelected(CtripCalendarSelectModel mLeft) {
    }

    public void setCalendarIntervalSelectListener(OnCalendarIntervalSelectListener calendarIntervalSelectListener) {
        this.calendarIntervalSelectListener = calendarIntervalSelectListener;
    }

    protected boolean isbIsLeft() {
        return bIsLeft;
    }

    protected void setbIsLeft(boolean bIsLeft) {
        this.bIsLeft = bIsLeft;
    }

    /**
     * Only logs a cancel trace with the business type; nothing is animated here.
     */
    protected void finishAnimation() {
        Map<String, String> tracelog = new HashMap<>();
        tracelog.put("biztype", bizType);
        tracelog.put("choosetype", "single");
        LogUtil.logTrace("o_calendar_page_cancel", tracelog);
    }

    /**
     * Plain accessors for bitmaps stored on the fragment; nothing in this class creates or draws
     * them.
     */
    protected Bitmap getDuringBitmap() {
        return duringBitmap;
    }

    protected void setDuringBitmap(Bitmap duringBitmap) {
        this.duringBitmap = duringBitmap;
    }

    protected Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    protected void setNormalBitmap(Bitmap normalBitmap) {
        this.normalBitmap = normalBitmap;
    }

    protected Bitmap getRestBitmap() {
        return restBitmap;
    }

    protected void setRestBitmap(Bitmap restBitmap) {
        this.restBitmap = restBitmap;
    }

    protected Bitmap getSelectBackBitmap() {
        return selectBackBitmap;
    }

    protected void setSelectBackBitmap(Bitmap selectBackBitmap) {
        this.selectBackBitmap = selectBackBitmap;
    }

    protected Bitmap getSelectBitmap() {
        return selectBitmap;
    }

    protected void setSelectBitmap(Bitmap selectBitmap) {
        this.selectBitmap = selectBitmap;
    }

    protected Bitmap getWorkBitmap() {
        return workBitmap;
    }

    protected void setWorkBitmap(Bitmap workBitmap) {
        this.workBitmap = workBitmap;
    }

    /**
     * Takes effect only if called before onCreateView.
     */
    public void setOpenViewCalendar(boolean openViewCalendar) {
        isOpenViewCalendar = openViewCalendar;
    }


}
