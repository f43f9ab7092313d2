/*
 * Adds location requests, started from the given command, to the base listener.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

public interface H5LocateEventListener extends H5EventListenerBase {

    void startLocate(H5URLCommand urlCommand);

}
