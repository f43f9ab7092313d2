/*
 * Dispatches two in-app broadcasts by action. A message broadcast is parsed by PushUtil into a
 * CtripPushMessage. A token broadcast comes from StorageUtil.savePushToken and carries the
 * prefixed token and its channel prefix.
 */
package ctrip.android.pushsdkv2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ctrip.android.pushsdkv2.CtripPushMessage;
import ctrip.android.pushsdkv2.utils.PushUtil;

/**
 * Base of the app's push receiver: turns the long connection's message broadcast into onMessage
 * and a vendor token broadcast into onToken.
 */
public abstract class CtripPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "ctrip.android.pushsdk.RECEIVE_MESSAGE";
    public static final String ACTION_TOKEN = "ctrip.android.pushsdk.RECEIVE_TOKEN";
    public static final String EXTRA_TOKEN = "PARAM_PUSH_TOKEN";
    /**
     * Holds the channel prefix, such as PushClient.HW_PREFIX, of the token sent with it.
     */
    public static final String EXTRA_TOKEN_EXTRA = "PARAM_PUSH_TOKEN_EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            CtripPushMessage message = PushUtil.getPushMessage(intent);
            // An intent that PushUtil cannot parse, or that has neither payload form, yields null
            // and is dropped without calling onMessage.
            if (message != null) {
                onMessage(context, message);
            }
        } else if (ACTION_TOKEN.equals(intent.getAction())) {
            // Either extra is null when missing; onToken receives them as they are.
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), intent.getStringExtra(EXTRA_TOKEN_EXTRA));
        }
    }

    public abstract void onMessage(Context context, CtripPushMessage pushMessage);

    /**
     * deviceToken is the stored value, the channel prefix followed by the vendor token, and extra
     * is the prefix alone.
     */
    public abstract void onToken(Context context, String deviceToken, String extra);
}
