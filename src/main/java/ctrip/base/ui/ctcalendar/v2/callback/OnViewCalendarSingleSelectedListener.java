package ctrip.base.ui.ctcalendar.v2.callback;

import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectedModel;

/** The view calendar's selection callbacks; a listener overrides those it needs (the base does nothing). */
public abstract class OnViewCalendarSingleSelectedListener {
    public void onDateSingleSelected(ViewCalendarSelectedModel model) {
    }

    public void onDateSingleCancleSelected(ViewCalendarSelectedModel model) {
    }
}
