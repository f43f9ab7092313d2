/*
 * Prefers AppInfoConfig's app id. When it is null or empty, or the call throws, falls back to the
 * context's package name, or to "" when there is no context.
 */
package ctrip.android.location;

import android.content.Context;

import ctrip.foundation.config.AppInfoConfig;

/** App facts the location logs carry. */
class FileUtil {

    static String getAppId(Context context) {
        try {
            String appId = AppInfoConfig.getAppId();
            if (appId != null && appId.length() > 0) {
                return appId;
            }
        } catch (Throwable ignored) {
        }
        return context != null ? context.getPackageName() : "";
    }
}
