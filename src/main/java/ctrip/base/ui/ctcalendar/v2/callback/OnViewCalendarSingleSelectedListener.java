package ctrip.base.ui.ctcalendar.v2.callback;

import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectedModel;

public interface OnViewCalendarSingleSelectedListener {
    void onDateSingleSelected(ViewCalendarSelectedModel model);

    void onDateSingleCancleSelected(ViewCalendarSelectedModel model);
}
