/*
 * Initializes the vendor PushClient at construction. On registerPush it turns push on with a
 * listener that only logs the new state. The token is read through getRegId, while turnOnPush and
 * turnOffPush do nothing.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class ViVoPushManager extends BasePushManager {

    private static final String TAG = "ViVoPushManager";

    public ViVoPushManager(Context context) {
        try {
            // Errors from initialize are swallowed without a log line.
            PushClient.getInstance(context).initialize();
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void registerPush(Context context) {
        try {
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Log.e(TAG, "state:" + state);
                }
            });
        } catch (Throwable throwable) {
        }
    }

    @Override
    public String getPushToken(Context context) {
        // The id comes straight from the SDK on each call and is not stored here.
        return PushClient.getInstance(context).getRegId();
    }

    @Override
    public void turnOnPush(Context context) {

    }

    @Override
    public void turnOffPush(Context context) {

    }
}
