/*
 * Static access point for map settings: init stores one CTMapInfoProvider, and six getters forward
 * to it while falling back to a fixed default when none is set, so calls made before init still
 * return usable values. getLocaleCode returns a constant. Two getters skip the provider and read
 * JSON from mobile-config categories instead: one maps the device locale's country to a
 * replacement country, the other reads the TextureMapView flag. Parse failures in those two are
 * caught and turned into their defaults.
 */
package ctrip.android.map;

import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * map config
 *
 */
public class CTMapConfig {

    /**
     * Shared by every forwarding getter; null until init runs, and replaced wholesale by any later
     * init call.
     */
    private static CTMapInfoProvider mInfoProvider;

    public static ArrayList<String> getGoogleKeys() {
        if (mInfoProvider != null) {
            return mInfoProvider.getGoogleKeys();
        }
        return null;
    }

    public static boolean isGoogleMapServiceEnable() {
        // With no provider the Google service counts as enabled, whereas isMemberLogin below
        // reports not logged in.
        return mInfoProvider == null || mInfoProvider.isGoogleMapServiceEnable();
    }

    public static boolean isMemberLogin() {
        return mInfoProvider != null && mInfoProvider.isMemberLogin();
    }

    public static String getUserId() {
        if (mInfoProvider != null) {
            return mInfoProvider.getUserId();
        }
        return null;
    }

    /**
     * The provider's own getLocaleCode is never consulted here.
     */
    public static String getLocaleCode() {
        return "zh_CN";
    }

    public static String getCountryCode() {
        // Expects content shaped like {"regionParams":[{"country":..,"usecountry":..}]}; the first
        // entry whose country equals the device Locale country, ignoring case, wins, e.g. a locale
        // country "jp" matches "JP" and returns that entry's usecountry.
        CtripMobileConfigManager.CtripMobileConfigModel configModel =
                CtripMobileConfigManager.getMobileConfigModelByCategory(
                        "ibuMapRegionParam");
        if (configModel != null
                && !TextUtils.isEmpty(configModel.configContent)) {
            try {
                String localeCountry =
                        Locale.getDefault().getCountry();
                JSONObject jsonObject =
                        new JSONObject(configModel.configContent);
                // getJSONArray throws when regionParams is missing or not an array, which lands in
                // the catch and yields null.
                JSONArray countryArray =
                        jsonObject.getJSONArray("regionParams");
                if (countryArray != null && countryArray.length() > 0) {
                    for (int i = 0; i < countryArray.length(); i++) {
                        JSONObject countryObject =
                                countryArray.getJSONObject(i);
                        String country =
                                countryObject.optString("country");
                        String usecountry =
                                countryObject.optString("usecountry");
                        // optString gives "" for an absent key, so a matching entry without
                        // usecountry returns an empty string rather than null.
                        if (localeCountry.equalsIgnoreCase(country)) {
                            return usecountry;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // Also null when the config is absent, its content is empty or no entry matches.
        return null;
    }

    /**
     * 判断CRN是否使用TextureMapView。true为使用TextureMapView，false为使用MapView。
     */
    public static boolean isCRNUseTextureMapView() {
        if (mInfoProvider != null) {
            return mInfoProvider.isCRNUseTextureMapView();
        }
        return true;
    }

    /**
     * 读取MapV3Service配置中的isCRNUseTextureMapView，默认为true
     */
    public static boolean isUseTextureMapViewFromMapV3Service() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("MapV3Service");
            // True is returned for no config, empty content or a missing key, and malformed JSON
            // reaches the catch, which also returns true.
            boolean defaultValue = true;
            if (configModel != null
                    && !TextUtils.isEmpty(configModel.configContent)) {
                JSONObject configJson = new JSONObject(configModel.configContent);
                boolean result = configJson.optBoolean("isCRNUseTextureMapView", true);
                return result;
            } else {
                return defaultValue;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    public static String googleMapVersion() {
        String version = null;
        if (mInfoProvider != null) {
            version = mInfoProvider.googleMapVersion();
        }
        // Null and empty provider values both fall back to the fixed version string.
        return TextUtils
                .isEmpty(version) ? "3.33" : version;
    }

    /**
     * Must run before the forwarding getters can reflect the host app; passing null restores the
     * built-in defaults.
     */
    public static void init(CTMapInfoProvider infoProvider) {
        mInfoProvider = infoProvider;
    }
}
