/* Stand-in for the Meizu (Flyme) push SDK (a vendor push service, not served by any registry):
 * registering hands back a push id and the on/off switch is kept, so the app's FlyMePushManager
 * and XMIntentService run. */
package com.meizu.cloud.pushsdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static String pushId;
    private static boolean on = true;

    public static synchronized void register(Context context, String appId, String appKey) {
        if (pushId == null && appId != null && appKey != null) {
            pushId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized String getPushId(Context context) {
        return on ? pushId : null;
    }

    public static synchronized void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
        PushManager.on = on;
    }
}
