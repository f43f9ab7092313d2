/*
 * Utility callbacks for an H5 host: QR scanning, calling after permission, liveness checks,
 * cross-package URL jumps, and running script on an H5WebView with a listener for its result.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.view.H5WebView;

public interface H5UtilEventListener extends H5EventListenerBase {
    /**
     * 开始扫描二维码
     *
     * @param urlCommand urlCommand
     */
    void startScanQRCode(H5URLCommand urlCommand);

    void callPhoneAfterPermission(H5URLCommand urlCommand);

    void startLiveNessFromCallback(H5URLCommand urlCommand, boolean affterAuth);

    void crossPackageJumpUrl(String targetUrl);

    void asyncExecuteJS(String javaScriptCode, H5WebView.JavaScriptExecuteResultListener listener);
}
