/*
 * Registers with the vendor PushManager using a key and secret read from manifest metadata, and
 * stores the token it hands back. The constructor builds a callback that saves a successful
 * registration token with the OP_ prefix, and registerPush passes that callback. turnOnPush and
 * turnOffPush map to resumePush and pausePush.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;

public class OppoPushManager extends BasePushManager {

    private static final String TAG = "OppoPushManager";
    private String appKey, appSecret;
    private PushCallback pushCallback;

    public OppoPushManager(final Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // replace drops every OPPO_ occurrence, so "OPPO_abc" becomes "abc"; if reading fails,
            // the exception is logged and the callback below is never created.
            appKey = ai.metaData.getString("OPPO_APP_KEY").replace("OPPO_", "");
            appSecret = ai.metaData.getString("OPPO_APP_SECRET").replace("OPPO_", "");

            pushCallback = new PushAdapter() {
                @Override
                public void onRegister(int code, String token) {
                    // 0 表示注册成功
                    if (code == 0) {
                        Log.e(TAG, token);
                        // For token "t1" the stored value is "OP_t1", with OP_ passed as the
                        // second argument.
                        StorageUtil.savePushToken(context, PushClient.OP_PREFIX + token, PushClient.OP_PREFIX);
                    }
                }
            };
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    @Override
    public void registerPush(Context context) {
        try {
            // Missing credentials stop registration before the SDK is called, which also covers a
            // constructor that failed before the keys were read.
            if (TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(appKey)) {
                Log.e(TAG, "OPPO AppSecret or AppKey is null");
                return;
            }
            Log.e(TAG, "registerPush");
            PushManager.getInstance().register(context, appKey, appSecret, pushCallback);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public String getPushToken(Context context) {
        // The registration id is not returned here; the caller gets an empty string, and the token
        // is kept by the registration callback instead.
        PushManager.getInstance().getRegister();
        return "";
    }

    @Override
    public void turnOnPush(Context context) {
        try {
            PushManager.getInstance().resumePush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void turnOffPush(Context context) {
        try {
            PushManager.getInstance().pausePush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
