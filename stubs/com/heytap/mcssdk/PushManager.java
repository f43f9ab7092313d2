/* Stand-in for the OPPO (HeyTap) push SDK (a vendor push service, not served by any registry):
 * registering answers the callback with a token, so the app's OppoPushManager runs. */
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String token;
    private PushCallback callback;
    private boolean paused;

    public static PushManager getInstance() {
        return instance;
    }

    /** Answers 0 and a token; -1 without both keys. */
    public synchronized void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        if (appKey == null || appSecret == null) {
            if (callback != null) {
                callback.onRegister(-1, null);
            }
            return;
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        getRegister();
    }

    /** Hands the current token to the registered callback again. */
    public synchronized void getRegister() {
        if (callback != null && token != null) {
            callback.onRegister(0, token);
        }
    }

    public void resumePush() {
        paused = false;
    }

    public void pausePush() {
        paused = true;
    }
}
