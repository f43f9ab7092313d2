/*
 * Serializable carrier for a calendar confirmation, built by two factory methods from either a
 * confirm result or a flex-selection info. Both copy the container id and the selected date model;
 * only the result-based factory fills the left and right dates, as yyyyMMdd strings from
 * CtripCalendarUtil.
 */
package ctrip.business.plugin.task;

import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.base.ui.ctcalendar.model.CalendarConfirmDescribeResult;
import ctrip.base.ui.ctcalendar.model.CalendarSelectFlexInfo;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;

import java.io.Serializable;

public class CalendarConfirmDescribeCallbackData implements Serializable{
	public String leftSelectDate;
	public String rightSelectDate;
	public CalendarFlexibleDateModel selectedDateModel;
	public String calendarContainerId;

	/**
	 * Dereferences result directly, so result must be non-null.
	 */
	public static CalendarConfirmDescribeCallbackData toCallbackData(CalendarConfirmDescribeResult result,String calendarContainerId) {
		CalendarConfirmDescribeCallbackData callbackData = new CalendarConfirmDescribeCallbackData();
		callbackData.calendarContainerId = calendarContainerId;
		callbackData.selectedDateModel = result.selectedDateModel;
		callbackData.leftSelectDate = CtripCalendarUtil.calendar2yyyyMMdd(result.leftSelectDate);
		callbackData.rightSelectDate = CtripCalendarUtil.calendar2yyyyMMdd(result.rightSelectDate);
		return callbackData;
	}
	/**
	 * Sets only the id and the model; leftSelectDate and rightSelectDate stay null in this path.
	 */
	public static CalendarConfirmDescribeCallbackData toCallbackDataFromFlexInfo(CalendarSelectFlexInfo info, String calendarContainerId) {
		CalendarConfirmDescribeCallbackData callbackData = new CalendarConfirmDescribeCallbackData();
		callbackData.calendarContainerId = calendarContainerId;
		callbackData.selectedDateModel = info.selectedDateModel;

		return callbackData;
	}
}
