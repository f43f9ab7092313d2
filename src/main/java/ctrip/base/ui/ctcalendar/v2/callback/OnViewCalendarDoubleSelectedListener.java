package ctrip.base.ui.ctcalendar.v2.callback;

import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectedModel;
import java.util.List;

/** The view calendar's selection callbacks; a listener overrides those it needs (the base does nothing). */
public abstract class OnViewCalendarDoubleSelectedListener {
    public void onLeftDateSelected(ViewCalendarSelectedModel model) {
    }

    public void onRightDateSelected(List<ViewCalendarSelectedModel> models) {
    }
}
