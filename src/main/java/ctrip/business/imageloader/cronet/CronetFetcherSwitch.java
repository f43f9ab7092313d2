/*
 * Decides whether image loading should use Cronet, from the "ImageCronet" mobile config read once
 * when the singleton is built at class load. Cronet is on only when the config's enable flag is
 * true and the device ABI is not armeabi. isCronetHost then limits it to whitelisted hosts.
 */
package ctrip.business.imageloader.cronet;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationLibConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CronetFetcherSwitch {
    private static final CronetFetcherSwitch aSwitch = new CronetFetcherSwitch();
    /**
     * Stays false when the config or its JSON is missing, because the constructor returns early.
     */
    private boolean enable = false;

    /**
     * Stays null when whiteList is absent or empty, and isCronetHost then returns false for every
     * URL.
     */
    private List<String> cronetWhiteList;

    private CronetFetcherSwitch() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager
                .getMobileConfigModelByCategory("ImageCronet");
        if (configModel == null || configModel.configJSON() == null)
            return;
        JSONObject configJSON = configModel.configJSON();

        enable = configJSON.optBoolean("enable", false);

        JSONArray cronetWhiteListArr = configJSON.optJSONArray("whiteList");
        if (cronetWhiteListArr != null && cronetWhiteListArr.length() > 0) {
            cronetWhiteList = new ArrayList<>();
            for (int i = 0; i < cronetWhiteListArr.length(); i++) {
                // optString turns non-string entries into their text, so a numeric entry is stored
                // as its digits.
                cronetWhiteList.add(cronetWhiteListArr.optString(i));
            }
        }
    }

    public static CronetFetcherSwitch getInstance() {
        return aSwitch;
    }

    /**
     * 配置开关打开且native支持时返回true
     */
    public boolean enable() {
        return enable && cronetNativeSupport();
    }

    /**
     * 当前ABI非armeabi时native支持cronet
     */
    public boolean cronetNativeSupport() {
        return !"armeabi".equals(FoundationLibConfig.getBaseInfoProvider().getAbiType());
    }

    public boolean isCronetHost(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        try {
            // The whole URL is lowercased before parsing, so a mixed-case host matches only a
            // whitelist entry written in lower case.
            Uri uri = Uri.parse(url.toLowerCase());
            String host = uri.getHost();
            if (cronetWhiteList != null && cronetWhiteList.size() > 0) {
                // Matching is an exact host string comparison; subdomains and ports are not
                // considered.
                return cronetWhiteList.contains(host);
            }
        } catch (Exception e) {
        }
        return false;
    }
}
