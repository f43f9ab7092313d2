package ctrip.android.pushsdk;

import android.content.Context;
import android.content.Intent;

import ctrip.android.pushsdkv2.PushClient;
import ctrip.android.pushsdkv2.utils.StorageUtil;

/**
 * Entry point the app calls once it has a client id: stores the config in PushConfig (the client
 * id becomes the ACID the long connection logs in with), registers the vendor channel through
 * PushClient and starts PushService with its long connection.
 */
public class PushSDK {
    private static final PushSDK instance = new PushSDK();
    private static Context context;
    private PushSDKConfig config;

    private PushSDK() {
    }

    public static PushSDK getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        if (c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public void init(PushSDKConfig config) {
        this.config = config;
        setContext(config.context);
        PushConfig.setAppID(context, config.appId);
        PushConfig.setACID(context, config.clientId);
        PushConfig.setEnableLog(context, config.isDebugable);
        PushConfig.setServerIP(context, config.getPushIp());
        PushConfig.setServerPort(context, config.getPushPort());
        PushClient.Instance.init(config);
    }

    /**
     * With disableCtrip set, the long connection stays off once a vendor channel holds a token.
     */
    public void startPush() {
        if (config == null) {
            throw new IllegalStateException("PushSDK.init must be called first");
        }
        PushClient.Instance.openPush(context);
        if (config.disableCtrip && StorageUtil.hasTokens(context)) {
            return;
        }
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(PushService.START_ACTION);
            context.startService(intent);
        } catch (Throwable e) {
            PushLog.e(PushLog.TAG_PUSH_SERVICE, "start PushService failed: " + e);
        }
    }
}
