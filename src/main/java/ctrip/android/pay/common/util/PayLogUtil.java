/*
 * Sends crash-style error reports and developer traces through UBTLogUtil, each time on a fresh
 * map that copies the caller's extras and adds the current page and payment trace ids.
 * payLogDevTrace wraps a plain string as the "data" entry before handing it to logDevTrace, which
 * drops calls with an empty key.
 */
package ctrip.android.pay.common.util;

import android.text.TextUtils;

import ctrip.android.crash.collectors.ThreadCollector;
import ctrip.android.pay.foundation.http.PayHttpServerHelper;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class PayLogUtil {

    public static void logException(Throwable throwable, Map<String, Object> extra) {
        UBTLogUtil.logCustomError(throwable.getClass().getSimpleName(), throwable.getMessage(), "76",
                ThreadCollector.getStackTraceString(throwable.getStackTrace()), getTraceMap(extra));
    }

    /**
     * dev埋点打印
     */
    public static void payLogDevTrace(String key, String data) {
        logDevTrace(key, getUserInfoMap(data));
    }

    public static void logDevTrace(String key, Map<String, ?> map) {
        if (!TextUtils.isEmpty(key)) {
            UBTLogUtil.logDevTrace(key, getTraceMap(map));
        }
    }

    private static Map<String, Object> getUserInfoMap(String data) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(data)) {
            map.put("data", data);
        }
        return map;
    }

    /**
     * Copies the caller's map instead of changing it, and a null map gives an empty one. Each
     * trace id is added only when non-empty, so an empty payment id leaves just "traceId".
     */
    private static HashMap getTraceMap(Map<String, ?> map) {
        HashMap traceMap;
        if (map == null) {
            traceMap = new HashMap<>();
        } else {
            traceMap = new HashMap<>(map);
        }
        String pageTraceId = PayHttpServerHelper.getPageTraceId();
        if (!TextUtils.isEmpty(pageTraceId)) {
            traceMap.put("traceId", pageTraceId);
        }
        String paymentTraceId = PayHttpServerHelper.getPaymentTraceId();
        if (!TextUtils.isEmpty(paymentTraceId)) {
            traceMap.put("paymentTraceId", paymentTraceId);
        }
        return traceMap;
    }
}
