/*
 * Adds the device-info request, given its command, to the base listener.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

public interface H5HyAppEventListener extends H5EventListenerBase {
    void getDeviceInfoByFragment(H5URLCommand urlCommand);

}
