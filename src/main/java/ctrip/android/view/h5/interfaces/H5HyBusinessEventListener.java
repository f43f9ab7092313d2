/*
 * Adds QR-code scanning, started from the given command, to the base listener.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

public interface H5HyBusinessEventListener extends H5EventListenerBase {

    void startScanQRCode(H5URLCommand urlCommand);

}
