package ctrip.base.ui.ctcalendar.v2;

import java.util.Calendar;

/** The start or the end day of the embedded calendar was selected (range mode). */
public interface CtripCalendarDateDoubleSelectListener {
    void onDateDoubleLeftSelected(Calendar calendar);

    void onDateDoubleRightSelected(Calendar calendar);
}
