/*
 * Decides whether images may be fetched as AVIF and rewrites eligible URLs. getAvifUrlMaybeNull
 * checks the host and file extension, then appends "_.avif" to the path while keeping the query.
 * Decode availability chains the loader's registration result, the "ct_image_avif" remote config,
 * a device blacklist, device decode support and an SDK check. initMCDConfig parses the config
 * lazily into static flags and blacklists; enableAvifCRN and the biztype blacklist read those
 * fields without loading, so they reflect the config only after another method has triggered the
 * load.
 */
package ctrip.business.imageloader.util;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.avif.CtripFrescoAvifSDKChecker;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AVifSupportUtils {

    private static final String AVIF_SUPPORT_POSTFIX_PNG = "PNG";
    private static final String AVIF_SUPPORT_POSTFIX_JPEG = "JPEG";
    private static final String AVIF_SUPPORT_POSTFIX_JPG = "JPG";
    private static final String AVIF_SUPPORT_POSTFIX_WEBP = "WEBP";

    public static final String AVIF_SUFFIX = "avif";
    public static final String AVIF_URL_SUFFIX = "_." + AVIF_SUFFIX;

    private static final String ENABLE_AVIF_FLAG = "enableAvif=0";
    /**
     * Upper-case extensions; matching ignores case, so "jpg" and "Jpg" both qualify.
     */
    private static final List<String> supportTransPostfixList = new ArrayList<>();

    static {
        supportTransPostfixList.add(AVIF_SUPPORT_POSTFIX_PNG);
        supportTransPostfixList.add(AVIF_SUPPORT_POSTFIX_JPEG);
        supportTransPostfixList.add(AVIF_SUPPORT_POSTFIX_JPG);
        supportTransPostfixList.add(AVIF_SUPPORT_POSTFIX_WEBP);
    }

    public static String getAvifUrlMaybeNull(String imageUrl) {
        if (!isSupportAvifUrl(imageUrl)) {
            return null;
        }

        String bodyUrl = "";
        String urlParam = "";
        if (!StringUtil.isEmpty(imageUrl) && imageUrl.contains("?")) {
            String paraArray[] = imageUrl.split("\\?");
            // Only the text before the first "?" and the segment right after it are kept.
            if (paraArray.length >= 2) {
                bodyUrl = paraArray[0];
                urlParam = paraArray[1];
            } else {
                bodyUrl = imageUrl;
            }
        } else {
            bodyUrl = imageUrl;
        }

        String newImageUrl = bodyUrl + AVIF_URL_SUFFIX;
        if (urlParam.length() > 0) {
            newImageUrl += ("?" + urlParam);
        }
        return newImageUrl;
    }

    /**
     * Rejects null, URLs carrying "enableAvif=0" and hosts that ImageLoaderUrlTransSupportUtil
     * does not accept; the extension is the text after the last "." of the part before any "?",
     * e.g. "/x/y.Webp?z=1" yields "Webp", which matches. Any exception counts as unsupported.
     */
    private static boolean isSupportAvifUrl(String imageUrl) {
        if (imageUrl == null) {
            return false;
        }
        if (imageUrl.contains(ENABLE_AVIF_FLAG)) {
            return false;
        }
        try {
            if (ImageLoaderUrlTransSupportUtil.isUrlHostSupportTrans(imageUrl)) {
                String postfixArray[] = imageUrl.split("\\?")[0].split("\\.");
                if (postfixArray == null || postfixArray.length < 1) {
                    return false;
                }
                String postfix = postfixArray[postfixArray.length - 1];
                if (postfix.contains("?")) {
                    String[] postfixArrayWithParam = postfix.split("\\?");
                    if (postfixArrayWithParam.length >= 2) {
                        postfix = postfixArrayWithParam[0];
                    }
                }
                for (String transPostfix : supportTransPostfixList) {
                    if (transPostfix.equalsIgnoreCase(postfix)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 渲染分为CRN、Flutter、H5、Native

    private static volatile boolean hasGetAvifConfig = false;
    /**
     * All flags stay false until the config is parsed; the per-renderer flags and both blacklists
     * are read only when enableAvif is true.
     */
    private static boolean enableAvif = false;
    private static boolean enableAvifCRN = false;
    private static boolean enableAvifFlutter = false;
    private static boolean enableAvifNative = false;

    /**
     * A null blacklist means nothing is blocked.
     */
    private static JSONArray biztypeBlackArray = null;
    private static JSONArray deviceBlackArray = null;

    private static String configAbCode;

    /**
     * Because && short-circuits, the biztype blacklist is checked only after isAvifDecodeAvailable
     * has loaded the config.
     */
    public static boolean isSupportAvifWidthBiztype(String biztype) {
        return (isAvifDecodeAvailable() && isSupportAvifByBiztypeConfig(biztype));
    }

    /**
     * Evaluated left to right and stops at the first false, so the config is not read when decoder
     * registration failed.
     */
    public static boolean isAvifDecodeAvailable() {
        return CtripImageLoader.getInstance().isRegisterAVIfDecodingSuccess() &&
               enableAvifFromConfigWithDevice() &&
               ImageLoaderDemotionUtil.isDeviceSupportAvifDecode() &&
               CtripFrescoAvifSDKChecker.checkAvifSDKEnable();
    }

    public static boolean enableAvifFromConfigWithDevice() {
        return initMCDConfig() && isSupportAvifByDeviceConfig();
    }

    /**
     * Parses the config at most once. hasGetAvifConfig is set only after the content parses to a
     * non-null object, so a missing config is retried on the next call. It is set after the
     * fields are read, even when reading them throws, so such an exception is not retried. Sub-flags and blacklists
     * are read only when enableAvif is true.
     */
    private static boolean initMCDConfig() {
        if (!hasGetAvifConfig) {
            try {
                CtripMobileConfigManager.CtripMobileConfigModel configModel =
                    CtripMobileConfigManager.getMobileConfigModelByCategory("ct_image_avif");
                if (configModel == null || configModel.configContent == null) {
                    return enableAvif;
                }
                // Stored before the content is parsed, so it is kept even when parsing yields
                // nothing.
                configAbCode = configModel.configAbCode;
                JSONObject jsonObject = JSONObject.parseObject(configModel.configContent);
                if (jsonObject == null) {
                    return enableAvif;
                }

                try {
                    // fastjson's getBooleanValue yields false for a missing key, so an absent
                    // "enableAvif" disables every flag.
                    enableAvif = jsonObject.getBooleanValue("enableAvif");

                    if (enableAvif) {
                        enableAvifCRN = jsonObject.getBooleanValue("enableAvifCRN");
                        enableAvifFlutter = jsonObject.getBooleanValue("enableAvifFlutter");
                        enableAvifNative = jsonObject.getBooleanValue("enableAvifNative");
                        biztypeBlackArray = jsonObject.getJSONArray("biztypeBlackList");
                        deviceBlackArray = jsonObject.getJSONArray("deviceBlackList");
                    }
                } finally {
                    hasGetAvifConfig = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enableAvif;
    }

    public static boolean enableAvifNative() {
        initMCDConfig();
        return enableAvif && enableAvifNative;
    }

    public static boolean enableAvifFlutter() {
        // Requires Android 12 (API level S) or later in addition to the config flags.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && initMCDConfig() && enableAvif && enableAvifFlutter;
    }

    /**
     * Hard-wired to false.
     */
    public static boolean enableAvifFlutterForBusiness() {
        return false;
    }

    /**
     * An empty biztype, no blacklist or an exception while scanning all allow AVIF; only a
     * case-insensitive match blocks it.
     */
    private static boolean isSupportAvifByBiztypeConfig(String biztype) {
        if (TextUtils.isEmpty(biztype) || biztypeBlackArray == null) {
            return true;
        }
        try {
            for (int i = 0; i < biztypeBlackArray.size(); i++) {
                if (biztype.equalsIgnoreCase(biztypeBlackArray.getString(i))) {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Each entry names a manufacturer and an optional osVer: a match with no osVer blocks every
     * SDK level, otherwise only the equal level, e.g. {"manufacturer":"x","osVer":30} blocks only
     * API 30. Exceptions allow AVIF.
     */
    private static boolean isSupportAvifByDeviceConfig() {
        if (deviceBlackArray == null) {
            return true;
        }
        try {
            String deviceName = Build.MANUFACTURER;
            int deviceOsVer = Build.VERSION.SDK_INT;
            for (int i = 0; i < deviceBlackArray.size(); i++) {
                JSONObject jsonObject = deviceBlackArray.getJSONObject(i);
                String blackDeviceName = jsonObject.getString("manufacturer");

                if (deviceName.equalsIgnoreCase(blackDeviceName)) {
                    Integer blackDeviceOsVer = jsonObject.getInteger("osVer");
                    if (blackDeviceOsVer == null || blackDeviceOsVer == deviceOsVer) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Reads the flags without calling initMCDConfig, so it returns false until the config has been
     * loaded elsewhere.
     */
    public static boolean enableAvifCRN() {
        return enableAvif && enableAvifCRN;
    }

    /**
     * Null until a config model has been read.
     */
    public static String getConfigAbCode() {
        return configAbCode;
    }
}
