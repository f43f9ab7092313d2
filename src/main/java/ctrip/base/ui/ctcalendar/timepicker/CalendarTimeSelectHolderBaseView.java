/*
 * Abstract FrameLayout base that fixes the API a calendar uses to drive its time selection area:
 * date enabling, expand and collapse, refreshing from a config, the listener, and reading the
 * chosen start and end times. The constructors only pass through to FrameLayout.
 */
package ctrip.base.ui.ctcalendar.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;

public abstract class CalendarTimeSelectHolderBaseView extends FrameLayout{

	public CalendarTimeSelectHolderBaseView(Context context) {
		super(context);
	}
	
	public CalendarTimeSelectHolderBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CalendarTimeSelectHolderBaseView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract void onDateEnableChanged(boolean isEnable);
	
	public abstract void onExtendStateChange(boolean isExpend);
	
	public abstract void updateTimeSelectViewShow(CalendarTimeSelectConfig config);
	
	public abstract void setTimeSelectListener(CalendarTimeSelectListener listener);
	
	public abstract String getCurrentSelectedStartTime();
	
	public abstract String getCurrentSelectedEndTime();
	
	
	
	
}
