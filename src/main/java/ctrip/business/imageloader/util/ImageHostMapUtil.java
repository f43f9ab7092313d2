/*
 * Rewrites image URL hosts and supplies fallback URLs for failed image loads. map picks the path:
 * when the "HttpStaticResRecovery" switch is on, mapHostV2 uses the image vendor map delivered by
 * AppStaticResManager updates; otherwise mapHost uses the "ImageHostMap" config, parsed once at
 * class load into a list of source hosts and one target host. Downgrade lookups follow the allow
 * list from a failed URL to a rule name, then to an ordered list of fallback URLs indexed by
 * attempt. The update listener and the switch feed static fields that these methods read, and
 * callers can pass a HashMap that receives the outcome under "__vendor_*" keys.
 */
package ctrip.business.imageloader.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.staticres.APPStaticResResp;
import ctrip.android.service.staticres.AppStaticResManager;
import ctrip.android.service.staticres.AppStaticResRecoveryStatus;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ImageHostMapUtil {
    private static final String sTag = "MapImageHostUtil";
    /**
     * Null when the config is missing or loading it throws, which disables mapHost.
     */
    private static ImageHostMapBean imageHostMapBean;
    private static APPStaticResResp.DowngradeBean downgradeBean;
    private static APPStaticResResp.VendorMapBean vendorMapBean;
    /**
     * Null means the recovery switch has not been read successfully yet; once true,
     * imageRecoveryEnable returns the cached imageRecoverEnable.
     */
    private static Boolean readConfigCache;
    /**
     * Defaults to on, and keeps its value while the switch config is absent.
     */
    private static boolean imageRecoverEnable = true;

    static {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel =
                    CtripMobileConfigManager.getMobileConfigModelByCategory("ImageHostMap");
            if (ctripMobileConfigModel != null && ctripMobileConfigModel.configContent != null) {
                LogUtil.d(sTag, ctripMobileConfigModel.configContent);
                imageHostMapBean = JsonUtils.parse(ctripMobileConfigModel.configContent, ImageHostMapBean.class);
            }
        } catch (Exception e) {
            LogUtil.e(sTag, "load config>", e);
        }

        // Each update consults the switch first; while it is off, and when resp is null, the
        // previously stored beans are kept.
        AppStaticResManager.getInstance().registerOnStaticResUpdateListener(new AppStaticResManager.OnStaticResUpdateListener() {
            @Override
            public void onStaticResUpdate(APPStaticResResp resp) {
                imageRecoveryEnable();
                if(!imageRecoverEnable) return;
                if (resp != null) {
                    downgradeBean = resp.getDowngrade();
                    vendorMapBean = resp.getVendorMap();
                }
            }
        });
        readConfigCache = null;
    }

    public static boolean getImageRecoverEnable() {
        return imageRecoveryEnable();
    }

    /**
     * Both keys default to true and are ANDed, e.g. {"imageEnable":true,"configEnable":false}
     * gives false. With no config model the cache stays unset, so every call queries the config
     * again.
     */
    private static boolean imageRecoveryEnable() {
        if (null != readConfigCache) {
            return imageRecoverEnable;
        }
        CtripMobileConfigManager.CtripMobileConfigModel httpRecoveryConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("HttpStaticResRecovery");
        if (httpRecoveryConfigModel != null) {
            try {
                JSONObject json = httpRecoveryConfigModel.configJSON();
                if (json != null) {
                    imageRecoverEnable = json.optBoolean("imageEnable", true);
                    // 全局开关判断
                    imageRecoverEnable = (json.optBoolean("configEnable", true) && imageRecoverEnable);
                }
                readConfigCache = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageRecoverEnable;
    }

    /**
     * Results are discarded; only mapHostV2's debug logs show the outcome.
     */
    public static void test() {
        mapHostV2("http://img-a.cdn.example/images/10010s000000h7y7oD7D7_C_500_280_Q90.jpg", null);
        mapHostV2("http://img07.images.example/images/10010s000000h7y7oD7D7_C_500_280_Q90.jpg", null);
        mapHostV2("http://img20.images.example/images/10010s000000h7y7oD7D7_C_500_280_Q90.jpg", null);
    }

    /**
     * Lowercases the URL only to find the host, then replaces the first occurrence of that host in
     * origin, ignoring case. result receives a status: Success, HostNotExistInList, or
     * StaticResRespIsNull/ConfigDisable when the map is empty. On an exception the origin is
     * returned.
     */
    public static String mapHostV2(String origin, HashMap<String, String> result) {
        if (StringUtil.isEmpty(origin)) {
            return origin;
        }
        // Built from whatever vendorMapBean the last update stored; it is empty or null before any
        // update arrives.
        Map<String, String> map = AppStaticResManager.getInstance().formatVendorMap(vendorMapBean, APPStaticResResp.VendorType.Image);
        if (map != null && !map.isEmpty()) {
            try {
                // The host is lowercased before lookup, e.g. "IMG.A.example" is looked up as
                // "img.a.example", so map keys must be lowercase to match.
                Uri uri = Uri.parse(origin.toLowerCase());
                final String originHost = uri.getHost();

                String nextHost = map.get(originHost);
                if (!TextUtils.isEmpty(nextHost)) {
                    LogUtil.d(sTag, "originV2>" + origin);
                    // Pattern.quote keeps dots literal and (?i) lets the lowercase host match the
                    // original casing; only the first occurrence is replaced.
                    String outUrl = origin.replaceFirst("(?i)" + Pattern.quote(originHost), nextHost);
                    LogUtil.d(sTag, "targetUrlV2>" + outUrl);
                    if (result != null) {
                        result.put("__vendor_target_url", outUrl);
                        result.put("__vendor_ver", AppStaticResManager.getInstance().getVendorRuleVer(vendorMapBean, APPStaticResResp.VendorType.Image));
                        result.put("__vendor_status",
                                String.valueOf(AppStaticResRecoveryStatus.Success.getStatusCode()));
                    }
                    return outUrl;
                } else {
                    if (result != null) {
                        result.put("__vendor_status",
                                String.valueOf(AppStaticResRecoveryStatus.HostNotExistInList.getStatusCode()));
                    }
                }
            } catch (Exception e) {
                LogUtil.e(sTag, "mapHostV2>", e);
            }
        } else {
            if (result != null) {
                // Reads the switch field directly without refreshing it.
                AppStaticResRecoveryStatus status = imageRecoverEnable ? AppStaticResRecoveryStatus.StaticResRespIsNull : AppStaticResRecoveryStatus.ConfigDisable;
                result.put("__vendor_status",
                        String.valueOf(status.getStatusCode()));
            }
        }
        // 兜底返回原始串
        return origin;
    }

    /**
     * 根据降级规则 返回降级的url
     *
     * @param index     返回指定i的降级url
     */
    public static String findDowngradeRule(String failedUrl, int index) {
        // The failed URL is returned unchanged whenever no rule applies.
        String result = failedUrl;
        if (downgradeBean != null && downgradeBean.getAllowLists() != null && downgradeBean.getRules() != null) {
            // The allow list maps a URL to a rule name, and the rules map that name to an ordered
            // list of fallback URLs.
            String rule = downgradeBean.getAllowLists().get(failedUrl);
            if (StringUtil.isNotEmpty(rule)) {
                APPStaticResResp.DowngradeBean.RulesBean rulesBean = downgradeBean.getRules().get(rule);
                if (rulesBean != null && rulesBean.getRules() != null) {
                    // The index must fall within the list, e.g. with two fallbacks index 2 returns
                    // failedUrl.
                    if (rulesBean.getRules().size() > 0 && rulesBean.getRules().size() > index) {
                        result = rulesBean.getRules().get(index);
                    }
                }
            }

        }
        return result;
    }

    /**
     * 根据降级规则 返回下一级降级的url
     */
    public static Pair<String, Integer> findDowngradeRuleV2(String failedUrl, int index) {
        // Returns null when the switch field is off, without rereading the config.
        if (!imageRecoverEnable) return null;
        Pair<String, Integer> result = null;
        if (downgradeBean != null && downgradeBean.getAllowLists() != null && downgradeBean.getRules() != null) {
            String rule = downgradeBean.getAllowLists().get(failedUrl);
            if (StringUtil.isNotEmpty(rule)) {
                APPStaticResResp.DowngradeBean.RulesBean rulesBean = downgradeBean.getRules().get(rule);
                if (rulesBean != null && rulesBean.getRules() != null) {
                    if (rulesBean.getRules().size() > 0 && rulesBean.getRules().size() > index) {
                        String newRule = rulesBean.getRules().get(index);
                        // An entry equal to the failed URL is skipped by trying the next index, so
                        // the pair's second value is the index actually used, e.g. rules
                        // [failedUrl, b] with index 0 give (b, 1).
                        if (failedUrl.equals(newRule)) {
                            return findDowngradeRuleV2(failedUrl, index + 1);
                        }
                        result = new Pair<>(newRule, index);
                    }
                }
            }

        }
        // Null when no rule or no further entry exists.
        return result;
    }

    /**
     * Keeps orgStatus while downgrade rules are present; without them it reports
     * StaticResRespIsNull, or ConfigDisable when the switch is off.
     */
    public static AppStaticResRecoveryStatus updateDowngradeStatus(AppStaticResRecoveryStatus orgStatus) {
        AppStaticResRecoveryStatus status = orgStatus;
        if (downgradeBean == null) {
            status = AppStaticResRecoveryStatus.StaticResRespIsNull;
            if (!imageRecoverEnable) {
                status = AppStaticResRecoveryStatus.ConfigDisable;
            }
        }
        return status;
    }

    public static String map(String origin, HashMap<String, String> result) {
        // Rereads the switch through its cache before choosing; when off, ConfigDisable is
        // recorded and the legacy host map is applied instead.
        if (getImageRecoverEnable()) {
            return mapHostV2(origin, result);
        } else {
            if (result != null) {
                result.put("__vendor_status", String.valueOf(AppStaticResRecoveryStatus.ConfigDisable.getStatusCode()));
            }
            return mapHost(origin);
        }
    }

    public static String mapHost(String origin) {
        // The lowercased host must appear in sourceUrls exactly, so only lowercase entries can
        // match; the first occurrence of the host, in any case, is replaced with targetHost.
        if (imageHostMapBean != null && imageHostMapBean.isEnable() && !StringUtil.isEmpty(origin)) {
            try {
                Uri uri = Uri.parse(origin.toLowerCase());
                String originHost = uri.getHost();


                if (imageHostMapBean.getSourceUrls().contains(originHost)) {
                    LogUtil.d(sTag, "origin>" + origin);
                    String targetUrl = origin.replaceFirst("(?i)" + Pattern.quote(originHost), imageHostMapBean.getTargetHost());
                    LogUtil.d(sTag, "targetUrl>" + targetUrl);

                    return targetUrl;
                }
            } catch (Exception e) {
                LogUtil.e(sTag, "mapHost>", e);
            }
        }
        return origin;
    }

    /**
     * Filled by JsonUtils.parse from the "ImageHostMap" config content.
     */
    private static class ImageHostMapBean {
        private boolean enable;
        private List<String> sourceUrls;
        private String targetHost;

        /**
         * Mapping counts as enabled only with the flag set, a non-empty target host and at least
         * one source host.
         */
        public boolean isEnable() {
            return enable && StringUtil.isNotEmpty(targetHost) && sourceUrls != null && !sourceUrls.isEmpty();
        }

        public List<String> getSourceUrls() {
            return sourceUrls;
        }

        public String getTargetHost() {
            return targetHost;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setSourceUrls(List<String> sourceUrls) {
            this.sourceUrls = sourceUrls;
        }

        public void setTargetHost(String targetHost) {
            this.targetHost = targetHost;
        }
    }
}
