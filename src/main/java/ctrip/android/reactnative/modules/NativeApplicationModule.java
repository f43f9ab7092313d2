/*
 * Supplies app and device facts to JavaScript under the name "Application", as two separate
 * snapshots. getConstantsV2 reports build identity, storage paths, the client ID, the environment,
 * the channel source and the network type. getApplicationInfoSync reports fixed locale, currency
 * and unit settings, along with user agents, accessibility and privacy flags and the device time
 * zone. getApplicationInfo passes that second map to the callback. Each value is read from
 * configuration singletons at call time, so the module keeps no state.
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;

import com.facebook.fbreact.specs.NativeApplicationSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.accessible.CTAccessibleManger;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.TimeZone;

@ReactModule(name = NativeApplicationModule.NAME)
@SuppressWarnings("unused")
public class NativeApplicationModule extends NativeApplicationSpec {
    public static final String NAME = "Application";

    public NativeApplicationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public WritableMap getConstantsV2() {
        WritableMap constants = new WritableNativeMap();

        constants.putString("rnVersion", "0.77.1");
        constants.putString("version", AppInfoConfig.getAppVersionName());
        constants.putString("internalVersion", AppInfoConfig.getAppInnerVersionCode());
        constants.putString("appId", AppInfoConfig.getAppId());
        constants.putString("bundleId", AppInfoConfig.getPackageName());
        constants.putString("systemCode", AppInfoConfig.getSystemCode());
        // Absolute path of the private files directory of the configured Application.
        constants.putString("sandboxPath", CRNConfig.getContextConfig().getApplication().getFilesDir().getAbsolutePath());
        constants.putString("webappPath", PackageUtil.getNewWebappWorkDir().getAbsolutePath());
        constants.putString("clientID", ClientID.getClientID());
        // getEnv yields "fat", "uat", "battle" or "prd", with "prd" as the fallback.
        constants.putString("env", getEnv());
        constants.putString("subEnv", CRNConfig.getContextConfig().getSubEnv());
        NativeChannelModule.ChannelInfo channelInfo = CRNConfig.getContextConfig().getChannelInfo();
        constants.putString("sourceID", channelInfo == null ? "" : channelInfo.sourceId);
        // Inverted: true for any build that the release-package check rejects.
        constants.putBoolean("isTestPackage", !ctrip.android.basebusiness.env.Package.isMCDReleasePackage());
        constants.putString("networkType", NetworkStateUtil.getNetworkTypeInfo());
        constants.putBoolean("isEnableEAAFontScale", CTAccessibleManger.INSTANCE.isDynamicTypeFontSupported());
        return constants;
    }

    @Override
    public void getApplicationInfo(Callback callback) {
        // The map is the callback's only argument, with no success map before it, unlike the
        // callback replies in the other modules.
        callback.invoke(getApplicationInfoSync());
    }

    @Override
    public WritableMap getApplicationInfoSync() {
        WritableMap constants = new WritableNativeMap();

        constants.putString("rnVersion", "0.77.1");
        // Currency, locale, units and temperature scale are fixed literals and are not read from
        // the device.
        constants.putString("currency", "CNY");
        constants.putString("locale", "zh_CN");
        constants.putString("localeHyphen", "zh-CN");
        constants.putString("unitType", "metric");
        constants.putString("temperatureType", "celsius");
        NativeChannelModule.ChannelInfo channelInfo = CRNConfig.getContextConfig().getChannelInfo();
        // Missing channel info gives empty strings for aid and sid, so both keys are always
        // present.
        constants.putString("aid", channelInfo == null ? "" : channelInfo.alianceId);
        constants.putString("sid", channelInfo == null ? "" : channelInfo.sId);

        String userAgent = DeviceUtil.getUserAgent();
        // Each user agent key is left out when its value is empty, so JS must treat these keys as
        // optional.
        if (!TextUtils.isEmpty(userAgent)) {
            constants.putString("userAgent", userAgent);
        }
        String systemUserAgent = DeviceUtil.getSystemUserAgent();
        if (!TextUtils.isEmpty(systemUserAgent)) {
            constants.putString("systemUserAgent", systemUserAgent);
        }

        // Provider booleans are sent as the strings "1" or "0", not as booleans.
        constants.putString("agingAccessibleMode", FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode() ? "1" : "0");
        constants.putString("privacyRestrictedMode", FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode() ? "1" : "0");

        constants.putBoolean("isAutoTestConfig", CRNConfig.getContextConfig().isAutoTestConfig());

        constants.putString("timezone", TimeZone.getDefault().getID());
        constants.putString("x-ctx-personal-recommend", FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0");
        // The negated test gives the same mapping as the line above: "1" when the ads recommend
        // config is on, "0" otherwise.
        constants.putString("x-ctx-personal-ads-recommend", !FoundationLibConfig.getBaseInfoProvider().getPersonADSRecommendConfig() ? "0" : "1");

        return constants;
    }

    /**
     * Checks FAT, then UAT, then Baolei, so the first true flag wins. An exception from any check
     * is logged and leaves "prd".
     */
    private static String getEnv () {
        String env = "prd";
        try {
            if (Env.isFAT()) {
                env = "fat";
            } else if (Env.isUAT()) {
                env = "uat";
            } else if (Env.isBaolei()) {
                env = "battle";
            }
        } catch (Exception e) {
            LogUtil.e("error when convertJsonToMap", e);
        }
        return env;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
