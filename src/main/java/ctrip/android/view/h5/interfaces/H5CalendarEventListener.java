package ctrip.android.view.h5.interfaces;

public interface H5CalendarEventListener extends H5EventListenerBase {
    /** the hosting page is gone: drop pending calendar callbacks */
    void onActivityDestroyed();
}
