/* Stand-in for the Huawei HMS push SDK (a vendor push service, not served by any registry): a
 * device-local client that connects at once and hands back a token, so the app's HWPushManager runs. */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {
        private String token;

        /** One token per process, made on the first request of a connected client. */
        public synchronized PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (token == null && client.isConnected()) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return new PendingResult<>(new TokenResult(token));
        }
    }
}
