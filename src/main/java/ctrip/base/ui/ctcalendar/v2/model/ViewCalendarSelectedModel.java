package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.Calendar;

/**
 * A day selected in the embedded calendar.
 */
@ProguardKeep
public class ViewCalendarSelectedModel implements Serializable {
    public Calendar calendar;
    public String holidayName;
}
