/*
 * Shows a month header with previous and next arrows and a year/month label. Each arrow tap moves
 * currentPosition and calendarCurrent together by one month within 0 to totalMonth-1, reports the
 * change to the listener and redraws. When a bound is reached, the matching arrow is made
 * unclickable and shows a fixed icon; otherwise it shows an icon chosen by the options' theme
 * color.
 */
package ctrip.base.ui.ctcalendar.v2.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarV2ThemeUtil;

import java.util.Calendar;

public class MonthSelectCenterMonthView extends MonthSelectBaseView {


    private TextView mDate;
    private ImageView mPreMonth;
    private ImageView mNextMonth;

    /**
     * Passing null attributes still runs the base constructor chain, so the views are inflated and
     * bound here.
     */
    public MonthSelectCenterMonthView(Context context) {
        super(context,null);
    }


    /**
     * Fixed icons shown on an arrow while it cannot be clicked.
     */
    private static final int IMAGE_PRE_CLICK_UN_ABLE = R.drawable.common_icon_calendar_arrow_left;
    private static final int IMAGE_NEXT_CLICK_UN_ABLE = R.drawable.common_icon_calendar_arrow_right;

    @Override
    public void init(View view){
        mDate = view.findViewById(R.id.mDate);
        mPreMonth = view.findViewById(R.id.mPreMonth);
        mNextMonth = view.findViewById(R.id.mNextMonth);
        mPreMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                preMonth();
            }
        });

        mNextMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
    }

    public int layoutId(){
        return  R.layout.calendar_month_select_center_month_view;
    }



    /**
     * Reads options, so setCurrentCalendar must run first. With totalMonth 12, position 0 disables
     * the previous arrow and position 11 disables the next arrow.
     */
    public void updateView(boolean canSelect) {
        super.updateView(canSelect);
        if(currentPosition <= 0){
            mPreMonth.setClickable(false);
            mPreMonth.setImageResource(IMAGE_PRE_CLICK_UN_ABLE);
        }else{
            mPreMonth.setClickable(true);
            mPreMonth.setImageResource(CtripCalendarV2ThemeUtil.getIconResLeftArrowByType(options.getThemeColorType()));
        }

        if(currentPosition >= totalMonth-1){
            mNextMonth.setClickable(false);
            mNextMonth.setImageResource(IMAGE_NEXT_CLICK_UN_ABLE);
        }else{
            mNextMonth.setClickable(true);
            mNextMonth.setImageResource(CtripCalendarV2ThemeUtil.getIconResRightArrowByType(options.getThemeColorType()));
        }

        // The arrows are updated even without a current month; only the label is skipped.
        if (null == calendarCurrent) {
            return;
        }

        // Calendar.MONTH counts from zero, so 1 is added; a MONTH value of 0 appears as 1月.
        String month = calendarCurrent.get(Calendar.YEAR) + "年" + (calendarCurrent.get(Calendar.MONTH) + 1) + "月";
        mDate.setText(month);
    }

    /**
     * At the first month nothing moves, but the listener is still notified and the view redrawn.
     */
    private void preMonth() {
        if(currentPosition>0){
            currentPosition --;
            calendarCurrent.add(Calendar.MONTH, -1);
        }
        update();
    }

    private void nextMonth() {
        if(currentPosition<totalMonth-1){
            currentPosition ++;
            calendarCurrent.add(Calendar.MONTH, 1);
        }
        update();
    }

    /**
     * The listener hears about the change before the header redraws.
     */
    private  void update(){
        dateChanged();
        updateView(false);
    }

    @Override
    public void onCurentPositionChanged(int monthAdd) {
        calendarCurrent.add(Calendar.MONTH, monthAdd);
        updateView(false);
    }
}
