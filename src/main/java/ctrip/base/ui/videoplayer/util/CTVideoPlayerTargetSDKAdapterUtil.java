package ctrip.base.ui.videoplayer.util;

import android.os.Build;

import ctrip.foundation.FoundationContextHolder;

/**
 * Edge-to-edge is enforced from Android 15 (API 35) for apps that target it.
 */
public class CTVideoPlayerTargetSDKAdapterUtil {

    public static boolean isSDKAndTargetSdkVersionAbove35() {
        return Build.VERSION.SDK_INT >= 35 && FoundationContextHolder.getContext() != null
                && FoundationContextHolder.getContext().getApplicationInfo().targetSdkVersion >= 35;
    }
}
