package ctrip.android.view.h5v2.plugin.interfaces.event;

public interface H5CalendarEventListener extends H5EventListenerBase {
    /** the hosting page is gone: drop pending calendar callbacks */
    void onActivityDestroyed();
}
