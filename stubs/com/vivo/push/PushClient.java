/* Stand-in for the vivo push SDK (a vendor push service, not served by any registry): turning
 * push on reports state 0 and hands back a registration id, so the app's ViVoPushManager runs. */
package com.vivo.push;

import android.content.Context;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private boolean initialized;
    private String regId;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    /** State 0 on success, 1 before initialize. */
    public synchronized void turnOnPush(IPushActionListener listener) {
        if (initialized && regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        if (listener != null) {
            listener.onStateChanged(initialized ? 0 : 1);
        }
    }

    public synchronized String getRegId() {
        return regId;
    }
}
