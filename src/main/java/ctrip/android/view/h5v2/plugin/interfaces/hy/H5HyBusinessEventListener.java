/*
 * Extends the base listener with one QR-scan request carrying an H5URLCommand.
 */
package ctrip.android.view.h5v2.plugin.interfaces.hy;

import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5EventListenerBase;

public interface H5HyBusinessEventListener extends H5EventListenerBase{
    public void startScanQRCode(H5URLCommand command);
}
