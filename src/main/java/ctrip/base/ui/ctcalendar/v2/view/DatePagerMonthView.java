/*
 * Shows one month of the calendar as a seven-column grid of day cells and turns taps on those
 * cells into single-day or date-range selections. setCalendarBaseView must run first, because it
 * supplies the shared day data, the options and the parent scroll view. updateDataAndView looks up
 * the month's DayModel list and recomputes each day's config, selected, highlighted and enabled
 * flags from the options, then rebinds the grid. A tap writes the new selection into the options
 * and records the picked cell views in the parent's selectStartView and currentSelectEndView
 * fields, which are shared across months. It also logs the pick and posts listener callbacks to
 * the UI thread 50 ms later.
 */
package ctrip.base.ui.ctcalendar.v2.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.CtripHolidayUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarViewData;
import ctrip.base.ui.ctcalendar.v2.model.DayConfig;
import ctrip.base.ui.ctcalendar.v2.model.DayModel;
import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectedModel;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.CalendarScrollBaseView;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DatePagerMonthView extends FrameLayout {

    /**
     * Shared day data taken from the parent in setCalendarBaseView; its dataMap holds one DayModel
     * list per month string.
     */
    protected CtripCalendarViewData calendarViewData;

    /**
     * Parent scroll view that supplies divider and cell heights, holds the cross-month selection
     * views and redraws after range picks. It is null until setCalendarBaseView runs, but the
     * decoration and view holders read it unguarded.
     */
    private CalendarScrollBaseView calendarBaseView;
    private CtripCalendarOptions options;

    private Context context;

    /**
     * Key into dataMap for the month last passed to updateDataAndView.
     */
    private String monthStr;

    private RecyclerView mRecyclerView;
    private MyAdapter adapter;

    public DatePagerMonthView(Context context) {
        this(context, null);
    }

    public DatePagerMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePagerMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this view as root with attach true adds the inflated layout under this
        // FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.calendar_month_data_pager_item_view, this, true);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        // Seven spans, one per weekday, so adapter positions 0 to 6 form the first row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration());

        // The adapter never overrides getItemViewType, so every cell uses type 0. Up to 45 spare
        // cells are kept, which covers a full six-row month of 42 cells.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 45);

        adapter = new MyAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Until this runs, calendarViewData and options stay null and updateDataAndView returns
     * without doing anything.
     */
    public void setCalendarBaseView(CalendarScrollBaseView calendarBaseView) {
        this.calendarBaseView = calendarBaseView;
        calendarViewData = calendarBaseView.calendarViewData;
        options = calendarBaseView.calendarOptions;
    }

    /**
     * Adds the parent's week divider height below every cell and also above the first row. For
     * example, position 3 gets both a top and a bottom gap, while position 7 gets only the bottom
     * gap.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (getResources() == null) {
                return;
            }
            int position = parent.getChildAdapterPosition(view); // item position
            if (position < 7) {
                outRect.top = calendarBaseView.getWeekDividerHeight();
            }
            outRect.bottom = calendarBaseView.getWeekDividerHeight();
        }


    }

    /**
     * Does nothing until setCalendarBaseView has run. Otherwise it copies the refreshed list into
     * the adapter and rebinds every cell, because any day's flags may have changed.
     */
    public void updateDataAndView(String monthStr) {
        if (calendarViewData == null || options == null) {
            return;
        }
        this.monthStr = monthStr;
        ArrayList<DayModel> monthList = getMonthData();
        adapter.setData(monthList);
        adapter.notifyDataSetChanged();
    }

    //获取某个月的数据
    private ArrayList<DayModel> getMonthData() {
        ArrayList<DayModel> values = null;
        if (calendarViewData.dataMap != null) {
            values = calendarViewData.dataMap.get(monthStr);
            if (values == null) {
                return values;
            }
            for (int i = 0; i < values.size(); i++) {
                final DayModel model = values.get(i);
                // Placeholder cells and cells without a date are left as they are.
                if (model.calendar == null || model.isEmpty) {
                    continue;
                }

                updateDayModel(model);
            }
        }
        return values;
    }

    //更新单个日期的数据，选中状态，是否可用；
    private void updateDayModel(final DayModel model) {
        Map<String, DayConfig> dayConfigMap = options.getDayConfigs();
        if (dayConfigMap != null) {
            // The config is looked up by the day's yyyyMMdd string. It is overwritten on each pass
            // and becomes null when the map has no entry for that day.
            model.dayConfig = dayConfigMap.get(CtripCalendarUtil.calendar2yyyyMMdd(model.calendar));
        }

        Calendar calendar = model.calendar;
        Calendar selectCalendarStart = options.getSelectCalendarStart();
        model.isStartDay = selectCalendarStart != null && CtripCalendarUtil.calendarsIsSameDay(calendar, options.getSelectCalendarStart());

        // In single mode the selected flag simply mirrors isStartDay; isEndDay and isSelectLight
        // are left untouched.
        if (options.isSingleSelect()) {     //全单型
            if (model.isStartDay) {//是否是选中的日期
                model.isSelect = true;
            } else {
                model.isSelect = false;
            }
        }

        // In range mode either end counts as selected. isSelectLight is set only when both ends
        // exist, the start is before this day and this day is before the end, as judged by
        // dayBeforeOtherByDay.
        if (options.isDoubleSelect()) {     //全双型
            model.isEndDay = options.getSelectEndCalendar() != null &&
                    CtripCalendarUtil.calendarsIsSameDay(calendar, options.getSelectEndCalendar());
            model.isSelect = model.isStartDay || model.isEndDay;

            if (options.getSelectCalendarStart() != null && options.getSelectEndCalendar() != null) {
                if (CtripCalendarUtil.dayBeforeOtherByDay(options.getSelectCalendarStart(), calendar) &&
                        CtripCalendarUtil.dayBeforeOtherByDay(calendar, options.getSelectEndCalendar())) {
                    model.isSelectLight = true;
                } else {
                    model.isSelectLight = false;
                }
            } else {
                model.isSelectLight = false;
            }

        }

        // False when the day is before the options' start calendar or when the end calendar is
        // before the day.
        boolean enableByRange = !CtripCalendarUtil.dayBeforeOtherByDay(calendar, options.getStartCalendar()) &&
                !CtripCalendarUtil.dayBeforeOtherByDay(options.getEndCalendar(), calendar);
        // A null disable flag is written back into the config as a default: true in reverse mode,
        // false otherwise. This ensures isDisable() is non-null on the next line.
        if (model.dayConfig != null) {
            if(model.dayConfig.isDisable() == null){
                if(options.isReverse()){
                    model.dayConfig.setDisable(true);
                }else{
                    model.dayConfig.setDisable(false);
                }
            }
            model.isAble = enableByRange && !model.dayConfig.isDisable();
        } else {
            // In reverse mode, a day with no config can never be picked. Otherwise only the start
            // and end window decides.
            if(options.isReverse()){
                model.isAble = false;
            }else{
                model.isAble = enableByRange;
            }
        }

    }

    /**
     * Handles a tap on an enabled cell. A cell with no date is ignored.
     */
    private void onDatePicked(DatePagerDayView selectStartView) {
        final DayModel dayModel = selectStartView.getDayModel();
        Calendar timeRangeInfoObj = selectStartView.getCalendar();
        if (timeRangeInfoObj == null) {
            return;
        }
        // The toast is only a notice; the selection below still goes ahead.
        if (options.isUnChangeSelectedState()) {
            CommonUtil.showToast(options.getToastMessage());
        }
        boolean isSelectSame = false;
        // The previous selection is read before any setter runs, because the range branch compares
        // the tap against these old values.
        Calendar selectCalendarStart = options.getSelectCalendarStart();
        Calendar selectEndCalendar = options.getSelectEndCalendar();
        // Single mode toggles the two cell views directly instead of refreshing. Tapping the
        // selected day clears it only when cancelling is allowed; otherwise that day is selected
        // again and the callback fires again.
        if (options.isSingleSelect()) {
            if (CtripCalendarUtil.calendarsIsSameDay(timeRangeInfoObj, selectCalendarStart)) {//判断是否是同一天，
                isSelectSame = true;
            }
            if (isSelectSame && options.isCanCancelSameDayOnSingleSelectType()) {
                //如果点击到已选中的，则取消
                options.setSelectCalendarStart(null);
                selectStartView.setSelect(false);
                calendarBaseView.selectStartView = null;

                dateSingleCancleSelectedCallback(dayModel);
            } else {
                //如果跟之前选中的全单不同一天，那么取消之前的，选中最近点击的
                options.setSelectCalendarStart(timeRangeInfoObj);
                if (calendarBaseView.selectStartView != null) {
                    calendarBaseView.selectStartView.setSelect(false);
                }
                selectStartView.setSelect(true);
                calendarBaseView.selectStartView = selectStartView;
                dateSingleSelectedCallback(dayModel);
            }
        }

        if (options.isDoubleSelect()) {
            //存在整块选中，被点击时，需要重新选择
            if ((selectCalendarStart != null && selectEndCalendar != null) || selectCalendarStart == null) {
                options.setSelectCalendarStart(timeRangeInfoObj);
                options.setSelectCalendarEnd(null);
                dateDoubleSelectedLeftCallback(dayModel);
            }
            //已选开始日期，未选结束日期
            else if (selectCalendarStart != null) {
                // With only a start set, an earlier tap moves the start. A later or same-day tap
                // becomes the end, but a same-day tap is dropped when same-day ranges are not
                // allowed.
                if (CtripCalendarUtil.dayBeforeOtherByDay(timeRangeInfoObj, selectCalendarStart)) {
                    options.setSelectCalendarStart(timeRangeInfoObj);
                    options.setSelectCalendarEnd(null);
                    dateDoubleSelectedLeftCallback(dayModel);
                } else {
                    if (CtripCalendarUtil.calendarsIsSameDay(timeRangeInfoObj, selectCalendarStart)) {
                        isSelectSame = true;
                    }
                    //同一天且不允许选同一天时，忽略本次点击
                    if (isSelectSame && !options.canChooseSameDay()) {
                        return;
                    }
                    options.setSelectCalendarEnd(timeRangeInfoObj);
                    //回调
                    dateDoubleSelectedRightCallback(selectCalendarStart, dayModel, selectStartView);
                }
            }
            //显示新的选择
            calendarBaseView.refresh();
        }
    }


    /**
     * Logs first, then skips the listeners if the day has no date. The listener model receives a
     * clone, so changes the listener makes do not reach the DayModel.
     */
    private void dateSingleSelectedCallback(final DayModel dayModel) {
        onSelectedLog("exclusive");
        onSelectedLog2("exclusive", dayModel);
        if (dayModel.calendar == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (options.getDateSingleSelectListener() != null) {
                    options.getDateSingleSelectListener().onDateSingleSelected(dayModel.calendar);
                }
                if (options.getViewCalendarDateSingleSelectListener() != null) {
                    ViewCalendarSelectedModel model = new ViewCalendarSelectedModel();
                    model.calendar = (Calendar) dayModel.calendar.clone();
                    model.holidayName = dayModel.holiday;
                    options.getViewCalendarDateSingleSelectListener().onDateSingleSelected(model);
                }
            }
        }, 50);
    }

    private void dateSingleCancleSelectedCallback(final DayModel dayModel) {
        if (dayModel.calendar == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (options.getDateSingleSelectListener() != null) {
                    options.getDateSingleSelectListener().onDateSingleCancleSelected(dayModel.calendar);
                }
                if (options.getViewCalendarDateSingleSelectListener() != null) {
                    ViewCalendarSelectedModel model = new ViewCalendarSelectedModel();
                    model.calendar = dayModel.calendar;
                    model.holidayName = dayModel.holiday;
                    options.getViewCalendarDateSingleSelectListener().onDateSingleCancleSelected(model);
                }
            }
        }, 50);
    }

    /**
     * A new range start has no end yet, so the stored end view is cleared.
     */
    private void dateDoubleSelectedLeftCallback(final DayModel dayModel) {
        onSelectedLog("from");
        onSelectedLog2("selectLeft", dayModel);
        if (dayModel.calendar == null) {
            return;
        }
        calendarBaseView.currentSelectEndView = null;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (options.getDateDoubleSelectListener() != null) {
                    options.getDateDoubleSelectListener().onDateDoubleLeftSelected(dayModel.calendar);
                }
                if (options.getViewCalendarDateDoubleSelectListener() != null) {
                    ViewCalendarSelectedModel model = new ViewCalendarSelectedModel();
                    model.calendar = (Calendar) dayModel.calendar.clone();
                    model.holidayName = dayModel.holiday;
                    options.getViewCalendarDateDoubleSelectListener().onLeftDateSelected(model);
                }
            }
        }, 50);
    }

    /**
     * Stores the tapped cell as the end view. The listener list holds [start, end]. Only the
     * start's Calendar is available here, so its holiday name is looked up through
     * CtripHolidayUtil.
     */
    private void dateDoubleSelectedRightCallback(final Calendar leftSelectCalendar, final DayModel dayModelRight, final DatePagerDayView currentSelectEndView) {
        onSelectedLog("to");
        onSelectedLog2("selectRight", dayModelRight);
        if (leftSelectCalendar == null || dayModelRight.calendar == null) {
            return;
        }

        calendarBaseView.currentSelectEndView = currentSelectEndView;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (options.getDateDoubleSelectListener() != null) {
                    options.getDateDoubleSelectListener().onDateDoubleRightSelected(dayModelRight.calendar);
                }
                if (options.getViewCalendarDateDoubleSelectListener() != null) {
                    ViewCalendarSelectedModel leftModel = new ViewCalendarSelectedModel();
                    leftModel.calendar = leftSelectCalendar;
                    leftModel.holidayName = CtripHolidayUtil.getHolidayName(leftSelectCalendar);
                    ViewCalendarSelectedModel rightModel = new ViewCalendarSelectedModel();
                    rightModel.calendar = dayModelRight.calendar;
                    rightModel.holidayName = dayModelRight.holiday;

                    List<ViewCalendarSelectedModel> list = new ArrayList<>();
                    list.add(leftModel);
                    list.add(rightModel);
                    options.getViewCalendarDateDoubleSelectListener().onRightDateSelected(list);
                }
            }
        }, 50);
    }

     /**
      * Each cell is given full column width and a fixed height, which the parent chooses based on
      * the options' four-line setting.
      */
     private class DayViewHolder extends RecyclerView.ViewHolder {
        public DatePagerDayView mDayView;

        public DayViewHolder(DatePagerDayView itemView) {
            super(itemView);
            mDayView = itemView;
            int height = calendarBaseView.getItemHight(options.isFourLines());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mDayView.setLayoutParams(layoutParams);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<DayViewHolder> {
        /**
         * Holds its own list, refilled by setData with the same DayModel objects, so this field is
         * never null.
         */
        private ArrayList<DayModel> dataList = new ArrayList<>();

        public void setData(ArrayList<DayModel> data) {
            dataList.clear();
            if (data != null) {
                dataList.addAll(data);
            }
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are built in code for the current context rather than inflated.
            DatePagerDayView view = new DatePagerDayView(context);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            final DayModel model = dataList.get(position);
            holder.mDayView.setDateModel(model, options);
            //选中的更新之
            if (model.isEmpty || !model.isAble) {
                holder.mDayView.setOnClickListener(null);
            } else {
                // A selected cell that is bound in single mode becomes the parent's
                // selectStartView, so a later tap in another month can unmark it.
                if (options.isSingleSelect() && model.isSelect) {
                    calendarBaseView.selectStartView = holder.mDayView;
                }
                holder.mDayView.setOnClickListener(onClickListener);
            }

        }

    }

    /**
     * A single listener shared by every cell; it ignores views that are not day cells.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof DatePagerDayView) {
                onDatePicked((DatePagerDayView) view);
            }
        }
    };

    //log
    void onSelectedLog(String type) {
        Map<String, Object> map = CtripCalendarUtil.getEmbedLogBase(options);
        map.put("type", type);
        UBTLogUtil.logAction("c_platform_calendar_select", map);
    }

    /**
     * Sends a metric with value 0 that carries the pick type and, when a day is given, its log
     * string.
     */
    void onSelectedLog2(String fromType, DayModel dayModel) {
        Map<String, Object> map = CtripCalendarUtil.getEmbedLogBase(options);
        map.put("fromType", fromType);
        if (dayModel != null) {
            map.put("dateDetail", dayModel.toLogString());
        }
        UBTLogUtil.logMetric("o_platform_calendar_select_date_detail", 0f, map);
    }

    public String getMonthStr() {
        return monthStr;
    }
}
