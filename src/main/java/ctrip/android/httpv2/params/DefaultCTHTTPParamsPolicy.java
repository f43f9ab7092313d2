/*
 * Supplies default request parameters: a JSON SOA header filled from app info settings, and HTTP
 * headers built from the device user agent plus optional context values from the base info
 * provider. Extension headers and SAuth updates are not handled.
 */
package ctrip.android.httpv2.params;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCTHTTPParamsPolicy implements ICTHTTPParamsPolicy {

    @Override
    public JSONObject getSOAHead() {
        // Any exception while reading app info discards the partly built header and returns an
        // empty object, so callers never get null.
        try {
            JSONObject head = new JSONObject();

            head.put("syscode", AppInfoConfig.getSystemCode());
            head.put("lang", AppInfoConfig.getAppLanguage());
            head.put("auth", AppInfoConfig.getUserAuth());
            head.put("cid", AppInfoConfig.getClientId());
            // The ctok field is always sent as an empty string.
            head.put("ctok", "");
            head.put("cver", AppInfoConfig.getAppInnerVersionCode());

            head.put("sid", AppInfoConfig.getSourceId());

            head.put("sauth", AppInfoConfig.getUserSAuth());
            head.put("appid", AppInfoConfig.getAppId());
            return head;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    @Override
    public List<Map<String, String>> getCustomerSOAHeadExtension(String url) {
        // Returns null rather than an empty list, so callers must null-check before iterating.
        return null;
    }

    /**
     * HTTP 的扩展 Header
     */
    @Override
    public Map<String, String> getHTTPHeaders() {
        // Capacity 1 is only a sizing hint; the map grows as the optional headers are added.
        Map<String, String> headers = new HashMap<String, String>(1);
        // User-Agent is always present, with _SOAHTTP appended to the device value.
        headers.put("User-Agent", DeviceUtil.getUserAgent() + "_SOAHTTP");
        if (FoundationLibConfig.getBaseInfoProvider() != null) {
            BaseInfoProvider baseInfoProvider = FoundationLibConfig.getBaseInfoProvider();
            // Each context header is added only when the provider returns a non-empty value. With
            // no provider, only User-Agent is sent.
            if (!TextUtils.isEmpty(baseInfoProvider.getCurrency())) {
                headers.put("x-ctx-Currency", baseInfoProvider.getCurrency());
            }
            if (!TextUtils.isEmpty(baseInfoProvider.getUnit())) {
                headers.put("x-ctx-Unit", baseInfoProvider.getUnit());
            }
            if (!TextUtils.isEmpty(baseInfoProvider.getLocale())) {
                headers.put("x-ctx-Locale", baseInfoProvider.getLocale());
            }
            if (!TextUtils.isEmpty(baseInfoProvider.getRegion())) {
                headers.put("x-ctx-Region", baseInfoProvider.getRegion());
            }
            if (!TextUtils.isEmpty(baseInfoProvider.getGroup())) {
                headers.put("x-ctx-Group", baseInfoProvider.getGroup());
            }
        }
        return headers;
    }

    /**
     * SAuth updates are ignored; getSOAHead reads sauth fresh from AppInfoConfig on each call.
     */
    @Override
    public void updateSAuth(String sauth) {

    }

}
