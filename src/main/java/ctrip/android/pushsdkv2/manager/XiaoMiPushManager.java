/*
 * Starts XMIntentService with a separate action to register, turn push on and turn it off, using
 * an app id and key read from manifest metadata. registerPush refuses to run without both
 * credentials, while the on and off intents carry no credentials. The registration id is read
 * straight from MiPushClient.
 */
package ctrip.android.pushsdkv2.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.service.XMIntentService;

public class XiaoMiPushManager extends BasePushManager {

    private static final String TAG = "XiaoMiPushManager";
    private String appId;
    private String appKey;


    public XiaoMiPushManager(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // replace removes each XM_ occurrence, so "XM_42" becomes "42"; if metaData or a key
            // is missing, the exception is logged and the unread fields stay null.
            appId = ai.metaData.getString("XIAOMI_APP_ID").replace(PushClient.XM_PREFIX, "");
            appKey = ai.metaData.getString("XIAOMI_APP_KEY").replace(PushClient.XM_PREFIX, "");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void registerPush(Context context) {
        // This is checked before the intent is built, so missing metadata ends registration with a
        // log line instead of a service call.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "XM AppId or AppKey is null");
            return;
        }
        try {
            Intent i = new Intent(context, XMIntentService.class);
            i.putExtra("appId", appId);
            i.putExtra("appKey", appKey);
            i.setAction("ctrip.android.view.pushv2.xiaomi.register");
            // The work runs in XMIntentService, and a failed startService is logged.
            context.startService(i);
        } catch (Throwable e) {
            Log.e(TAG, "XM register startService failed", e);
        }
    }

    @Override
    public String getPushToken(Context context) {
        return MiPushClient.getRegId(context);
    }

    @Override
    public void turnOnPush(Context context) {
        try {
            Intent i = new Intent(context, XMIntentService.class);
            // Only the action is set here, unlike the register intent, which also carries appId
            // and appKey.
            i.setAction("ctrip.android.view.pushv2.xiaomi.turnon");
            context.startService(i);
        } catch (Throwable e) {
        }
    }

    @Override
    public void turnOffPush(Context context) {
        try {
            Intent i = new Intent(context, XMIntentService.class);
            i.setAction("ctrip.android.view.pushv2.xiaomi.turnoff");
            // Start failures for on and off are swallowed without logging, unlike registration.
            context.startService(i);
        } catch (Throwable e) {
        }
    }
}
