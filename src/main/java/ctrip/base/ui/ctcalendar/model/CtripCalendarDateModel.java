package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.Calendar;

/**
 * A picked date with its holiday name.
 */
@ProguardKeep
public class CtripCalendarDateModel implements Serializable {
    public Calendar calendar;
    public String holidayName;
    public String calendarContainerId;
}
