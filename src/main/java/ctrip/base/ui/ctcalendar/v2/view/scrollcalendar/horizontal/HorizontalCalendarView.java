/*
 * Horizontal calendar built from a month tab strip and the month pager, both inflated from its own
 * layout. On each config update it counts the months from the options' start day to their end day,
 * takes the opening position from the selected start day or else the current day, and passes the
 * same count and position to both children. It listens to both children: a pager page change moves
 * the tab strip and logs the tab action, and a tab choice moves the pager. It also reports the
 * header height that the pager adds into the height it reports.
 */
package ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.model.DiffConfig;
import ctrip.base.ui.ctcalendar.v2.view.MonthSelectView;
import ctrip.base.ui.ctcalendar.v2.view.interfaces.OnDatePagerMonthChangedListener;
import ctrip.base.ui.ctcalendar.v2.view.interfaces.OnMonthSelectMonthChangedListener;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.CalendarScrollBaseView;

import java.util.Calendar;

public class HorizontalCalendarView extends CalendarScrollBaseView implements OnDatePagerMonthChangedListener, OnMonthSelectMonthChangedListener {

    public static final int CALENDA_MAX_LINE = 6;

    private MonthSelectView mMonthSelectView;
    private DatePagerView mDataPagerView;

    public HorizontalCalendarView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalCalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutId() {
        return R.layout.calendar_horizontal_view_layout;
    }

    @Override
    protected void initView(View view) {
        mMonthSelectView = view.findViewById(R.id.mMonthSelectView);
        mDataPagerView = view.findViewById(R.id.mDataPagerView);
    }

    @Override
    protected void updateView(DiffConfig diffConfig) {
        Calendar startDay = calendarOptions.getStartCalendar();//日期控件第一天
        Calendar endDay = calendarOptions.getEndCalendar();//日期控件最后一天
        Calendar currentDay = calendarOptions.getCurrentCalendar();//默认显示日期
        Calendar startSelectDay = calendarOptions.getSelectCalendarStart();//已选择日期
        int size = CtripCalendarUtil.getAllCalendarMonthCount(startDay, endDay);

        // The selected start day overrides the current day as the month to open on, because it is
        // assigned second.
        Calendar lastDay = null;//需要定位到的位置

        if (currentDay != null) {
            lastDay = (Calendar) currentDay.clone();
        }

        if (startSelectDay != null) {
            lastDay = (Calendar) startSelectDay.clone();
        }

        int setLocation = 0;

        // Only a day inside the start-to-end range gives a month offset from the start day; a day
        // outside it, or no day at all, opens on the first month.
        if(lastDay != null){
            if(!CtripCalendarUtil.dayBeforeOtherByDay(lastDay, startDay) && !CtripCalendarUtil.dayBeforeOtherByDay(endDay, lastDay)){
                setLocation = CtripCalendarUtil.getCalendarMonthMinus(startDay, lastDay);
            }
        }

        // Both children get the same position and count, so the tab strip and the pager start
        // aligned.
        mMonthSelectView.setDate(calendarOptions, setLocation, size, this, diffConfig);
        mDataPagerView.setDate(this, setLocation, size, this, diffConfig);
    }

    @Override
    public void refresh() {
        // Redraws the live month pages without rebuilding the adapter or scrolling.
        if (mDataPagerView != null) {
            mDataPagerView.refreshRecyclerViews();
        }
    }

    @Override
    public void onDatePagerMonthChanged(int position) {
        mMonthSelectView.setCurrentPosition(position);
        onSelectedTabLog();
    }

    @Override
    public void onMonthSelectChanged(int position) {
        mDataPagerView.setCurrentPosition(position);
    }

    @Override
    public float getCalendarHeadViewHight() {
        // Tab strip height plus the week-header dimension, in pixels; DatePagerView adds this to
        // the month height before converting to dp.
        return mMonthSelectView.getMonthSelectViewHight() + getResources().getDimension(R.dimen.calendar_h_week_hight);
    }
}
