/*
 * Declares one call for dismissing the calendar.
 */
package ctrip.base.ui.ctcalendar;

public interface CtripCalendarDialogDelegate {

	public void dismissCalendar();
}
