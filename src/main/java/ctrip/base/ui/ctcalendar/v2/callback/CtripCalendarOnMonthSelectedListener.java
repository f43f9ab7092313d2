/*
 * Callback handed the Calendar of a month once it is selected.
 */
package ctrip.base.ui.ctcalendar.v2.callback;

import java.util.Calendar;

public interface CtripCalendarOnMonthSelectedListener {
    void onMonthSelectedListener(Calendar month);
}
