/*
 * Horizontal month pager. setDate() takes the options and first calendar day from the base view,
 * along with the month count and start position, then either redraws the existing month pages in
 * place or builds a new adapter. The adapter binds one DatePagerMonthView per position, keeps the
 * live pages keyed by yyyyMM in monthPagerViewMap, and pools up to three destroyed pages in
 * recyclerviews for reuse. A page selection records the position, tells the month listener,
 * reports month and height changes to the options' listeners and triggers a new layout. onMeasure
 * sizes the pager to exactly the week rows of the current month, so its height changes from month
 * to month.
 */
package ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.model.DiffConfig;
import ctrip.base.ui.ctcalendar.v2.view.DatePagerMonthView;
import ctrip.base.ui.ctcalendar.v2.view.interfaces.OnDatePagerMonthChangedListener;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.CalendarScrollBaseView;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatePagerView extends ViewPager {

    /**
     * Upper bound on destroyed month pages kept in recyclerviews for reuse.
     */
    private static final int MAN_CACHE_MONTH_LENGTH = 3;

    private MyAdapter myAdapter;
    private OnPageChangeListener onPageChangeListener;
    private OnDatePagerMonthChangedListener mMonthDateListener;
    private Calendar calendarStart;
    private int scrollToPosition;
    private int totalMonth;

    /**
     * Entries are added in instantiateItem and removed in destroyItem, so refreshRecyclerViews
     * only redraws pages the adapter currently holds.
     */
    public Map<String, DatePagerMonthView> monthPagerViewMap = new HashMap<>();
    public List<DatePagerMonthView> recyclerviews = new ArrayList<>();
    private CtripCalendarOptions options;
    private Context context;

    /**
     * Position whose month height onMeasure uses; it is set on page selection and on the forced
     * selection of position 0.
     */
    private int currentSelectedPosition;
    private int height = -1;
    private CalendarScrollBaseView calendarBaseView;
    /**
     * Copy of the last month passed to the month-selected callback, so repeated selections of the
     * same month call it once.
     */
    private Calendar lastCallbackMonth = null;


    public DatePagerView(@NonNull Context context) {
        this(context, null);
    }

    public DatePagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        onPageChangeListener = new OnPageChangeListener();
        this.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * calendarBaseView must already have its options set, because they are read here without a
     * null check; the call ends in updateView with the given diff.
     */
    public void setDate(CalendarScrollBaseView calendarBaseView, int scrollToPosition, int totalMonth, OnDatePagerMonthChangedListener mMonthDateListener, DiffConfig diffConfig) {
        this.calendarBaseView = calendarBaseView;
        options = calendarBaseView.calendarOptions;
        this.mMonthDateListener = mMonthDateListener;
        calendarStart = options.getStartCalendar();
        this.totalMonth = totalMonth;
        this.scrollToPosition = scrollToPosition;
        updateView(diffConfig);
    }

    private void updateView(DiffConfig diffConfig) {
        // In single-select mode a stale start cell is unselected: it is cleared entirely when
        // there is no selected start day, and only unselected when it shows another day.
        if (options.isSingleSelect() && calendarBaseView.selectStartView != null) {
            if (options.getSelectCalendarStart() == null) {
                calendarBaseView.selectStartView.setSelect(false);
                calendarBaseView.selectStartView = null;
            } else {
                if (!CtripCalendarUtil.calendarsIsSameDay(calendarBaseView.selectStartView.getCalendar(), options.getSelectCalendarStart())) {
                    calendarBaseView.selectStartView.setSelect(false);
                }
            }
        }
        boolean isCreate = false;
        // Three paths: with an adapter and a non-global diff, only the month pages are redrawn and
        // no scroll happens; a global refresh without a month change also only redraws pages but
        // may still scroll; otherwise the map is cleared and a new adapter is built.
        if (myAdapter != null && !diffConfig.isFromGlobalRefresh) {//仅刷新cellView
            refreshRecyclerViews();
        } else {
            if (myAdapter != null && diffConfig.isFromGlobalRefresh && !diffConfig.isMonthChange) {//整体刷新，但并没有月份变化
                // 仅刷新cellView
                refreshRecyclerViews();
            } else {//直接刷新整体
                // isCreate marks the first build, which always scrolls to the start position.
                if (myAdapter == null) {  //记录adapter是否为NULL
                    isCreate = true;
                }
                monthPagerViewMap.clear();
                myAdapter = new MyAdapter(totalMonth);
                this.setAdapter(myAdapter);
            }

            // The scroll is skipped only when the options ask to keep the page after a reload and
            // there is neither a month change nor a first build.
            if (!options.isUnScrollToDayAfterReload() || diffConfig.isMonthChange || isCreate) {
                if(scrollToPosition >= totalMonth){//totalMonth 可能变小，位置超出范围时容错处理
                    scrollToPosition = 0;
                }
                this.setCurrentItem(scrollToPosition, false);
                // setCurrentItem reports no selection when the target is already the current item,
                // as with page 0 of a fresh adapter, so the selection steps are run directly for
                // position 0.
                if (scrollToPosition == 0) {
                    currentSelectedPosition = scrollToPosition;
                    onSelectedMonthListener(scrollToPosition);
                    if (mMonthDateListener != null) {
                        mMonthDateListener.onDatePagerMonthChanged(scrollToPosition);
                    }
                }
            }
        }
    }

    /**
     * 仅刷新DatePagerMonthView，避免全量刷新带来的性能消耗
     */
    public void refreshRecyclerViews() {
        if (monthPagerViewMap == null || monthPagerViewMap.isEmpty()) {
            return;
        }
        Set<String> keySet = monthPagerViewMap.keySet();
        for (String key : keySet) {
            // Each live page gets the current base view and redraws itself for its yyyyMM key.
            if (monthPagerViewMap.get(key) != null) {
                monthPagerViewMap.get(key).setCalendarBaseView(calendarBaseView);
                monthPagerViewMap.get(key).updateDataAndView(key);
            }
        }
    }

    private class MyAdapter extends PagerAdapter {
        private int totalMonth;

        public MyAdapter(int totalMonth) {
            this.totalMonth = totalMonth;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed page leaves the live map under its month string and joins the reuse pool
            // while the pool holds fewer than three pages; past that it is dropped.
            container.removeView((View) object);
            if (monthPagerViewMap.size() > 0) {
                DatePagerMonthView monthLayout = (DatePagerMonthView) object;
                String mKey = monthLayout.getMonthStr();
                monthPagerViewMap.remove(mKey);
            }
            if (recyclerviews.size() < MAN_CACHE_MONTH_LENGTH) {
                recyclerviews.add((DatePagerMonthView) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            DatePagerMonthView monthLayout = null;
            // A pooled page is reused first and a new one is made only when the pool is empty;
            // either way it is bound to this position's month, tagged with the position and
            // registered under its yyyyMM key.
            if (!recyclerviews.isEmpty()) {
                monthLayout = recyclerviews.get(0);
                recyclerviews.remove(0);
            }
            if (monthLayout == null) {
                monthLayout = new DatePagerMonthView(context);
            }
            Calendar calendar = CtripCalendarUtil.getCalendarByPosition(calendarStart, position);
            String keyStr = CtripCalendarUtil.calendar2yyyyMM(calendar);
            monthLayout.setCalendarBaseView(calendarBaseView);
            monthLayout.updateDataAndView(keyStr);
            monthLayout.setTag(position);
            container.addView(monthLayout);
            monthPagerViewMap.put(keyStr, monthLayout);
            return monthLayout;
        }

        @Override
        public int getCount() {
            return totalMonth;
        }
    }

    public void setCurrentPosition(int position) {
        // Positions at or past the month count are ignored; a valid one scrolls with animation,
        // and a page change then runs onPageSelected.
        if (position >= totalMonth) return;
        scrollToPosition = position;
        this.setCurrentItem(scrollToPosition, true);
    }

    public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {//滚动中

        }

        @Override
        public void onPageScrollStateChanged(int state) {//滚动相关， 准备 、开始 、滚动 、结束

        }

        @Override
        public void onPageSelected(int position) {
            // The delayed requestLayout makes onMeasure run again with the new position, so the
            // pager height follows the new month's row count.
            currentSelectedPosition = position;

            // 上下月份高度不一致调整
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    height = -1;
                    requestLayout();
                }
            }, 50);
            if (mMonthDateListener != null) {
                mMonthDateListener.onDatePagerMonthChanged(position);
            }
            onSelectedMonthListener(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int weekHeight = 0;
        try {
            // Any exception here leaves the height at 0, so the pager then measures with zero
            // height.
            Calendar calendar = CtripCalendarUtil.getCalendarByPosition(calendarStart, currentSelectedPosition);
            weekHeight = getHeightByMonth(calendar);
        } catch (Exception e) {

        }
        // The height spec is always EXACTLY the month's grid height; the parent's height spec is
        // ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(weekHeight, MeasureSpec.EXACTLY));
    }

    private void onSelectedMonthListener(int position) {
        final Calendar calendar = CtripCalendarUtil.getCalendarByPosition(calendarStart, position);
        // The month callback is posted to run later and is skipped when the month matches the last
        // one reported.
        post(new Runnable() {
            @Override
            public void run() {
                if (options != null && options.getOnMonthSelectedListener() != null) {
                    if(!CtripCalendarUtil.calendarsIsSameMonth(lastCallbackMonth, calendar)) {
                        options.getOnMonthSelectedListener().onMonthSelectedListener(calendar);
                        // A clone is stored so later changes to calendar cannot alter the value
                        // compared against.
                        lastCallbackMonth = calendar == null ? null : (Calendar) calendar.clone();
                    }
                }
            }
        });

        // Reported height is the listener's head height plus this month's grid height, converted
        // from px to dp and rounded up, so 300.2 dp becomes 301.
        if (options.getPagerHightChangeListener() != null) {
            float hight = 0;
            if (mMonthDateListener != null) {
                hight += mMonthDateListener.getCalendarHeadViewHight();
            }

            // 加上当月日历的高度
            hight += getHeightByMonth(calendar);
            int heightInPx = (int) Math.ceil(CtripCalendarUtil.px2dp(getContext(), hight));
            logCallBackHeight(calendar, heightInPx, options.isFourLines());
            options.getPagerHightChangeListener().onPagerHightChange(heightInPx);
        }
    }

    private int getHeightByMonth(Calendar calendar) {
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        tmpCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // The row count starts at five and is replaced by whichever branch below runs.
        int weekCount = 5;

        if ( (calendar.get(Calendar.YEAR) == 2024 || calendar.get(Calendar.YEAR) == 2025 ) ) {
            if(calendar.get(Calendar.YEAR) == 2024 && (calendar.get(Calendar.MONTH) == Calendar.JUNE || calendar.get(Calendar.MONTH) == Calendar.MARCH)
                    || (calendar.get(Calendar.YEAR) == 2025 && (calendar.get(Calendar.MONTH) == Calendar.MARCH || calendar.get(Calendar.MONTH) == Calendar.AUGUST || calendar.get(Calendar.MONTH) == Calendar.NOVEMBER))
            ){
                weekCount = 6;
            } else {
                weekCount = 5;
            }
        } else {
            // Other years count the month's weeks, using Sunday as the first day of week and a
            // first week of at least one day, to match the grid.
            tmpCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
            tmpCalendar.setMinimalDaysInFirstWeek(1);
            weekCount = tmpCalendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        }

        // Rows plus one divider above each row and one below the last: with 100 px rows, 2 px
        // dividers and 5 rows, 5 * 100 + 6 * 2 = 512 px.
        int weekHeight = calendarBaseView.getItemHight(options.isFourLines()) * weekCount + calendarBaseView.getWeekDividerHeight() * (weekCount + 1);

        logMonthCount(calendar, weekCount, options.isFourLines());
        return weekHeight;
    }

    private void logCallBackHeight(Calendar calendar, int heightInPx, boolean isFourLines){
        Map<String, Object> map = new HashMap<>();
        map.put("height",heightInPx+"");
        map.put("isFourLines", isFourLines);
        map.put("dateStr", CtripCalendarUtil.calendar2yyyyMMdd(calendar));
        UBTLogUtil.logDevTrace("c_platform_calendar_view_month_height", map);
    }

    private void logMonthCount(Calendar calendarM, int weekCount, boolean isFourLines){
        // The row-count trace for the month is sent 100 ms later, from a posted task.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("weekCount", weekCount);
                map.put("isFourLines", isFourLines);
                map.put("monthStr", CtripCalendarUtil.calendar2yyyyMMdd(calendarM));
                UBTLogUtil.logDevTrace("c_platform_calendar_view_month_count", map);
            }
        }, 100);
    }
}
