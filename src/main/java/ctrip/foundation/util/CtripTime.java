/*
 * Gives the current time as a Calendar in the device's default time zone and locale.
 */
package ctrip.foundation.util;

import java.util.Calendar;

/** The app clock. */
public class CtripTime {

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }
}
