package ctrip.base.ui.videoplayer.externalapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.videoplayer.util.CTVideoPlayerPermissionUtil;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.crouter.CTRouter;

/**
 * The video player's host hooks: toasts, text size and style hand on to the media tools' host API;
 * links open through the app router.
 */
public class VideoPlayerExternalApiProvider {

    public static void showToast(String tips) {
        CTMediaToolsExternalApiProvider.showToast(tips);
    }

    public static boolean userDynamicTextSize() {
        return CTMediaToolsExternalApiProvider.userDynamicTextSize();
    }

    /**
     * The darker international style is used by the international SDK build.
     */
    public static boolean isSpecialStyle() {
        return CTMediaToolsExternalApiProvider.isInternationalSDK();
    }

    public static boolean isRTLOpen() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isPrivacyRestrictedMode() {
        return FoundationLibConfig.getBaseInfoProvider() != null && FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode();
    }

    public static void openUri(Context context, String url) {
        CTRouter.openUri(context, url);
    }

    public static void checkHasWriteFilePermission(Activity activity, CTVideoPlayerPermissionUtil.OnCheckHasWriteFilePermission listener) {
        CTVideoPlayerPermissionUtil.checkHasWriteFilePermission(activity, listener);
    }
}
