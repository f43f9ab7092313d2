package ctrip.android.pushsdkv2.manager;

import android.content.Context;

/**
 * One vendor push channel: register for a token, read it, and switch delivery on or off.
 */
public abstract class BasePushManager {
    public abstract void registerPush(Context context);

    public abstract String getPushToken(Context context);

    public abstract void turnOnPush(Context context);

    public abstract void turnOffPush(Context context);
}
