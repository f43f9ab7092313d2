package ctrip.base.ui.ctcalendar.v2.callback;

import ctrip.base.ui.ctcalendar.v2.model.ViewCalendarSelectedModel;
import java.util.List;

public interface OnViewCalendarDoubleSelectedListener {
    void onLeftDateSelected(ViewCalendarSelectedModel model);

    void onRightDateSelected(List<ViewCalendarSelectedModel> models);
}
