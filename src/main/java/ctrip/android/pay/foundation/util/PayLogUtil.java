/*
 * Routes payment-module logging to the UBT logging library as exceptions, dev traces, warnings,
 * trace points, page views and actions. Each public entry point builds a parameter map from
 * explicit order fields via getTraceExt, from a single data string, or from the order model held
 * by CtripPaySOTPClient. It then passes that map through getTraceMap, which copies it and adds the
 * page and payment trace identifiers and the accessibility flag from shared state before the
 * UBTLogUtil call. Exceptions go through logException, which picks either the UBT custom-error
 * call or a Bus hand-off depending on the host app. Calls that end in logDevTrace, the map form of
 * logTrace, logPage or logAction do nothing when the key or page name is empty.
 */
package ctrip.android.pay.foundation.util;

import android.text.TextUtils;

import ctrip.android.bus.Bus;
import ctrip.android.pay.foundation.http.PayHttpServerHelper;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ubt.UBTPageInfo;
import ctrip.foundation.util.UBTLogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PayLogUtil {

    /**
     * In the Qunar host the throwable goes straight to UBTLogUtil as a custom error, with its
     * simple class name, its message and a newline-joined stack trace. Otherwise it is forwarded
     * over Bus to the payCommon/logException handler with the current activity, and it is dropped
     * if no application context has been set yet; map may be null.
     */
    public static void logException(Throwable e, Map<String, Object> map) {
        if(CtripPayInit.INSTANCE.isQunarApp()){
            UBTLogUtil.logCustomError(e.getClass().getSimpleName(),
                    e.getMessage(), "76",
                    getStackTraceString(e.getStackTrace()),
                    getTraceMap(map));
        } else {
            if(FoundationContextHolder.context == null) return;
            Bus.callData(FoundationContextHolder.getCurrentActivity(), "payCommon/logException", e, getTraceMap(map));
        }
    }

    /**
     * 记录异常日志
     *
     * @param e
     * @param orderID
     * @param merchantId
     */

    public static void logException(Throwable e, long orderID, String requestID, String merchantId, String payToken) {
        // The keys here differ from getTraceExt: orderID keeps its long value and this spelling,
        // and merchantId is stored as businessType, while empty strings are left out.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("orderID", orderID);
        if (!TextUtils.isEmpty(requestID)) {
            paramMap.put("requestID", requestID);
        }
        if (!TextUtils.isEmpty(merchantId)) {
            paramMap.put("businessType", merchantId);
        }

        if (!TextUtils.isEmpty(payToken)) {
            paramMap.put("payToken", payToken);
        }

        logException(e, paramMap);
    }


    public static void logExceptionWithDevTrace(Throwable e, String logKey, long orderID, String requestID, String merchantId) {
        Map<String, Object> paramMap = getTraceExt(orderID, requestID, merchantId, "", "");
        // logException receives a copy made by getTraceMap, so the exception entry added next
        // reaches only the dev trace.
        logException(e, paramMap);
        paramMap.put("exception", Arrays.toString(e.getStackTrace()));
        logDevTrace(logKey, paramMap);
    }

    public static void logExceptionWithDevTrace(Throwable e, String logKey) {
        logException(e, null);
        // The stack trace travels as the data field of the dev trace, while the exception log
        // carries only the trace identifiers.
        payLogDevTrace(logKey, Arrays.toString(e.getStackTrace()));
    }

    public static void logExceptionWithDevTrace(Throwable e, String logKey, Map<String, Object> extend) {
        logException(e, null);
        // The caller's map is modified in place; with a null extend the stack trace is not
        // attached and the dev trace holds only the fields getTraceMap adds.
        if(extend != null){
            extend.put("data", Arrays.toString(e.getStackTrace()));
        }
        logDevTrace(logKey, extend);
    }

    public static void payLogDevTrace(String logKey, String data) {
        // Empty data gives a map with no data key, so only the trace identifiers are logged.
        logDevTrace(logKey, getUserInfoMap(data));
    }

    public static void payLogDevTrace(String logKey) {
        logDevTrace(logKey, null);
    }

    public static void logExceptionDevWarn(String logKey, String desc, String level, Throwable exception) {
        HashMap<String, Object> extendMap = new HashMap<>();
        if (exception != null) {
            // When exception is null the empty map is still passed, so the warning carries an
            // empty extend entry.
            extendMap.put("exceptionData", Arrays.toString(exception.getStackTrace()));
        }
        logDevTraceWithWarn(logKey, desc, "支付Native", level, extendMap, exception);
    }

    public static void logDevTraceWithWarn(String logKey, String desc, String level) {
        logDevTraceWithWarn(logKey, desc, level, null);
    }

    public static void logDevTraceWithWarn(String logKey, String desc, String level, HashMap<String, Object> extend) {
        logDevTraceWithWarn(logKey, desc, "支付Native", level, extend, null);
    }

    public static void logDevTraceWithWarn(String logKey, String desc, String business, String level, HashMap<String, Object> extend, Throwable exception) {
        // type is always "1"; orderId and payToken come from the order model held by the SOTP
        // client singleton and are left out when none is set, and extend stays nested under one
        // key, unlike the V2 variant.
        HashMap<String, Object> warnMap = new HashMap<>();
        warnMap.put("type", "1");
        warnMap.put("level", level);
        warnMap.put("business", business);
        warnMap.put("desc", desc);
        PayOrderCommModel payOrderCommModel = CtripPaySOTPClient.INSTANCE.getPayOrderCommModel();
        if (payOrderCommModel != null) {
            warnMap.put("orderId", payOrderCommModel.getOrderId());
            warnMap.put("payToken", payOrderCommModel.getPayToken());
        }
        if (extend != null) {
            warnMap.put("extend", extend);
        }
        if (exception != null) {
            // The throwable goes to the exception log separately; the warning map itself does not
            // receive it.
            logException(exception, null);
        }
        logDevTrace(logKey, warnMap);
    }

    public static void logDevTraceWithWarnV2(String logKey, String desc, String level, HashMap<String, Object> extend) {
        logDevTraceWithWarnV2(logKey, desc, "支付Native", level, extend, null);
    }

    public static void logDevTraceWithWarnV2(String logKey, String desc, String business, String level, HashMap<String, Object> extend, Throwable exception) {
        HashMap<String, Object> warnMap = new HashMap<>();
        warnMap.put("type", "1");
        warnMap.put("level", level);
        warnMap.put("business", business);
        warnMap.put("desc", desc);
        PayOrderCommModel payOrderCommModel = CtripPaySOTPClient.INSTANCE.getPayOrderCommModel();
        if (payOrderCommModel != null) {
            warnMap.put("orderId", payOrderCommModel.getOrderId());
            warnMap.put("payToken", payOrderCommModel.getPayToken());
        }
        if (extend != null) {
            // The entries of extend are merged at top level after the fixed fields, so a key such
            // as level or orderId replaces the value set above; for example, extend {level: "2"}
            // with level "1" logs level "2".
            warnMap.putAll(extend);
        }
        if (exception != null) {
            logException(exception, null);
        }
        logDevTrace(logKey, warnMap);
    }

    /**
     * Copies the input, so callers' maps are not changed here, then adds each PayHttpServerHelper
     * identifier only when it is non-empty. These overwrite caller entries of the same name,
     * isAccessibleMode is always present, and a null input yields a map with just these fields.
     */
    private static HashMap getTraceMap(Map<String, ?> map) {
        HashMap<String, Object> traceMap = null;
        if(map == null){
            traceMap = new HashMap<>();
        } else{
            traceMap = new HashMap<>(map);
        }
        String traceId = PayHttpServerHelper.getPageTraceId();
        if(!TextUtils.isEmpty(traceId)){
            traceMap.put("traceId", traceId);
        }
        String paymentTraceId = PayHttpServerHelper.getPaymentTraceId();
        if(!TextUtils.isEmpty(paymentTraceId)){
            traceMap.put("paymentTraceId", paymentTraceId);
        }
        String paymentPkgId = PayHttpServerHelper.getPaymentPkgId();
        if(!TextUtils.isEmpty(paymentPkgId)){
            traceMap.put("paymentPkgId", paymentPkgId);
        }
        String frontGrayTag = PayHttpServerHelper.getFrontGrayTag();
        if(!TextUtils.isEmpty(frontGrayTag)){
            traceMap.put("frontGrayTag", frontGrayTag);
        }
        String frontGrayVersion = PayHttpServerHelper.getFrontGrayVersion();
        if(!TextUtils.isEmpty(frontGrayVersion)){
            traceMap.put("frontGrayVersion", frontGrayVersion);
        }
        traceMap.put("isAccessibleMode", PayCommonUtil.INSTANCE.isAccessibleMode());
        return traceMap;
    }

    public static void logDevTrace(String logKey, Map<String, ?> data) {
        if(!TextUtils.isEmpty(logKey)){
            // A null or empty logKey means nothing is logged, even when data is present.
            UBTLogUtil.logDevTrace(logKey, getTraceMap(data));
        }
    }

    /**
     * For DEV only
     * @param logKey
     * @param params : value stored under "extend"
     */
    public static void logDevTrace(String logKey, long orderID, String requestID, String merchantId, String payToken, String params) {
        logDevTrace(logKey, getTraceExt(orderID, requestID, merchantId, payToken, params));
    }

    /**
     * For DEV only
     * @param logKey
     */
    public static void logDevOrderTrace(String logKey, PayOrderCommModel model) {
        logDevTrace(logKey, getTraceExt(model));
    }

    /**
     * 记录页面浏览日志
     * @param pageName
     * @param pageInfo
     */
    public static void logPage(String pageName, Map<String, Object> extend, UBTPageInfo pageInfo) {
        if(!TextUtils.isEmpty(pageName)){
            // Uses the UBTLogUtil overload that takes page info only when one is supplied.
            if(pageInfo != null){
                UBTLogUtil.logPageView(pageName, getTraceMap(extend), pageInfo);
            } else {
                UBTLogUtil.logPageView(pageName, getTraceMap(extend));
            }
        }
    }

    public static void paylogTrace(String logKey, String data) {
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(data)) {
            params.put("data", data);
        }
        logTrace(logKey, params);
    }

    /**
     * 打点日志
     * @param logKey
     * @param orderID
     * @param requestID
     * @param merchantId
     */
    public static void logTrace(String logKey, long orderID, String requestID, String merchantId, String payToken) {
        // Unlike the map overload of logTrace, this one passes the key on without an emptiness
        // check.
        Map<String, Object> paramMap = getTraceExt(orderID, requestID, merchantId, payToken, "");
        UBTLogUtil.logTrace(logKey, getTraceMap(paramMap));
    }

    /**
     * 打点日志，撒点用
     * @param logKey
     * @param data
     */
    public static void logTrace(String logKey, Map<String, ?> data) {
        if (!TextUtils.isEmpty(logKey)) {
            UBTLogUtil.logTrace(logKey, getTraceMap(data));
        }
    }

    public static Map<String, Object> getTraceExt(long orderID, String requestID, String merchantId, String payToken, String params) {
        Map<String, Object> paramMap = new HashMap<>();
        // orderId is stored as text, so 123 becomes "123" and 0 becomes "0"; the other four fields
        // are added only when non-empty, with params placed under extend.
        paramMap.put("orderId", "" + orderID);
        if (!TextUtils.isEmpty(requestID)) {
            paramMap.put("requestId", requestID);
        }
        if (!TextUtils.isEmpty(merchantId)) {
            paramMap.put("merchantId", merchantId);
        }
        if (!TextUtils.isEmpty(payToken)) {
            paramMap.put("payToken", payToken);
        }
        if(!TextUtils.isEmpty(params)){
            paramMap.put("extend", params);
        }
        return paramMap;
    }

    public static Map<String, Object> getTraceExt(LogTraceViewModel model) {
        // A null model gives an empty map, so the log carries only the fields getTraceMap adds.
        if(model == null) return new HashMap<>();
        return getTraceExt(model.getMOrderID(), model.getMRequestID(), model.getMMerchantId(), model.getMPayToken(), "");
    }

    public static Map<String, Object> getTraceExt(PayOrderCommModel model) {
        if(model == null) return new HashMap<>();
        return getTraceExt(model.getOrderId(), model.getRequestId(), model.getMerchantId(), model.getPayToken(), "");
    }

    @Deprecated
    public static void logAction(String key) {
        logAction(key, null);
    }

    @Deprecated
    public static void logAction(String key, Map<String, Object> value) {
        if(!TextUtils.isEmpty(key)){
            UBTLogUtil.logAction(key, getTraceMap(value));
        }
    }

    @Deprecated
    public static void logAction(String key, long orderID, String requestID, String merchantId){
        if(!TextUtils.isEmpty(key)) {
            // The empty payToken and params strings are dropped by getTraceExt, so only the order,
            // request and merchant fields are sent.
            logAction(key, getTraceExt(orderID, requestID, merchantId, "",""));
        }
    }

    @Deprecated
    public static void  payLogAction(String key, String data){
        if(!TextUtils.isEmpty(key)){
            logAction(key, getUserInfoMap(data));
        }
    }

    @Deprecated
    public static void  payLogAction(String key, LogTraceViewModel model){
        // A null model logs the bare key; otherwise only the order and request IDs are attached,
        // since getTraceExt drops the empty merchant string and no payToken is passed.
        if(model == null) {
            logAction(key);
        } else {
            logAction(key, model.getMOrderID(), model.getMRequestID(), "");
        }
    }

    private static Map<String, Object> getUserInfoMap(String data){
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(data)) {
            params.put("data", data);
        }
        return params;
    }


    /**
     * 获取堆栈的字符串对象
     *
     * @param stackTrace
     * @return
     */
    public static String getStackTraceString(StackTraceElement[] stackTrace) {
        // A null or empty array gives an empty string. Each frame is written with its toString and
        // followed by a newline, so frames a and b give "a\nb\n", and null elements appear as
        // (empty).
        if (stackTrace == null || stackTrace.length == 0) {
            return "";
        }

        final StringBuilder result = new StringBuilder();
        for (StackTraceElement stackTraceElement : stackTrace) {
            if (stackTraceElement == null) {
                result.append("(empty)");
            } else {
                result.append(stackTraceElement);
            }
            result.append("\n");
        }

        return result.toString();
    }

}
