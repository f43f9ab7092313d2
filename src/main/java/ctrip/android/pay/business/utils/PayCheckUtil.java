/*
 * Static helpers for the pay flow: a dev trace for an ordinary pay channel, an error toast shown
 * on the UI thread, appending a query string to a URL, and reading one query parameter from a URL.
 */
package ctrip.android.pay.business.utils;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;

/**
 * 工具类
 */
public class PayCheckUtil {
    /**
     * 页面接入公共埋点
     *
     * @param rehcannelTypew
     */
    public static void logTracePayOrdinary(final String rehcannelTypew, final String requestID, final String rpayOrderId, final String rpayToken) {
        // No trace is sent without a channel type. The event name is the prefix plus the type, so
        // type "abc" gives "o_pay_ordinary_abc". Blank ids are sent as "", so all three keys are
        // always present.
        if (TextUtils.isEmpty(rehcannelTypew)) return;
        HashMap<String, Object> appendEventTraceMap = new HashMap<>();
        appendEventTraceMap.put("requestId", TextUtils.isEmpty(requestID) ? "" : requestID);
        appendEventTraceMap.put("orderId", TextUtils.isEmpty(rpayOrderId) ? "" : rpayOrderId);
        appendEventTraceMap.put("merchantId", TextUtils.isEmpty(rpayToken) ? "" : rpayToken);
        PayLogUtil.logDevTrace("o_pay_ordinary_" + rehcannelTypew, appendEventTraceMap);
    }

    /**
     * 初始化失败错误信息
     *
     * @param result
     */
    public static void paramErrorToast(final String result) {
        // Toasts must be shown on the UI thread, so calls from other threads are posted there. A
        // result of "12" ends the message with "(P12)".
        if (ThreadUtils.isMainThread()) {
            CommonUtil.showToast("系统繁忙,请稍后重试(P" + result + ")");
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showToast("系统繁忙,请稍后重试(P" + result + ")");
                }
            });
        }
    }

    /**
     * 追加url params
     *
     * @param rurl
     * @param valueString
     * @return
     */
    public static String urlAppendParam(String rurl, String valueString) {
        // "a?b=1" with "c=2" gives "a?b=1&c=2", and "a" with "c=2" gives "a?c=2". The value is
        // appended as given, without encoding. An empty url or value returns rurl unchanged.
        if (!TextUtils.isEmpty(rurl) && !TextUtils.isEmpty(valueString)) {
            StringBuilder callBackUrl = new StringBuilder(rurl);
            if (rurl.contains("?")) {
                callBackUrl.append("&").append(valueString);
            } else {
                callBackUrl.append("?").append(valueString);
            }
            return callBackUrl.toString();

        }
        return rurl;
    }

    /**
     * 获取url参数
     *
     * @param url
     * @param parameterName
     * @return
     */
    public static String getQueryParameter(String url, String parameterName) {
        // An empty name, or any exception while parsing, is logged where it is an exception and
        // gives "". When the name is absent from the query, Uri.getQueryParameter returns null.
        String parameterString = "";
        try {
            if (TextUtils.isEmpty(parameterName)) return parameterString;
            Uri uri = Uri.parse(url);
            parameterString = uri.getQueryParameter(parameterName);
        } catch (Exception e) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_get_url_parameter_exception");
        }

        return parameterString;
    }

}
