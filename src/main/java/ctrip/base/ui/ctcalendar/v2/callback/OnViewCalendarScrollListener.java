package ctrip.base.ui.ctcalendar.v2.callback;

import ctrip.base.ui.ctcalendar.v2.model.OnCalendarScrolledModel;

public interface OnViewCalendarScrollListener {
    void onScrolled(OnCalendarScrolledModel model);
}
