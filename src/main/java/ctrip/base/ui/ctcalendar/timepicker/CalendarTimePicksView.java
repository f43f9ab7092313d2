/*
 * Holds four wheel pickers under a start and end title row. The first two wheels are fed from the
 * config's start hour and minute lists and the last two from its end hour and minute lists.
 * updatePickerData fills the wheels, then scrolls each one to a value taken from the config's
 * startTime and endTime, and the getPickerNum methods read the current values back. Wheel changes
 * are reported to the CalendarTimeSelectListener as a position from 1 to 4, and a tap on the title
 * row goes to the OnTitleLayoutClickListener.
 */
package ctrip.base.ui.ctcalendar.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.wheel.BaseWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.WheelPickerItem;
import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.timepicker.wheel.CalendarWheelNumberPicker;
import ctrip.base.ui.ctcalendar.timepicker.wheel.CalendarWheelNumberPickerUtil;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;

import java.util.ArrayList;

public class CalendarTimePicksView extends FrameLayout implements BaseWheelPickerView.OnValueChangeListener,View.OnClickListener{
	
	private CalendarWheelNumberPicker picker1,picker2,picker3,picker4;
	private TextView startTitleTv,endTitleTv;
	private OnTitleLayoutClickListener onTitleLayoutClickListener;
	private CalendarTimeSelectListener timeSelectListener;
	
	public CalendarTimePicksView(Context context) {
		super(context);
		init();
	}
	
	public CalendarTimePicksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarTimePicksView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public void setOnTitleLayoutClickListener(
			OnTitleLayoutClickListener onTitleLayoutClickListener) {
		this.onTitleLayoutClickListener = onTitleLayoutClickListener;
	}

	public void setTimeSelectListener(CalendarTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	/**
	 * This instance listens to all four wheels, so onValueChange has to tell them apart by
	 * identity.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_picker_view, this,true);
		picker1=(CalendarWheelNumberPicker) findViewById(R.id.calendar_timepicker_picker1);
		picker2=(CalendarWheelNumberPicker) findViewById(R.id.calendar_timepicker_picker2);
		picker3=(CalendarWheelNumberPicker) findViewById(R.id.calendar_timepicker_picker3);
		picker4=(CalendarWheelNumberPicker) findViewById(R.id.calendar_timepicker_picker4);
	
		startTitleTv=(TextView) findViewById(R.id.calendar_timepicker_starttitle_tv);
		endTitleTv=(TextView) findViewById(R.id.calendar_timepicker_endtitle_tv);
		
		CalendarTextUtil.setTextBold(startTitleTv);
		CalendarTextUtil.setTextBold(endTitleTv);
		
		findViewById(R.id.calendar_timepicker_star_end_title_layout).setOnClickListener(this);
		picker1.setOnValueChangedListener(this);
		picker2.setOnValueChangedListener(this);
		picker3.setOnValueChangedListener(this);
		picker4.setOnValueChangedListener(this);
	}
	
	/**
	 * A null config does nothing, and null titles keep the text already shown. The displayed
	 * values are replaced before seekPosition runs, so each wheel is positioned within its new
	 * list rather than the old one.
	 */
	public void updatePickerData(CalendarTimeSelectConfig config){
		if(config==null) {return;}
		if(config.startTitle!=null){
			startTitleTv.setText(config.startTitle);
		}
		if(config.endTitle!=null){
			endTitleTv.setText(config.endTitle);
		}
		
		//数值修改
		ArrayList<WheelPickerItem> hourDatas1=CalendarWheelNumberPickerUtil.transToPickerList(config.startHourData);
		ArrayList<WheelPickerItem> minDatas1=CalendarWheelNumberPickerUtil.transToPickerList(config.startMinData);
		ArrayList<WheelPickerItem> hourDatas2=CalendarWheelNumberPickerUtil.transToPickerList(config.endHourData);
		ArrayList<WheelPickerItem> minDatas2=CalendarWheelNumberPickerUtil.transToPickerList(config.endMinData);
		
		CalendarWheelNumberPickerUtil.refreshDisplayedValues(picker1, hourDatas1);
		CalendarWheelNumberPickerUtil.refreshDisplayedValues(picker2, minDatas1);
		CalendarWheelNumberPickerUtil.refreshDisplayedValues(picker3, hourDatas2);
		CalendarWheelNumberPickerUtil.refreshDisplayedValues(picker4, minDatas2);
		
		seekPosition(config);
	}
	
	/**
	 * Returns picker1's current value as text. CalendarTimeSelectHolderView joins it with
	 * getPickerNum2 to build the start time.
	 */
	public String getPickerNum1(){
		return CalendarWheelNumberPickerUtil.getPickerNum(picker1);
	}
	
	public String getPickerNum2(){
		return CalendarWheelNumberPickerUtil.getPickerNum(picker2);
	}
	
	/**
	 * picker3 and picker4 give the end time in the same way.
	 */
	public String getPickerNum3(){
		return CalendarWheelNumberPickerUtil.getPickerNum(picker3);
	}
	
	public String getPickerNum4(){
		return CalendarWheelNumberPickerUtil.getPickerNum(picker4);
	}

	/**
	 * Each time string is read twice. The call with true supplies the value for the first wheel of
	 * that time (picker1 or picker3), and the call with false supplies the value for the second
	 * wheel (picker2 or picker4).
	 */
	private void seekPosition(CalendarTimeSelectConfig config){
		// 计算当前选中数据
		String[] select_y = new String[2];
		select_y[0] = CalendarWheelNumberPickerUtil.getTimeSingleNum(config.startTime, true);
		select_y[1] = CalendarWheelNumberPickerUtil.getTimeSingleNum(config.startTime, false);
		String[] select_e = new String[2];
		select_e[0] = CalendarWheelNumberPickerUtil.getTimeSingleNum(config.endTime, true);
		select_e[1] = CalendarWheelNumberPickerUtil.getTimeSingleNum(config.endTime, false);
		CalendarWheelNumberPickerUtil.seekTimeNumPosition(select_y[0], picker1);
		CalendarWheelNumberPickerUtil.seekTimeNumPosition(select_y[1], picker2);
		CalendarWheelNumberPickerUtil.seekTimeNumPosition(select_e[0], picker3);
		CalendarWheelNumberPickerUtil.seekTimeNumPosition(select_e[1], picker4);
	}

	@Override
	public void onValueChange(BaseWheelPickerView picker, int oldVal, int newVal) {
		if(timeSelectListener != null){
			int selectPosition = -1;
			if(picker == picker1){
				selectPosition = 1;
			}else if(picker == picker2){
				selectPosition = 2;
			}else if(picker == picker3){
				selectPosition = 3;
			}else if(picker == picker4){
				selectPosition = 4;
			}
			timeSelectListener.onTimePickChanged(selectPosition);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.calendar_timepicker_star_end_title_layout){
			// 点击标题后
			if(onTitleLayoutClickListener!=null){
				onTitleLayoutClickListener.OnTimePickTitleLayoutClick();
			}
		}
	}
	
	/**
	 * Callback for taps on the start and end title row.
	 */
	public interface OnTitleLayoutClickListener{
		public void OnTimePickTitleLayoutClick();
	}
}
