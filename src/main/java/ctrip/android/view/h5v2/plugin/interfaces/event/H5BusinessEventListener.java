/*
 * Extends the base listener with contact reading, URI address callback, and device-info requests
 * carrying a command.
 */
package ctrip.android.view.h5v2.plugin.interfaces.event;

import android.net.Uri;

import ctrip.android.view.h5v2.plugin.H5URLCommand;

public interface H5BusinessEventListener extends H5EventListenerBase{
    public void readContact();
    public void callbackAddressToHybrid(Uri uri);
    public void getDeviceInfoByFragment(H5URLCommand command);
}
