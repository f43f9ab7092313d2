package ctrip.android.view.h5v2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.bus.Bus;
import ctrip.android.view.h5.view.H5SourceEnum;
import ctrip.android.view.h5v2.H5APIPermissionManager;
import ctrip.android.view.h5v2.config.H5MobileConfig;
import ctrip.android.view.h5v2.plugin.H5BaseUtilPlugin;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

/**
 * Rules of the web container: which pages get the JS bridge plugins and the app's user agent,
 * plus small helpers.
 */
public class H5Util {

    /** MIUI 6 renders WebViews wrongly with hardware acceleration */
    public static void disableHardwareAccOnMiui6(WebView webView) {
        if (webView != null && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * A page may use the plugins when it is a local package page, lies on the app's own sites or
     * on the configured permission list, or was granted API permission.
     */
    public static boolean isLegalURL(String loadURL, String locationURL, H5SourceEnum sourceEnum) {
        String url = TextUtils.isEmpty(locationURL) ? loadURL : locationURL;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("file://")) {
            return true;
        }
        return StringUtil.isCtripURL(url) || H5MobileConfig.isPermissionWhiteList(url)
                || H5APIPermissionManager.getInstance().urlHasPermission(url);
    }

    public static boolean isLegalURLForAddPlugin(String loadURL, String locationURL, H5SourceEnum sourceEnum) {
        return isLegalURL(loadURL, locationURL, sourceEnum);
    }

    /** the app's own sites and the configured friendly hosts get the app's user agent */
    public static boolean isEnableCtripUA(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("file://") || StringUtil.isCtripURL(url) || H5MobileConfig.isFriendlyHost(url));
    }

    public static JSONObject getNetworkInfo() {
        return H5BaseUtilPlugin.getNetworkInfo();
    }

    public static boolean isTopActivity(Activity activity) {
        return activity != null && activity == FoundationContextHolder.getCurrentActivity();
    }

    /** leaving the last page of the app (opened from outside) opens the home screen */
    public static void wakeupHomeIfNeed(Context context) {
        if (context == null || ActivityStack.getActivityStackList().size() > 1) {
            return;
        }
        Object home = Bus.callData(context, "home/GET_HOME_CLASSNAME");
        if (home instanceof Class) {
            Intent intent = new Intent(context, (Class<?>) home);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** the file's text (UTF-8), "" when it cannot be read */
    public static String file2String(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
