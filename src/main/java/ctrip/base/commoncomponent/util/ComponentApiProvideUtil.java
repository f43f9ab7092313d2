/*
 * Static forwarders: each method passes its arguments unchanged to one platform API and returns
 * that API's result. The common components reach routing, H5 pages, sharing, the privacy mode and
 * media file checks only through this class.
 */
package ctrip.base.commoncomponent.util;

import android.content.Context;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.common.hybrid.plugin.H5SharePlugin;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.crouter.CTRouter;

import org.json.JSONArray;

/**
 * The common components' one door to the app: URL routing, H5 pages, sharing and the privacy mode.
 */
public class ComponentApiProvideUtil {

    /**
     * Returns the H5 manager's answer on whether it opened the URL. openUri below goes through the
     * router and returns nothing.
     */
    public static boolean openUrl(Context context, String url, String title) {
        return CtripH5Manager.openUrl(context, url, title);
    }

    public static void openUri(Context context, String url) {
        CTRouter.openUri(context, url);
    }

    public static boolean isJumpByUrl(String url) {
        return IntentHandlerUtil.isJumpByUrl(url);
    }

    public static void goToH5AdvContainer(Context context, String url, String title, String basicInfo, boolean hideNavBar) {
        CtripH5Manager.goToH5AdvContainer(context, url, title, basicInfo, hideNavBar);
    }

    public static void callShareAction(Context context, H5Plugin h5Plugin, JSONArray shareData, String businessCode, boolean disableResultToast, String callbackTagName) {
        // The share data array, business code and callback tag go to the share plugin exactly as
        // given.
        H5SharePlugin.callShareAction(context, h5Plugin, shareData, businessCode, disableResultToast, callbackTagName);
    }

    public static boolean isPrivacyRestrictedMode() {
        // False when no base info provider is registered; otherwise the provider's privacy flag
        // decides.
        return FoundationLibConfig.getBaseInfoProvider() != null && FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode();
    }

    public static boolean isPrivateFile(String path) {
        return CTMediaToolsExternalApiProvider.isPrivateFile(path);
    }
}
