/*
 * Shows up to three HTML-formatted key texts and a confirm button for the time picker, filled from
 * a CalendarTimeSelectConfig. refresh copies the config strings in and hides any key text that
 * ends up empty. updateConfimEnable restyles the button and enables or disables it. A tap on the
 * button is logged and then handed to the CalendarTimeSelectListener set through
 * setTimeSelectListener.
 */
package ctrip.base.ui.ctcalendar.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.CtripCalendarTheme;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.base.ui.ctcalendar.util.CalendarTextUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

public class CalendarTimePickerConfirmView extends FrameLayout implements View.OnClickListener{
	
	private TextView comfimBtnTv,key1Tv,key2Tv,key3Tv;
	
	private CalendarTimeSelectListener timeSelectListener;
	
	private int disableColor,blackColor;
	
	public CalendarTimePickerConfirmView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CalendarTimePickerConfirmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarTimePickerConfirmView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Every constructor ends here. The layout is attached to this view (attachToRoot true), so the
	 * found views are children of this FrameLayout, and the button's clicks arrive at onClick.
	 */
	private void init(){
		disableColor=Color.parseColor("#cccccc");
		blackColor=Color.parseColor("#111111");
		
		View contentView=LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_pick_confim_view, this, true);
		key1Tv=(TextView) contentView.findViewById(R.id.calendar_timepicker_comfim_text1);
		key2Tv=(TextView) contentView.findViewById(R.id.calendar_timepicker_comfim_text2);
		key3Tv=(TextView) contentView.findViewById(R.id.calendar_timepicker_comfim_text3);
		comfimBtnTv=(TextView) contentView.findViewById(R.id.calendar_wheel_picker_comfim_btn_tv);
		comfimBtnTv.setOnClickListener(this);
		
		CalendarTextUtil.setTextBold(comfimBtnTv);
		CalendarTextUtil.setTextBold(key1Tv);
		CalendarTextUtil.setTextBold(key2Tv);
		CalendarTextUtil.setTextBold(key3Tv);
	}
	
	public void setTimeSelectListener(CalendarTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	/**
	 * A null config field leaves that view's earlier text in place, so passing null cannot clear a
	 * key, while an empty string clears it and hides it. Keys go through Html.fromHtml, so markup
	 * in them renders as styled text, whereas confirmTitle is shown as plain text.
	 */
	public void refresh(CalendarTimeSelectConfig config){
		if(config.startKey!=null){
			key1Tv.setText(Html.fromHtml(config.startKey));
		}
		if(config.endKey!=null){
			key2Tv.setText(Html.fromHtml(config.endKey));
		}
		if(config.calculateKey!=null){
			key3Tv.setText(Html.fromHtml(config.calculateKey));
		}
		if(config.confirmTitle!=null){
			comfimBtnTv.setText(config.confirmTitle);
		}
		
		// Visibility is judged from the text now shown, not from the config, so a key kept from an
		// earlier call stays visible.
		setTextViewShowing(key1Tv);
		setTextViewShowing(key2Tv);
		setTextViewShowing(key3Tv);
	}
	
	private static void setTextViewShowing(TextView tv){
		if(TextUtils.isEmpty(tv.getText().toString())){
			tv.setVisibility(GONE);
		}else{
			tv.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * A fresh rounded background with a 6 dp radius is built on every call, and the enabled case
	 * uses the calendar theme blue with white text. Disabling the button also stops Android from
	 * delivering its clicks, so onConfirmClick is reached only while it is enabled.
	 */
	public void updateConfimEnable(boolean enable){
		GradientDrawable gradientDrawable2=new GradientDrawable();
		gradientDrawable2.setGradientType(GradientDrawable.RECTANGLE);
		gradientDrawable2.setCornerRadius(DeviceUtil.getPixelFromDip(6));
		int bgColor = enable ?  CtripCalendarTheme.CALENDAR_BLUE : Color.parseColor("#EEEEEE");
		gradientDrawable2.setColor(bgColor);
		int textColor = enable ? Color.parseColor("#FFFFFF") : Color.parseColor("#999999");
		comfimBtnTv.setTextColor(textColor);
		comfimBtnTv.setEnabled(enable);
		comfimBtnTv.setBackground(gradientDrawable2);
	}
	
	@Override
	public void onClick(View v) {
		if(v == comfimBtnTv){
			// The trace event is logged even when no listener is set, in which case it carries a
			// null log map.
			UBTLogUtil.logTrace("o_platform_time_confirm_click", timeSelectListener != null ? timeSelectListener.getCalendarBaseLog() : null);
			if(timeSelectListener!=null){
				timeSelectListener.onConfirmClick();
			}
		}
	}
}
