/*
 * Holds one selected date and the holiday name that goes with it.
 */
package ctrip.base.ui.ctcalendar;

import ctrip.foundation.ProguardKeep;

import java.util.Calendar;

@ProguardKeep
public class CtripCalendarSingleSelectModel {
	public Calendar selectedDate;// 已选的时间
	public String holidayName;//节假日的名称
}
