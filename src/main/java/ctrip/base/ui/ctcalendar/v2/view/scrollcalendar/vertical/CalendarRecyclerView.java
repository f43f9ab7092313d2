/*
 * Shows a calendar as a vertical list of months, with a sticky month title bar laid over the list.
 * refreshData loads the month keys from the base view into the adapter. On the first load or a
 * global refresh it works out a target month and a row offset, then scrolls there after a delay. A
 * scroll listener slides the sticky bar up as the next month's header reaches it and retitles the
 * bar when the first visible month changes. It also reports scroll direction, whether the scroll
 * came from the user and whether the list is at the top. During a smooth scroll the target is held
 * as pending and applied exactly once scrolling goes idle.
 */
package ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.model.DayModel;
import ctrip.base.ui.ctcalendar.v2.model.DiffConfig;
import ctrip.base.ui.ctcalendar.v2.model.OnCalendarScrolledModel;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.CalendarScrollBaseView;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarRecyclerView extends FrameLayout {
    private CalendarRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private ViewGroup suspensionBar;
    private LinearLayoutManager linearLayoutManager;
    private TextView suspensionTitleTV;
    /**
     * Starts from the title dimension and is re-read from the bar's measured height on every
     * scroll state change.
     */
    private int suspensionBarHeight;
    /**
     * Adapter position of the month whose title the sticky bar is showing.
     */
    private int mCurrentPosition = 0;
    private CtripCalendarOptions calendarOptions;
    private CalendarScrollBaseView calendarBaseView;
    /**
     * Pending target set after smoothScrollToPosition. The listener consumes it on idle. Null
     * means there is nothing pending.
     */
    private Integer scrollTargetPosition = null;
    private Integer scrollTargetPositionOffset = null;
    /**
     * Chooses a smooth scroll followed by an exact jump, or a single immediate jump.
     */
    private boolean isSmoothScroll = true;
    /**
     * Once dragging starts, this stays DRAGGING through SETTLING until the list goes idle. A fling
     * after a drag is therefore still reported as user-driven.
     */
    private int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Last non-zero direction. It is kept unchanged when dy is 0.
     */
    private String lastDirection;
    private int totalDy = 0;

    public CalendarRecyclerView(Context context) {
        this(context, null);
    }

    public CalendarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout directly to the frame.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.calendar_v2_vertical_date_view, this);
        recyclerView = view.findViewById(R.id.calendar_view_rl);
        suspensionBar = view.findViewById(R.id.calendar_month_title_layout);
        suspensionTitleTV = view.findViewById(R.id.calendar_month_title_left_tv);
        linearLayoutManager = new CalendarScrollLinearLayoutManger(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setNestedScrollingEnabled(true);
        suspensionBarHeight = getResources().getDimensionPixelOffset(R.dimen.calendar_v_month_title_hight);
        initScrollListener();
        CalendarTextUtil.setTextBold(suspensionTitleTV);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bar has been laid out by now, so its real height replaces the dimension
                // value.
                suspensionBarHeight = suspensionBar.getHeight();
                // once a smooth scroll has settled, jump to the exact pending target with its offset
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isSmoothScroll && scrollTargetPosition != null && scrollTargetPosition >= 0) {
                    // Negating the offset moves the month item upward so that the target row
                    // reaches the top. For example, a pending offset of 202 calls
                    // scrollToPositionWithOffset(pos, -202).
                    linearLayoutManager.scrollToPositionWithOffset(scrollTargetPosition, scrollTargetPositionOffset == null ? 0 : -scrollTargetPositionOffset);
                    scrollTargetPosition = null;
                    scrollTargetPositionOffset = null;
                }
                // Keeps DRAGGING through SETTLING, so the user flag survives a fling. IDLE resets
                // it.
                if (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                } else {
                    lastScrollState = newState;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateSuspensionBarPosition();
                totalDy += dy;
                // The absolute scroll offset is used only to decide whether the list is at the
                // top.
                int offset = recyclerView.computeVerticalScrollOffset();
                String currentDirection = null;
                // Positive dy means the content moved up, so the direction is "up". A dy of 0
                // leaves the direction null, and the previous direction is reused.
                if (dy > 0) {
                    currentDirection = "up";
                }
                if (dy < 0) {
                    currentDirection = "down";
                }
                if (currentDirection != null && !currentDirection.equals(lastDirection)) {
                    lastDirection = currentDirection;
                }
                // Fires on every scroll callback, even when the direction has not changed.
                onScrollStartEvent(lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING, lastDirection, offset);
            }
        });
    }

    /**
     * Sends nothing until some scroll has set a direction. The list counts as at the top only when
     * the offset is 0.
     */
    private void onScrollStartEvent(boolean isFromUser, String direction, int scrollOffset) {
        if (direction == null) {
            return;
        }
        OnCalendarScrolledModel onCalendarScrolledModel = new OnCalendarScrolledModel();
        onCalendarScrolledModel.isFromUser = isFromUser;
        onCalendarScrolledModel.direction = direction;
        onCalendarScrolledModel.isScrollTop = scrollOffset < 1;
        if (calendarOptions != null && calendarOptions.getOnScrollListener() != null) {
            calendarOptions.getOnScrollListener().onScrolled(onCalendarScrolledModel);
        }
    }

    private void updateSuspensionBarPosition() {
        if (linearLayoutManager == null) {
            return;
        }
        // push the sticky month title up as the next month's header reaches it
        View stickyInfoView = linearLayoutManager.findViewByPosition(mCurrentPosition + 1);
        if (stickyInfoView != null) {
            // If the bar is 40 px tall and the next item's top is at 25, the bar's Y becomes -15,
            // so 15 px of it slide out. When the top is above 40, the bar sits at 0.
            if (stickyInfoView.getTop() <= suspensionBarHeight) {
                suspensionBar.setY(-(suspensionBarHeight - stickyInfoView.getTop()));
            } else {
                suspensionBar.setY(0);
            }
        }
        // When the first visible month changes, the bar is retitled and snapped back to 0 so it is
        // not left partly hidden.
        if (mCurrentPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
            mCurrentPosition = linearLayoutManager.findFirstVisibleItemPosition();
            updateSuspensionBarView(mCurrentPosition);
            suspensionBar.setY(0);
        }
    }

    private void updateSuspensionBarView(int position) {
        if (adapter != null) {
            // An out-of-range position returns "", and getYearMothStr turns that into "", leaving
            // an empty title.
            suspensionTitleTV.setText(CalendarRecyclerViewAdapter.getYearMothStr(adapter.getItemByPosition(position)));
        }
    }

    /**
     * Returns early when the base view has no data. The first call creates and attaches the
     * adapter. Later calls reuse it and reload every item.
     */
    public void refreshData(CalendarScrollBaseView calendarBaseView, DiffConfig diffConfig) {
        if (calendarBaseView.calendarViewData == null) {
            return;
        }
        calendarOptions = calendarBaseView.calendarOptions;
        this.calendarBaseView = calendarBaseView;
        boolean isFirstLoad = false;
        if (adapter == null) {
            adapter = new CalendarRecyclerViewAdapter();
            adapter.setCalendarBaseView(calendarBaseView);
            adapter.setMonthData(calendarBaseView.calendarViewData.dateMonthList);
            recyclerView.setAdapter(adapter);
            // Before any scrolling happens, the bar is set to show the first month.
            updateSuspensionBarView(0);
            isFirstLoad = true;
        } else {
            adapter.setCalendarBaseView(calendarBaseView);
            adapter.setMonthData(calendarBaseView.calendarViewData.dateMonthList);
            adapter.notifyDataSetChanged();
        }
        // Only the first load scrolls with needScrollAnim true. A global refresh scrolls with
        // false.
        if (isFirstLoad || diffConfig.isFromGlobalRefresh) {
            scrollToPosition(isFirstLoad);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollToPosition(boolean needScrollAnim) {
        if (calendarOptions == null) {
            return;
        }
        // On a reload, the options can ask to keep the current position instead of scrolling back.
        if (!needScrollAnim && calendarOptions.isUnScrollToDayAfterReload()) {
            return;
        }
        Calendar startDate = calendarOptions.getStartCalendar();
        Calendar scrollTarget = calendarOptions.getSelectCalendarStart();
        // Falls back to the start date when nothing is selected or the selection is before the
        // start.
        if (scrollTarget == null || CtripCalendarUtil.dayBeforeOtherByDay(scrollTarget, startDate)) {
            scrollTarget = startDate;
        }
        if (scrollTarget == null || startDate == null) {
            return;
        }
        Calendar newScrollTarget = null;
        // In the start month, the date from getPreviousWeekFirstDate is used if it stays in that
        // month. Otherwise the first day of the target month is used.
        if (CtripCalendarUtil.calendarsIsSameMonth(startDate, scrollTarget)) {
            newScrollTarget = CtripCalendarUtil.getPreviousWeekFirstDate(startDate);
            if (newScrollTarget == null || !CtripCalendarUtil.calendarsIsSameMonth(newScrollTarget, startDate)) {
                newScrollTarget = CtripCalendarUtil.getFirstDayOfMonth(scrollTarget);
            }
        } else {
            newScrollTarget = CtripCalendarUtil.getFirstDayOfMonth(scrollTarget);
        }
        scrollToTargetCalendar(newScrollTarget, needScrollAnim);
    }

    /**
     * Finds the list index whose month key equals the target's yyyyMM key. It then finds the
     * target day in that month's DayModel list. The day's row is its index divided by 7, and the
     * offset is the row times the item height plus the divider. Example: index 16 gives row 2, and
     * with a height of 100 and a divider of 1 the offset is 202. If the month is not found, both
     * values stay null.
     */
    private void scrollToTargetCalendar(Calendar targetScrollDay, boolean needScrollAnim) {
        if (adapter == null || calendarBaseView == null || calendarBaseView.calendarViewData == null) {
            return;
        }
        List<String> data = adapter.getDataList();
        Integer finalScrollTargetPosition = null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                String time = data.get(i);
                if (time != null && time.equals(CtripCalendarUtil.calendar2yyyyMM(targetScrollDay))) {
                    finalScrollTargetPosition = i;
                    break;
                }
            }
        }
        Integer finalScrollTargetPositionOffset = null;
        if (finalScrollTargetPosition != null && calendarBaseView.calendarViewData.dataMap != null) {
            ArrayList<DayModel> monthData = calendarBaseView.calendarViewData.dataMap.get(CtripCalendarUtil.calendar2yyyyMM(targetScrollDay));
            if (monthData != null) {
                for (int i = 0; i < monthData.size(); i++) {
                    DayModel dayModel = monthData.get(i);
                    if (CtripCalendarUtil.calendarsIsSameDay(dayModel.calendar, targetScrollDay)) {
                        int currentLine = i / 7;
                        finalScrollTargetPositionOffset = calendarBaseView.getItemHight(calendarOptions.isFourLines()) * currentLine + currentLine * calendarBaseView.getWeekDividerHeight();
                        break;
                    }
                }
            }
        }
        final Integer finalScrollTargetPositionInner = finalScrollTargetPosition;
        final Integer finalScrollTargetPositionOffsetInner = finalScrollTargetPositionOffset;
        // The scroll is posted to the UI thread after 260 ms on the first load and 200 ms
        // otherwise.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollToTargetPosition(
                        finalScrollTargetPositionInner,
                        finalScrollTargetPositionOffsetInner);
            }
        }, needScrollAnim ? 260 : 200);
    }

    /**
     * Stops any scroll already in progress, ignoring exceptions, and clears any earlier pending
     * target before choosing how to scroll.
     */
    private void scrollToTargetPosition(Integer finalScrollTargetPosition, Integer finalScrollTargetPositionOffset) {
        try {
            recyclerView.stopScroll();
        } catch (Exception e) {
        }
        scrollTargetPosition = null;
        scrollTargetPositionOffset = null;
        if (isSmoothScroll) {
            // The target month is already first visible, so one smoothScrollBy covers the rest.
            // Its top is at or above 0. With a top of -50 and an offset of 202, it scrolls 152 px.
            if (finalScrollTargetPosition != null
                    && finalScrollTargetPosition == linearLayoutManager.findFirstVisibleItemPosition()) {
                RecyclerView.ViewHolder target = recyclerView.findViewHolderForAdapterPosition(finalScrollTargetPosition);
                if (target != null && finalScrollTargetPositionOffset!=null) {
                    recyclerView.smoothScrollBy(0, finalScrollTargetPositionOffset + target.itemView.getTop());
                }
                scrollTargetPosition = null;
                scrollTargetPositionOffset = null;
            } else if (finalScrollTargetPosition != null) {
                // smoothScrollToPosition only brings the month into view. The stored pending
                // values let the idle handler then jump to the exact row.
                recyclerView.smoothScrollToPosition(finalScrollTargetPosition);
                scrollTargetPosition = finalScrollTargetPosition;
                scrollTargetPositionOffset = finalScrollTargetPositionOffset;
            }
        } else {
            if (finalScrollTargetPosition != null) {
                // Without smooth scrolling, it jumps straight to the month and row. A null offset
                // puts the month's top at the top of the list.
                linearLayoutManager.scrollToPositionWithOffset(finalScrollTargetPosition, finalScrollTargetPositionOffset == null ? 0 : -finalScrollTargetPositionOffset);
            }
            scrollTargetPosition = null;
            scrollTargetPositionOffset = null;
        }
    }
}
