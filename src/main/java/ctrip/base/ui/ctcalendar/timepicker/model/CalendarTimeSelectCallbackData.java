package ctrip.base.ui.ctcalendar.timepicker.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * The picked dates and times handed to the time listener.
 */
@ProguardKeep
public class CalendarTimeSelectCallbackData implements Serializable {
    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;
    public String endDuration;
    public int number;
}
