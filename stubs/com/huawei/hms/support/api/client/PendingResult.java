/* Stand-in for the Huawei HMS push SDK (a vendor push service, not served by any registry): a
 * device-local client that connects at once and hands back a token, so the app's HWPushManager runs. */
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
