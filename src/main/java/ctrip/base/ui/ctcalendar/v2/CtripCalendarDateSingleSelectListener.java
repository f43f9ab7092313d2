package ctrip.base.ui.ctcalendar.v2;

import java.util.Calendar;

/** A day of the embedded calendar was selected or unselected (single mode). */
public interface CtripCalendarDateSingleSelectListener {
    void onDateSingleSelected(Calendar calendar);

    void onDateSingleCancleSelected(Calendar calendar);
}
