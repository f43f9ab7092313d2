/*
 * Tracks whether the dynamically loaded AVIF SDK can be used, keeping all state in static volatile
 * flags. checkAvifSDKEnable answers at once when the SDK is ready or a load is running, and checks
 * for a locally loaded SDK only on its first call. It starts a foreground load only after
 * startAppLoadAvifSDK's task has run. That task runs on the UI thread after the given delay, asks
 * the SDK manager to check the SDK when config and device allow AVIF, and then permits later loads
 * either way.
 */
package ctrip.business.imageloader.avif;

import ctrip.android.dynamic.bean.DyLoadResult;
import ctrip.android.dynamic.manager.CTSDKLoadManager;
import ctrip.android.dynamic.manager.IDynamicLoadResultListener;
import ctrip.android.dynamic.manager.inner.DynamicLoadManager;
import ctrip.android.dynamic.manager.inner.DynamicTaskManager;
import ctrip.business.imageloader.util.AVifSupportUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * 类用途: avifSDK检查
 */

public class CtripFrescoAvifSDKChecker {
    private static volatile boolean isAvifSDKEnable = false; // SDK是否可用
    private static volatile boolean isLoading = false;
    private static volatile boolean hasCheckSdkLoadFromLocal = false;

    /**
     * Set only by the task posted from startAppLoadAvifSDK; until then checkAvifSDKEnable never
     * starts a load.
     */
    private static volatile boolean isMomentCanLoadSDK = false;

    public static final long DEFAULT_DELAY_LOAD_TIME = 10 * 1000;
    private final static String SDK_NMAE = "AVIF";

    public static boolean checkAvifSDKEnable() {
        if (isAvifSDKEnable) {
            return true;
        }

        if (isLoading) {
            return false;
        }

        // The local check runs once; later calls rely on the flag or on a remote load.
        if (!hasCheckSdkLoadFromLocal) {
            hasCheckSdkLoadFromLocal = true;
            isAvifSDKEnable = DynamicLoadManager.getInstance().checkSdkLoad(FoundationContextHolder.context, SDK_NMAE);
        }

        if (!isAvifSDKEnable && isMomentCanLoadSDK) {
            // 拉取SDK
            if (!isLoading) {
                isLoading = true;
                DynamicTaskManager.getInstance().sdkLoadFront(FoundationContextHolder.context, SDK_NMAE, false, new IDynamicLoadResultListener() {
                    @Override
                    public void onLoadResult(DyLoadResult result, String moduleName, String CucNum) {
                        if (DyLoadResult.RESULT_SUCCESS == result) {
                            isAvifSDKEnable = true;
                        }

                        isLoading = false;
                    }
                });
            }
        }
        return isAvifSDKEnable;
    }

    public static void startAppLoadAvifSDK(long delayTime) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAvifSDKEnable &&
                        FoundationContextHolder.context != null &&
                        AVifSupportUtils.enableAvifFromConfigWithDevice()) {
                    CTSDKLoadManager.checkSDKLoad(FoundationContextHolder.context, SDK_NMAE);
                }
                // Set even when the SDK check above was skipped, so checkAvifSDKEnable may still
                // start its own load later.
                isMomentCanLoadSDK = true;
            }
        }, delayTime);
    }
}
