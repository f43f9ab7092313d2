/*
 * Routes the navigation code's calls to host services. It reads the installed
 * INavigationExternalApi and falls back to null or false when none is set or the call throws. It
 * also wraps toasts, mobile config lookup, install checks and a confirmation gate for opening
 * third-party apps. Callers such as NavigationUtil.startThirdMapActivity pass their intent through
 * openThirdAppFilter and start the activity only from the onPass callback.
 */
package ctrip.android.map.navigation.externalapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import ctrip.android.basebusiness.accessible.CTAccessibleManger;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.map.navigation.language.CTNavigationLanguageModel;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CTNavigationExternalApiProvider {

    /**
     * Returns null when no API is installed or the host lookup throws, so callers must accept null
     * text. No format arguments are passed to the host.
     */
    public static String getSharkStringWithAppid(CTNavigationLanguageModel model) {
        String text = null;
        try {
            if (CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi() != null) {
                text = CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi().getSharkStringWithAppid(model.getAppid(), model.getSharkKey());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void setTextAppearance(TextView textView, String level) {
        try {
            if (CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi() != null) {
                CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi().setTextAppearance(textView, level);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isDynamicTypeFontSupported() {
        return CTAccessibleManger.INSTANCE.isDynamicTypeFontSupported();
    }

    /**
     * False both when no host API is set and when the host call throws, so a failure looks like
     * the domestic build.
     */
    public static boolean isInternationalSDK() {
        try {
            if (CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi() != null) {
                return CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi().isInternationalSDK();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否为dark mode模式
     */
    public static boolean isDarkMode() {
        try {
            if (CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi() != null) {
                return CTNavigationExternalApiConfig.getInstance().getNavigationExternalApi().isDarkMode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Hands the toast to ThreadUtils.runOnUiThread, so callers on any thread, such as the filter
     * callback in NavigationUtil, can use it.
     */
    public static void showToast(final String msg) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(msg);
            }
        });
    }

    /**
     * Null when the category has no config model; an existing model's content is returned as is.
     */
    private static String getMCDConfigStr(final String category) {
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(category);
        if (model != null) {
            return model.configContent;
        }
        return null;
    }

    /**
     * Parses the category's config text as a JSON object. It returns null for a missing config,
     * for empty text and for text that is not a valid JSON object, so callers cannot tell these
     * cases apart.
     */
    public static JSONObject getMCDConfig(final String category) {
        String config = CTNavigationExternalApiProvider.getMCDConfigStr(category);
        try {
            if (!TextUtils.isEmpty(config)) {
                return new JSONObject(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isAppInstalled(String packageName) {
        return DeviceUtil.isAppInstalled(FoundationContextHolder.context, packageName);
    }

    /**
     * Asks the base info provider whether the intent may open another app. The provider's dialog
     * reports the choice through onPositiveClick and onNegativeClick, which map to onPass and
     * onNoPass. callback must be non-null.
     */
    public static void openThirdAppFilter(Context context, Intent intent, String appName, final OnOpenThirdAppFilterCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ijaakey", "");
        params.put("appName", appName);
        params.put("source", "map");
        try {
            FoundationLibConfig.getBaseInfoProvider().openThirdApp(context, intent, params, new FoundationLibConfig.DialogCallback() {
                @Override
                public void onPositiveClick() {
                    callback.onPass();
                }

                @Override
                public void onNegativeClick() {
                    callback.onNoPass();
                }
            });
        } catch (Throwable e) { // 失败不阻碍主流程，抛异常的时候直接认为能过
            e.printStackTrace();
            // In this fallback onPass runs at once on the calling thread, not from a dialog.
            callback.onPass();
        }
    }

    /**
     * Receives the gate's outcome. onPass is where callers start the activity; onNoPass lets them
     * drop the launch.
     */
    public interface OnOpenThirdAppFilterCallback {
        void onPass();

        void onNoPass();
    }

}
