/* Stand-in for the OPPO (HeyTap) push SDK (a vendor push service, not served by any registry):
 * registering answers the callback with a token, so the app's OppoPushManager runs. */
package com.heytap.mcssdk.callback;

public interface PushCallback {
    void onRegister(int code, String token);
}
