/*
 * Handles one action per intent on the IntentService worker thread, with the vendor appId and
 * appKey as extras. Xiaomi register saves its reg id directly under the XM prefix. Meizu register
 * instead hands its push id to PushEventReceiver by broadcast. The turn-on and turn-off actions
 * only change delivery and store nothing.
 */
package ctrip.android.pushsdkv2.service;

import android.app.IntentService;
import android.content.Intent;

import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.receiver.PushEventReceiver;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * Runs the Xiaomi and Meizu SDK calls off the main thread. A Xiaomi registration stores the
 * returned id; a Meizu one announces its push id to PushEventReceiver.
 */
public class XMIntentService extends IntentService {
    public XMIntentService() {
        super("XMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without an action are ignored, and an unknown action falls to the default branch
        // and does nothing.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String appId = intent.getStringExtra("appId");
        String appKey = intent.getStringExtra("appKey");
        switch (intent.getAction()) {
            case "ctrip.android.view.pushv2.xiaomi.register":
                MiPushClient.registerPush(this, appId, appKey);
                // The reg id is read right after registerPush; StorageUtil skips the write and the
                // token broadcast when this value equals the XM entry already stored.
                StorageUtil.savePushToken(this, PushClient.XM_PREFIX + MiPushClient.getRegId(this), PushClient.XM_PREFIX);
                break;
            case "ctrip.android.view.pushv2.xiaomi.turnon":
                MiPushClient.enablePush(this);
                break;
            case "ctrip.android.view.pushv2.xiaomi.turnoff":
                MiPushClient.disablePush(this);
                break;
            case "ctrip.android.view.pushv2.meizu.register":
                PushManager.register(this, appId, appKey);
                // The push id is broadcast rather than saved here; PushEventReceiver does the save
                // and discards a null or empty id.
                Intent token = new Intent(PushEventReceiver.ACTION_NEW_TOKEN);
                token.putExtra(PushEventReceiver.EXTRA_TOKEN, PushManager.getPushId(this));
                sendBroadcast(token);
                break;
            case "ctrip.android.view.pushv2.meizu.turnon":
            case "ctrip.android.view.pushv2.meizu.turnoff":
                // Both Meizu switch actions share this call, and the action suffix picks the flag:
                // turnon passes true and turnoff false. The current push id is read again for the
                // call.
                PushManager.switchPush(this, appId, appKey, PushManager.getPushId(this),
                        intent.getAction().endsWith("turnon"));
                break;
            default:
                break;
        }
    }
}
