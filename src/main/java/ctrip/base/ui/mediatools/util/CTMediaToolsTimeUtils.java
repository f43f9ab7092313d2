/*
 * Turns a millisecond duration into a zero-padded clock string, adding an hours field from one
 * hour up and capping the display at 99 hours.
 */
package ctrip.base.ui.mediatools.util;

public class CTMediaToolsTimeUtils {

    // Formats as "mm : ss", or "hh : mm : ss" from one hour on
    public static String convertMillisecondsToTime(long milliseconds) {
        // Zero, negative values and values from Integer.MAX_VALUE up all return "00 : 00"; the
        // upper bound also keeps the int cast below in range.
        if (milliseconds <= 0 || milliseconds >= Integer.MAX_VALUE) {
            return "00 : 00";
        }
        // Rounds to whole seconds, so 1,500 ms gives 2 and 400 ms gives 0. Example: 3,723,000 ms
        // is 3723 s, which is 62 minutes, giving hour 1, minute 2 and second 3: "01 : 02 : 03".
        int time = (int) (Math.round(milliseconds / 1000.0f));
        int minute = time / 60;
        String result;
        if (minute < 60) {
            int second = time % 60;
            result = unitFormat(minute) + " : " + unitFormat(second);
        } else {
            int hour = minute / 60;
            // Durations of 100 hours or more show the fixed cap instead of their real value.
            if (hour > 99) {
                return "99 : 59 : 59";
            }
            minute = minute % 60;
            int second = (int) (time - hour * 3600 - minute * 60);
            result = unitFormat(hour) + " : " + unitFormat(minute) + " : " + unitFormat(second);
        }
        return result;
    }

    private static String unitFormat(int i) {
        // Pads 0 to 9 with a leading zero and prints larger values as they are.
        if (i >= 0 && i < 10) {
            return "0" + i;
        } else {
            return "" + i;
        }
    }

}
