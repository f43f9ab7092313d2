package ctrip.base.ui.ctcalendar.timepicker;

import java.util.Map;

/** Events of the calendar's time picker. */
public interface CalendarTimeSelectListener {
    Map<String, Object> getCalendarBaseLog();

    void onTimePickChanged(int timeNumber);

    void onConfirmClick();

    void onClickExtendBtn(boolean isExtend);
}
