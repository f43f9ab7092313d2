/*
 * Second half of the Meizu registration: XMIntentService registers, reads the push id and
 * broadcasts it. This receiver saves it under the MZ prefix, and StorageUtil then tells the app
 * only if the value changed.
 */
package ctrip.android.pushsdkv2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * Takes the Meizu push id that XMIntentService announces with ACTION_NEW_TOKEN and stores it.
 */
public class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_TOKEN = "ctrip.android.view.pushv2.flyme.newtoken";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            // A null or empty id is skipped, leaving any earlier MZ token in place.
            if (token != null && !token.isEmpty()) {
                StorageUtil.savePushToken(context, PushClient.MZ_PREFIX + token, PushClient.MZ_PREFIX);
            }
        }
    }
}
