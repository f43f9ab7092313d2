/*
 * Holds one optional host implementation of ICTMediaToolsTXSDKLoaderConfig, whose checkTXSDK
 * reports a boolean result for an Activity through CheckTXSDKListener.onResult. getInstance
 * creates the singleton lazily, checking for null, locking on the class and checking again before
 * constructing it. The stored config is null until setTXSDKLoaderConfig runs, so callers must
 * check it before calling checkTXSDK.
 */
package ctrip.base.ui.mediatools.externalapi;

import android.app.Activity;

public class CTMediaToolsTXSDKLoaderConfig {

    public interface CheckTXSDKListener {
        void onResult(boolean result);
    }

    public interface ICTMediaToolsTXSDKLoaderConfig {
        public void checkTXSDK(Activity activity, CheckTXSDKListener listener);
    }

    private ICTMediaToolsTXSDKLoaderConfig txSDKLoaderConfig;
    private static CTMediaToolsTXSDKLoaderConfig sInstance;
    /**
     * The outer null check skips the lock once the instance exists, and the inner check keeps a
     * thread that waited on the lock from building a second object.
     */
    public static CTMediaToolsTXSDKLoaderConfig getInstance() {
        if (sInstance == null) {
            synchronized (CTMediaToolsTXSDKLoaderConfig.class) {
                if (sInstance == null) {
                    sInstance = new CTMediaToolsTXSDKLoaderConfig();
                }
            }
        }
        return sInstance;
    }

    public ICTMediaToolsTXSDKLoaderConfig getTXSDKLoaderConfig() {
        return txSDKLoaderConfig;
    }

    public void setTXSDKLoaderConfig(ICTMediaToolsTXSDKLoaderConfig config) {
        txSDKLoaderConfig = config;
    }
}
