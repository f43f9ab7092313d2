/* Stand-in for the Xiaomi MiPush SDK (a vendor push service, not served by any registry):
 * registering hands back a registration id and the on/off switch is kept, so the app's
 * XiaoMiPushManager and XMIntentService run. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static String regId;
    private static boolean enabled = true;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null && appId != null && appKey != null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static synchronized String getRegId(Context context) {
        return enabled ? regId : null;
    }

    public static synchronized void enablePush(Context context) {
        enabled = true;
    }

    public static synchronized void disablePush(Context context) {
        enabled = false;
    }
}
