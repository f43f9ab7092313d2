/*
 * Decides once per process whether two MiSans font workarounds apply, and exposes a numeric
 * factor. Each check combines a flag from the remote "CRNFixed" config category with a device
 * test: HyperOS detection plus the "miui_layout_engine" system setting. The result is stored in a
 * volatile Boolean, so config and settings are read only while it is null. Both config readers
 * also overwrite fixedFactor, which getFixedFactor returns.
 */
package ctrip.android.reactnative;

import android.provider.Settings;

import ctrip.android.reactnative.utils.XiaomiSystemDetector;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;

import org.json.JSONObject;

public class CRNFixed {
    /**
     * Null means not yet computed; once set it is never cleared, so later config changes are not
     * picked up during the process.
     */
    private static volatile Boolean enableFixedMiuiMiSansFont;
    private static volatile Boolean enableNewFixedMiuiMiSansFont;
    /**
     * Starts at 0.5, the same default the config readers use when the "fixedFactor" key is absent.
     */
    private static volatile double fixedFactor = 0.5;

    public static boolean enableNewFixedMiuiMiSansFont() {
        if (enableNewFixedMiuiMiSansFont == null) {
            if (enableNewFixedMIUIMiSansFontByConfig()) {
                try {
                    String layoutEngineVersion = Settings.System.getString(FoundationContextHolder.context.getContentResolver(), "miui_layout_engine");
                    boolean isXiaomiExceptVivo = true;
                    // A null setting still passes this test, so HyperOS with the key missing gives
                    // true; only HyperOS with the setting "0" or no HyperOS gives false.
                    if (!XiaomiSystemDetector.isXiaomiHyperOS() || "0".equals(layoutEngineVersion)) {
                        isXiaomiExceptVivo = false;
                    }
                    enableNewFixedMiuiMiSansFont = isXiaomiExceptVivo;
                } catch (Exception e) {
                    enableNewFixedMiuiMiSansFont = false;
                }
            } else {
                enableNewFixedMiuiMiSansFont = false;
            }
        }

        return enableNewFixedMiuiMiSansFont;
    }

    private static boolean enableNewFixedMIUIMiSansFontByConfig() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNFixed");
        if (configModel != null) {
            JSONObject jsonObject = configModel.configJSON();
            if (jsonObject != null) {
                // fixedFactor is set as a side effect of the flag check, so it keeps its default
                // until some check runs with non-null config JSON.
                fixedFactor = jsonObject.optDouble("fixedFactor", 0.5);
                return jsonObject.optBoolean("enableNewFixedMiuiMiSansFont", false);
            }
        }
        return false;
    }

    /**
     * Same decision as the newer variant, but it reads the "enableFixedMiuiMiSansFont" key and
     * keeps its own cache.
     */
    public static boolean enableFixedMiuiMiSansFont() {
        if (enableFixedMiuiMiSansFont == null) {
            if (enableFixedMIUIMiSansFontByConfig()) {
                try {
                    String layoutEngineVersion = Settings.System.getString(FoundationContextHolder.context.getContentResolver(), "miui_layout_engine");
                    boolean isXiaomiExceptVivo = true;
                    if (!XiaomiSystemDetector.isXiaomiHyperOS() || "0".equals(layoutEngineVersion)) {
                        isXiaomiExceptVivo = false;
                    }
                    enableFixedMiuiMiSansFont = isXiaomiExceptVivo;
                } catch (Exception e) {
                    enableFixedMiuiMiSansFont = false;
                }
            } else {
                enableFixedMiuiMiSansFont = false;
            }
        }

        return enableFixedMiuiMiSansFont;
    }

    private static boolean enableFixedMIUIMiSansFontByConfig() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNFixed");
        if (configModel != null) {
            JSONObject jsonObject = configModel.configJSON();
            if (jsonObject != null) {
                fixedFactor = jsonObject.optDouble("fixedFactor", 0.5);
                return jsonObject.optBoolean("enableFixedMiuiMiSansFont", false);
            }
        }
        return false;
    }

    public static double getFixedFactor() {
        return fixedFactor;
    }
}
