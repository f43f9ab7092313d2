package ctrip.android.basebusiness.component.systemcalendar;

import java.util.List;

/** Mobile config "SystemCalendarEventConfig": the calendar ids events may go into. */
public class SystemCalendarEventConfigModel {
    public List<String> calendarIds;
}
