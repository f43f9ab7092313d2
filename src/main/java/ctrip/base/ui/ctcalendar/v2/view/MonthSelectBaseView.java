/*
 * Provides the shared state and hook methods for a month switcher header: the current position,
 * the month count, the options and the Calendar of the month on show. The constructor calls
 * init(Context), which inflates layoutId() into this view and passes the result to init(View).
 * setCurrentCalendar then derives the shown month from the options' start calendar and the
 * position, and calls updateView and scrollToCurrent. setCurrentPosition passes the position
 * change to onCurentPositionChanged, and dateChanged reports the new position to the listener. The
 * hooks are empty here, so subclasses supply the layout, the drawing and the scrolling.
 */
package ctrip.base.ui.ctcalendar.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.base.ui.ctcalendar.v2.CtripCalendarOptions;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.base.ui.ctcalendar.v2.model.MonthSubTitleModel;
import ctrip.base.ui.ctcalendar.v2.view.interfaces.OnMonthSelectMonthChangedListener;

import java.util.Calendar;
import java.util.Map;

public class MonthSelectBaseView extends LinearLayout {

    protected Calendar calendarCurrent;//当前显示的月份，随着当前滑动而改变
    protected int currentPosition = 0;//当前的滑动停留的位置
    protected int totalMonth;//总月数
    protected int viewHight = 0;

    protected boolean showSubTitle;
    protected CtripCalendarOptions options;

    protected OnMonthSelectMonthChangedListener dateChangedListener;

    //子标题配置信息
    protected Map<String,MonthSubTitleModel> monthTitleConfigs;

    protected Context context;

    public MonthSelectBaseView(Context context) {
        this(context, null);
    }

    public MonthSelectBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthSelectBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        int layoutId = layoutId();
        // Inflating with a root attaches the layout and returns the root, so the view handed on is
        // this LinearLayout. Subclasses supply the layout resource through layoutId.
        View view = LayoutInflater.from(context).inflate(layoutId, this);
        if (view != null) {
            init(view);
        }
    }

    public void init(View view) {

    }

    public int layoutId(){
        return 0;
    }

    public void setCurrentCalendar(CtripCalendarOptions options, int currentPosition,int totalMonth,int hight) {
        this.options = options;
        this.totalMonth = totalMonth;
        this.currentPosition = currentPosition;
        this.viewHight = hight;
        // Builds the Calendar of the shown month from the start calendar and the position, through
        // CtripCalendarUtil.
        calendarCurrent = CtripCalendarUtil.getCalendarByPosition(options.getStartCalendar(),currentPosition);
        // The view is redrawn for the new month before the scroll hook runs.
        updateView(false);
        scrollToCurrent(true);
    }

    public void setCurrentPosition(int currentPosition){
        // Passes on the difference, not the absolute position; moving from 3 to 5 reports +2.
        int changePosition = currentPosition - this.currentPosition;
        this.currentPosition = currentPosition;
        onCurentPositionChanged(changePosition);
    }

    /**
     * 滑动到某一个月
     * @param monthAdd
     */
    public void onCurentPositionChanged(int monthAdd){

    }

    protected void scrollToCurrent(boolean smooth) {

    }

    public void setOnDateChangedListener(OnMonthSelectMonthChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    /**
     * Reports the stored position, so callers update currentPosition before calling this.
     */
    public void dateChanged() {
        if (null != dateChangedListener) {
            dateChangedListener.onMonthSelectChanged(currentPosition);
        }
    }

    public void updateView(boolean canSelect) {

    }

    public void setShowSubTitle(boolean showSubTitle) {
        this.showSubTitle = showSubTitle;
    }

    public void setSubTitle(Map<String,MonthSubTitleModel> monthTitleConfigs) {
        this.monthTitleConfigs = monthTitleConfigs;
    }

    public int getViewHight() {
        return viewHight;
    }
}
