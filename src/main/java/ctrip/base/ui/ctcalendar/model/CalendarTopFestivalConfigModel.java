package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * A festival image shown over the calendar between two times ("calendarHolidayImage").
 */
@ProguardKeep
public class CalendarTopFestivalConfigModel implements Serializable {
    public String imageUrl;
    public String startTime;
    public String endTime;
}
