/*
 * Hosts three wheel pickers and two titles for choosing a start hour, a start minute and a
 * duration. updatePickerData fills each wheel from a config's lists and then moves it to the
 * config's current value. Callers read the selections back as strings through getPickerNum1 to
 * getPickerNum3. The view registers itself as the change listener on all three wheels and forwards
 * each change, tagged with the wheel that moved, to one CalendarTimeSelectListener. That listener
 * must be set through setTimeSelectListener before any change is reported.
 */
package ctrip.base.ui.ctcalendar.timepicker.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.wheel.BaseWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.WheelPickerItem;
import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.timepicker.CalendarTimeSelectListener;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.timepicker.wheel.CalendarWheelNumberPicker;
import ctrip.base.ui.ctcalendar.timepicker.wheel.CalendarWheelNumberPickerUtil;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;

import java.util.ArrayList;

public class CalendarTimePicksViewV2 extends FrameLayout implements BaseWheelPickerView.OnValueChangeListener {

    private CalendarWheelNumberPicker picker1; // 小时
    private CalendarWheelNumberPicker picker2; // 分钟
    private CalendarWheelNumberPicker picker3; // 时长

    private TextView startTitleTv;
    private TextView endTitleTv;

    /**
     * This listener is set from outside and may be null. onValueChange checks it before use, so
     * scrolling a wheel before a listener is set reports nothing.
     */
    private CalendarTimeSelectListener timeSelectListener;

    public CalendarTimePicksViewV2(Context context) {
        super(context);
        init();
    }

    public CalendarTimePicksViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarTimePicksViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_picker_view_v2, this, true);
        picker1 = (CalendarWheelNumberPicker) findViewById(R.id.calendar_timepicker_picker1_v2);
        picker2 = (CalendarWheelNumberPicker) findViewById(R.id.calendar_timepicker_picker2_v2);
        picker3 = (CalendarWheelNumberPicker) findViewById(R.id.calendar_timepicker_picker3_v2);

        startTitleTv = (TextView) findViewById(R.id.calendar_timepicker_starttitle_tv_v2);
        endTitleTv = (TextView) findViewById(R.id.calendar_timepicker_endtitle_tv_v2);
        CalendarTextUtil.setTextBold(startTitleTv);
        CalendarTextUtil.setTextBold(endTitleTv);

        // One shared listener covers all three wheels, and onValueChange tells them apart by
        // reference.
        picker1.setOnValueChangedListener(this);
        picker2.setOnValueChangedListener(this);
        picker3.setOnValueChangedListener(this);
    }

    public void updatePickerData(CalendarTimeSelectConfig config) {
        // A null config is ignored and leaves the titles, lists and wheel positions as they were.
        if (config == null) {
            return;
        }

        if (config.startTitle != null) {
            startTitleTv.setText(config.startTitle);
        }
        if (config.endTitle != null) {
            endTitleTv.setText(config.endTitle);
        }

        // Each list in the config is converted independently. The start hour, start minute and
        // duration lists map to picker1, picker2 and picker3 in that order.
        ArrayList<WheelPickerItem> items1 = CalendarWheelNumberPickerUtil.transToPickerList(config.startHourData);
        ArrayList<WheelPickerItem> items2 = CalendarWheelNumberPickerUtil.transToPickerList(config.startMinData);
        ArrayList<WheelPickerItem> items3 = CalendarWheelNumberPickerUtil.transToPickerList(config.endDurationData);

        CalendarWheelNumberPickerUtil.refreshDisplayedValues(picker1, items1);
        CalendarWheelNumberPickerUtil.refreshDisplayedValues(picker2, items2);
        CalendarWheelNumberPickerUtil.refreshDisplayedValues(picker3, items3);

        // Seeking runs after the displayed values are replaced, so the seek applies to the newly
        // loaded lists rather than the previous ones.
        seekPosition(config);
    }

    private void seekPosition(CalendarTimeSelectConfig config) {
        String startTime = config.startTime;
        // The same startTime string is read twice. The part returned for the true flag is sought
        // on picker1 and the part for the false flag on picker2, while the duration is used as
        // given.
        String begin1 = CalendarWheelNumberPickerUtil.getTimeSingleNum(startTime, true);
        String begin2 = CalendarWheelNumberPickerUtil.getTimeSingleNum(startTime, false);
        String end3 = config.endDuration;

        CalendarWheelNumberPickerUtil.seekTimeNumPosition(begin1, picker1);
        CalendarWheelNumberPickerUtil.seekTimeNumPosition(begin2, picker2);
        CalendarWheelNumberPickerUtil.seekTimeNumPosition(end3, picker3);
    }

    @Override
    public void onValueChange(BaseWheelPickerView picker, int oldVal, int newVal) {
        if (timeSelectListener != null) {
            // The index is 1, 2 or 3 by wheel, matching the numbering of the getPickerNum methods.
            // -1 marks a picker that is none of the three.
            int pickerIndex;
            if (picker == picker1) {
                pickerIndex = 1;
            } else if (picker == picker2) {
                pickerIndex = 2;
            } else if (picker == picker3) {
                pickerIndex = 3;
            } else {
                pickerIndex = -1;
            }
            timeSelectListener.onTimePickChanged(pickerIndex);
        }
    }

    /**
     * The hour wheel's current selection comes back as a string from the shared util. Joined with
     * getPickerNum2, it forms the start time.
     */
    public String getPickerNum1() {
        return CalendarWheelNumberPickerUtil.getPickerNum(picker1);
    }

    public String getPickerNum2() {
        return CalendarWheelNumberPickerUtil.getPickerNum(picker2);
    }

    public String getPickerNum3() {
        return CalendarWheelNumberPickerUtil.getPickerNum(picker3);
    }

    public void setTimeSelectListener(CalendarTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }
}
