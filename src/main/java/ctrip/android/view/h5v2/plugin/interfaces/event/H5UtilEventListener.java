/*
 * Extends the base listener with liveness, QR scan and phone-call requests carrying commands, plus
 * a cross-package URL jump.
 */
package ctrip.android.view.h5v2.plugin.interfaces.event;

import ctrip.android.view.h5v2.plugin.H5URLCommand;

public interface H5UtilEventListener extends H5EventListenerBase{
     public void startLiveNessFromCallback(H5URLCommand command, boolean enableModifyTip);
     public void startScanQRCode(H5URLCommand command);
     public void crossPackageJumpUrl(String url);
     public void callPhoneAfterPermission(H5URLCommand command);
}
