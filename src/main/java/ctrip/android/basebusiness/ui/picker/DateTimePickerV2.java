package ctrip.android.basebusiness.ui.picker;

import java.util.Calendar;
import java.util.TimeZone;

/** What a date and time picker picks, and the China time calendars it works in. */
public class DateTimePickerV2 {

    public enum Type {
        DATE, TIME, DATE_TIME
    }

    /** A calendar in China time (GMT+8), now. */
    public static Calendar getCNCalendarInstance() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    }
}
