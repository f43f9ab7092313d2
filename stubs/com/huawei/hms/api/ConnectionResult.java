/* Stand-in for the Huawei HMS push SDK (a vendor push service, not served by any registry): a
 * device-local client that connects at once and hands back a token, so the app's HWPushManager runs. */
package com.huawei.hms.api;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
