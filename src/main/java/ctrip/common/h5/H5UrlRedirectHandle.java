/*
 * Holds a switch and a mapping from url substrings to target urls for redirecting H5 pages during
 * on-demand login, both loaded from the mobile config category "H5LoginRedirectSwitch".
 * enableH5LoginRedirect fills the two static fields, h5LoginUrlRedirectHandle then looks up a
 * target for a url, and logRedirect reports the original and target pair to the dev trace log.
 * Because the fields are static, every user of the lazily created singleton sees the same loaded
 * configuration.
 */
package ctrip.common.h5;

import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在这里完成H5 按需登录url的重定向
 *
 */
public class H5UrlRedirectHandle {
    /**
     * Both fields are false or an empty object until enableH5LoginRedirect has loaded a config.
     */
    private static boolean enableRedirect = false;
    private static JSONObject urlRedirectMapping = new JSONObject();

    public static H5UrlRedirectHandle getInstance() {
        return H5UrlRedirectHandleHolder.INSTANCE;
    }

    private static class H5UrlRedirectHandleHolder {
        private static H5UrlRedirectHandle INSTANCE = new H5UrlRedirectHandle();
    }

    /**
     * 从CM拉取重定向配置
     *
     * @return
     */
    public boolean enableH5LoginRedirect() {
        // Any exception, including one from the config lookup, is printed, and the method then
        // returns whatever enableRedirect already held.
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileCfgModel = CtripMobileConfigManager
                    .getMobileConfigModelByCategory("H5LoginRedirectSwitch");
            if (mobileCfgModel != null) {
                JSONObject jsonObject = mobileCfgModel.configJSON();

                if (jsonObject != null) {
                    enableRedirect = jsonObject.optBoolean("enable", false);
                    // optJSONObject yields null when "redirectMapping" is missing or is not an
                    // object, so the mapping can become null; the lookup method checks for that.
                    urlRedirectMapping = jsonObject.optJSONObject("redirectMapping");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableRedirect;
    }

    /**
     * 完成按需登录过程中的url重定向，url不匹配时返回空字符串
     *
     * @param url 需要重定向的url
     * @return 重定向之后的url
     */

    public String h5LoginUrlRedirectHandle(String url) {
        String redirectUrl = "";
        if (TextUtils.isEmpty(url)) {
            return redirectUrl;
        }
        url = url.toLowerCase();
        if (urlRedirectMapping == null || urlRedirectMapping.length() < 1) {
            return redirectUrl;
        } else {
            try {
                Iterator<String> keys = urlRedirectMapping.keys();
                if (keys != null) {
                    try {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (!TextUtils.isEmpty(url)
                                    && !TextUtils.isEmpty(key)
                                    && url.contains(key)) {
                                return String.valueOf(urlRedirectMapping
                                        .get(key));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // An empty string signals no match, and it is also returned after any exception during the
        // lookup.
        return redirectUrl;
    }

    /**
     * 记录重定向日志
     *
     * @param originUrl  原url
     * @param targetUrl：重定向之后的url
     */
    public void logRedirect(String originUrl, String targetUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", originUrl);
        map.put("redirectUrl", targetUrl);
        // Both urls are logged under one fixed dev trace event name.
        UBTLogUtil.logDevTrace("gc_mobile_xct_open_ctriplogin_pageurl", map);
    }
}
