/*
 * Plain data holder for a confirmed calendar selection: left and right dates, holiday names for
 * each, and the selected date models.
 */
package ctrip.base.ui.ctcalendar;

import ctrip.base.ui.ctcalendar.model.CtripCalendarDateModel;

import java.util.Calendar;
import java.util.List;

public class CtripCalendarConfirmSelectModel {

	public Calendar leftSelectDate;
	public Calendar rightSelectDate;
	public String leftHolidayName;
	public String rightHolidayName;

	public List<CtripCalendarDateModel> selectDateModels;

}
