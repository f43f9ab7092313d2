package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.Calendar;

/**
 * One quick date-range option as shown: titles, the range and where to scroll.
 */
@ProguardKeep
public class CalendarDateSelectionDisplayModel implements Serializable {
    public String displayTitle;
    public String displaySubTitle;
    public String dayOffTitle;
    public Calendar startCalendar;
    public Calendar endCalendar;
    public Calendar anchorCalendar;
    public CalendarDateSelectionModel baseData;
    public transient boolean hasLogShow;
}
