/*
 * Serializable holder of the time picker's setup: its titles, its keys, a tip with its icon URL,
 * the initial start and end times, and the list of values each wheel offers. It has no behaviour;
 * only callers give the fields meaning.
 */
package ctrip.base.ui.ctcalendar.timepicker.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.List;

/**
 * The time picker: titles, keys, wheel values and initial times ("HH:mm").
 */
@ProguardKeep
public class CalendarTimeSelectConfig implements Serializable {
    public int type;
    public String startTitle;
    public String endTitle;
    public String confirmTitle;
    public String startKey;
    public String endKey;
    public String calculateKey;
    public String tips;
    public String tipsIconUrl;
    public String startTime;
    public String endTime;
    public String endDuration;
    public List<String> startHourData;
    public List<String> startMinData;
    public List<String> endHourData;
    public List<String> endMinData;
    public List<String> endDurationData;
}
