package ctrip.android.view.h5v2.plugin.interfaces.event;

public interface H5CalendarEventListener extends H5EventListenerBase {
    /** the hosting page is gone: drop pending calendar callbacks */
    void onActivityDestroyed();

    /** adds the page's calendar event once the calendar permission is granted */
    void addCalendarAfterPermission(ctrip.android.view.h5v2.plugin.H5URLCommand command);
}
