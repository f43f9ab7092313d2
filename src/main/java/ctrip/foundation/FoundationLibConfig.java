/*
 * Keeps start-up settings in static state: init stores the context once, copies the identity
 * strings into AppInfoConfig and keeps the provider. getBaseInfoProvider returns null until init
 * has run.
 */
package ctrip.foundation;

import android.content.Context;

import ctrip.foundation.config.AppInfoConfig;

/** Start-up configuration of the foundation layer: app identity and the base info provider. */
public class FoundationLibConfig {

    public interface DialogCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

    public interface PrivacyDialogCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

    private static BaseInfoProvider baseInfoProvider;

    public static void init(Context context, String appId, String packageName, String versionName, String innerVersion,
                            String systemCode, String appTag, String sourceId, BaseInfoProvider provider) {
        // The context is stored only the first time a non-null one arrives, and later calls keep
        // it; the application context is preferred, so an Activity passed in is stored only if it
        // has none.
        if (FoundationContextHolder.context == null && context != null) {
            FoundationContextHolder.setContext(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        AppInfoConfig.setAppId(appId);
        AppInfoConfig.setPackageName(packageName);
        AppInfoConfig.setAppVersionName(versionName);
        AppInfoConfig.setAppInnerVersionCode(innerVersion);
        AppInfoConfig.setSystemCode(systemCode);
        AppInfoConfig.setAppTagStr(appTag);
        AppInfoConfig.setSourceId(sourceId);
        baseInfoProvider = provider;
    }

    public static BaseInfoProvider getBaseInfoProvider() {
        return baseInfoProvider;
    }
}
