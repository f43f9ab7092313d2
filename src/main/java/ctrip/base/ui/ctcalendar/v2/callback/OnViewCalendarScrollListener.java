package ctrip.base.ui.ctcalendar.v2.callback;

import ctrip.base.ui.ctcalendar.v2.model.OnCalendarScrolledModel;

/** The view calendar's selection callbacks; a listener overrides those it needs (the base does nothing). */
public abstract class OnViewCalendarScrollListener {
    public void onScrolled(OnCalendarScrolledModel model) {
    }
}
