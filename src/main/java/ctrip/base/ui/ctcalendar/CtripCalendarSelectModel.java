/*
 * Plain data holder passed on date selection. It pairs the interval calendar view with left and
 * right dates and holiday names, a flag for which side was picked, and entry-source and extra-data
 * strings.
 */
package ctrip.base.ui.ctcalendar;

import ctrip.foundation.ProguardKeep;

import java.util.Calendar;

@ProguardKeep
public class CtripCalendarSelectModel {

	public CtripCalendarViewForInterval ctripCalendarView;

	public boolean isLeftDate;

	public Calendar leftSelectDate;
	public Calendar rightSelectDate;

	public String leftHolidayName;
	public String rightHolidayName;

	/**
	 * 日历入口标识
	 */
	public String source;

	/**
	 * 选日历额外的数据
	 */
	public String businessExt;
}
