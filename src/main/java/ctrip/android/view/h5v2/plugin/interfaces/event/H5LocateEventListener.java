/*
 * Adds to the base listener one locate request that carries a command.
 */
package ctrip.android.view.h5v2.plugin.interfaces.event;

import ctrip.android.view.h5v2.plugin.H5URLCommand;

public interface H5LocateEventListener extends H5EventListenerBase{
    public void startLocate(H5URLCommand command);
}
