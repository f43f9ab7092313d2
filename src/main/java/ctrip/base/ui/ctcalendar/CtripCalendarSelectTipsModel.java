/*
 * Holds one string for the tip text shown under the calendar.
 */
package ctrip.base.ui.ctcalendar;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class CtripCalendarSelectTipsModel {

	public String tips;// 日历底部提示语
}
