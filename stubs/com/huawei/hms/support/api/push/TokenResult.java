/* Stand-in for the Huawei HMS push SDK (a vendor push service, not served by any registry): a
 * device-local client that connects at once and hands back a token, so the app's HWPushManager runs. */
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
