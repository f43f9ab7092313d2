/*
 * Builds the deviceInfo JSON for the crash heartbeat. OS release, SDK level, model, manufacturer,
 * locale, time zone, package name and app version come from the platform and app config. The
 * client, user, source and build ids come from the provider.
 */
package ctrip.android.crash.collectors;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

import ctrip.android.crash.CrashContextProvider;
import ctrip.foundation.config.AppInfoConfig;

/**
 * The deviceInfo block of the crash heartbeat.
 */
public class DeviceInfoCollector {

    public static JSONObject collector(Context context, CrashContextProvider provider) {
        JSONObject info = new JSONObject();
        info.put("platform", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkVersion", Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("lang", Locale.getDefault().toString());
        info.put("timeZone", TimeZone.getDefault().getID());
        // A null context gives an empty package name instead of an exception.
        info.put("androidPackage", context == null ? "" : context.getPackageName());
        info.put("appVersion", AppInfoConfig.getAppVersionName());
        // Without a provider the four id keys are left out entirely rather than set to empty
        // values.
        if (provider != null) {
            info.put("clientId", provider.getClientID());
            info.put("uID", provider.getUserId());
            info.put("sourceID", provider.getSourceId());
            info.put("buildId", provider.getBuildId());
        }
        return info;
    }
}
