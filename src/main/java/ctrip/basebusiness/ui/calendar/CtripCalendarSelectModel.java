/*
 * A plain mutable holder that pairs one interval calendar view with its left and right selected
 * dates and a left-side flag.
 */
package ctrip.basebusiness.ui.calendar;

import java.util.Calendar;

/**
 * 控制左右日历同步
 */
public class CtripCalendarSelectModel {
	public CtripCalendarViewForInterval ctripCalendarView;
	public boolean                      isLeftDate;
	public Calendar leftSelectDate;
	public Calendar rightSelectDate;

}
