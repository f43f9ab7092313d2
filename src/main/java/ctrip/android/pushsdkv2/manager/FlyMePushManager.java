/*
 * Reads app credentials from manifest metadata. It hands registration and push on and off to
 * XMIntentService as intents that carry appId and appKey, each with its own action. When no token
 * is saved yet, registration also listens for a new-token broadcast. getPushToken asks the vendor
 * PushManager directly for the push id.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.receiver.PushEventReceiver;
import ctrip.android.pushsdkv2.service.XMIntentService;
import ctrip.android.pushsdkv2.utils.StorageUtil;

public class FlyMePushManager extends BasePushManager {

    private static final String TAG = "FlyMePushManager";
    private String appId;
    private String appKey;

    public FlyMePushManager(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // replace strips every MZ_ occurrence, so metadata "MZ_123" gives "123"; a missing
            // metaData or key throws, is logged, and leaves the failing field and any later one
            // null.
            appId = ai.metaData.getString("MZ_APP_ID").replace(PushClient.MZ_PREFIX, "");
            appKey = ai.metaData.getString("MZ_APP_KEY").replace(PushClient.MZ_PREFIX, "");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void registerPush(Context context) {
        try {
            // A receiver for the new-token action is added only when no token is stored yet, so a
            // token issued later can be picked up.
            if (TextUtils.isEmpty(StorageUtil.getPushToken(context))) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("ctrip.android.view.pushv2.flyme.newtoken");
                PushEventReceiver myReceiver = new PushEventReceiver();
                context.registerReceiver(myReceiver, filter);
            }
            // Registration runs whether or not a token is stored, and the credentials are sent
            // without any emptiness check.
            Intent intent = new Intent(context, XMIntentService.class);
            intent.setAction("ctrip.android.view.pushv2.meizu.register");
            intent.putExtra("appId", appId);
            intent.putExtra("appKey", appKey);
            context.startService(intent);
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.toString());
        }
    }

    @Override
    public String getPushToken(Context context) {
        return PushManager.getPushId(context);
    }

    @Override
    public void turnOnPush(Context context) {
        try {
            // On and off use the same service and extras and differ only in the action string.
            Intent intent = new Intent(context, XMIntentService.class);
            intent.setAction("ctrip.android.view.pushv2.meizu.turnon");
            intent.putExtra("appId", appId);
            intent.putExtra("appKey", appKey);
            context.startService(intent);
        } catch (Throwable e) {
        }
    }

    @Override
    public void turnOffPush(Context context) {
        try {
            Intent intent = new Intent(context, XMIntentService.class);
            intent.setAction("ctrip.android.view.pushv2.meizu.turnoff");
            intent.putExtra("appId", appId);
            intent.putExtra("appKey", appKey);
            context.startService(intent);
        } catch (Throwable e) {
        }
    }
}
