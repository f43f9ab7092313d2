/*
 * Singleton entry point that picks a push manager once at init and forwards push on and off calls
 * to it. init must run first. Until then, or when the factory returns no manager for the device,
 * openPush and closePush do nothing.
 */
package ctrip.android.pushsdkv2;

import android.content.Context;

import ctrip.android.pushsdk.PushSDKConfig;
import ctrip.android.pushsdkv2.manager.BasePushManager;
import ctrip.android.pushsdkv2.manager.PushManagerFactory;

public class PushClient {

    public static final String PUSH_PARAM_KEY = "push_payload_key";
    public static final String GOOGLE_TYPE = "Google";
    public static final String BRAND_TYPE = "Brand";

    public static final String HW_PREFIX = "HW_";
    public static final String MZ_PREFIX = "MZ_";
    public static final String OP_PREFIX = "OP_";
    public static final String VI_PREFIX = "VI_";
    public static final String XM_PREFIX = "XM_";
    public static final String GL_PREFIX = "GL_";

    /**
     * The constructor is private, so every caller goes through this shared instance.
     */
    public static PushClient Instance = new PushClient();
    private Context _context;

    private BasePushManager pushManager;

    private boolean isInit = false;

    private boolean isSupportDevice = false;


    private PushClient() {

    }

    public void init(PushSDKConfig pushConfig) {
        if (pushConfig == null) {
            throw new NullPointerException("config == null");
        }
        _context = pushConfig.context;
        // Calling init again replaces the manager and registers again.
        pushManager = PushManagerFactory.createPushManager(pushConfig);
        // A null manager from the factory marks the device as unsupported.
        isSupportDevice = pushManager != null;
        if (isSupportDevice) {
            pushManager.registerPush(_context);
        }
        // This is set even on unsupported devices, so the isSupportDevice check is what keeps the
        // forwarding calls off a null manager.
        isInit = true;
    }

    public void openPush(Context context) {
        if (!isInit || !isSupportDevice) {
            return;
        }
        pushManager.turnOnPush(context);
    }

    public void closePush(Context context) {
        if (!isInit || !isSupportDevice) {
            return;
        }
        pushManager.turnOffPush(context);
    }

}
