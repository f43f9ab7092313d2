/*
 * Static helpers for network logging. They filter cookie strings down to selected keys, emit a UDL
 * cookie trace and pick a default timeout. They also write request log lines, gated by a flag that
 * is read from mobile config once and then cached.
 */
package ctrip.android.httpv2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.foundation.FoundationLibConfig;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.CTLogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CTHttpUtils {
    private static Boolean requestLogEnable;

    /**
     * Splits on exactly "; " and keeps only entries whose text starts with "cticket", "DUID" or
     * "_udl". The trailing separator is then trimmed. For example, "a=1; DUID=x; _udl=y" gives
     * "DUID=x; _udl=y". The match is by prefix, so "DUIDX=1" would also be kept. Empty input or
     * any exception gives "".
     */
    public static String getLogCookieKeys(String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return "";
        }
        StringBuilder cookieKeysBuilder = new StringBuilder();
        try {
            // 先按照;空格分割
            String[] cookieArray = cookies.split("; ");
            for (int i = 0; i < cookieArray.length; i++) {
                String cookie = cookieArray[i];
                if (TextUtils.isEmpty(cookie)) {
                    continue;
                }
                if (cookie.startsWith("cticket")) {
                    cookieKeysBuilder.append(cookie);
                    cookieKeysBuilder.append("; ");
                    continue;
                }
                if (cookie.startsWith("DUID")) {
                    cookieKeysBuilder.append(cookie);
                    cookieKeysBuilder.append("; ");
                    continue;
                }
                if (cookie.startsWith("_udl")) {
                    cookieKeysBuilder.append(cookie);
                    cookieKeysBuilder.append("; ");
                    continue;
                }
            }
            String tmp = cookieKeysBuilder.toString();
            if (tmp.endsWith("; ")) {
                tmp = tmp.substring(0, tmp.length() - 2);
            }
            return tmp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logUDLCookie(String url, String udl, String from) {
        Map<String, String> data = new HashMap<>();
        data.put("url", url);
        data.put("udl", udl);
        data.put("from", from);
        UBTLogUtil.logDevTrace("o_network_udl_cookie_update", data);
    }

    /**
     * Inside the IBU app the result is always 30000 ms, whatever default is passed.
     */
    public static long getDefaultTimeout(long defaultTimeout) {
        return AppInfoUtil.isInIBUApp() ? 30 * 1000 : defaultTimeout;
    }

    /**
     * Logs only URLs containing "32440/getHotelRoomListInland", adding the original URL to the
     * custom info. Exceptions are swallowed.
     */
    public static void logHttpRequestInfoForHotelRoomList(String originUrl, String requestTrace, String requestInfo) {
        try {
            if (!TextUtils.isEmpty(originUrl) && originUrl.contains("32440/getHotelRoomListInland")) {
                Map<String, String> t = new HashMap<>();
                t.put("originUrl", originUrl);
                logOnRoadCancelRequest(requestTrace, requestInfo, t);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Writes "o_http_request_log type:<trace>;request_info:<info>;customerInfo:<json>". The JSON
     * part is empty when the map is null or empty.
     */
    public static void logOnRoadCancelRequest(String requestTrace, String requestInfo, Map<String, String> t) {
        if (!requestLogEnable()) {
            return;
        }

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("o_http_request_log");
            stringBuilder.append(" type:");
            stringBuilder.append(requestTrace);
            stringBuilder.append(";request_info:");
            stringBuilder.append(requestInfo);
            stringBuilder.append(";customerInfo:");
            String cinfo = "";
            if (t != null && !t.isEmpty()) {
                cinfo = JSON.toJSONString(t);
            }
            stringBuilder.append(cinfo);
            CTLogUtil.logInfo("network", stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolved once and then cached in a static. With no provider or no "NetworkLogConfig"
     * category, the cached value becomes false. When the category exists but lacks "logEnable", it
     * becomes true. If reading the config throws before a value is cached, the method falls
     * through and caches false. Because of the cache, later config changes are not seen.
     */
    public static boolean requestLogEnable() {
        try {
            if (requestLogEnable != null) {
                return requestLogEnable;
            }
            if (FoundationLibConfig.getBaseInfoProvider() != null) {
                JSONObject networkLogConfig = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("NetworkLogConfig");
                if (networkLogConfig != null) {
                    requestLogEnable = networkLogConfig.optBoolean("logEnable", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestLogEnable == null) {
            requestLogEnable = false;
        }
        return requestLogEnable;
    }
}
