/*
 * Builds small key/value maps from order, request and merchant ids or a free-text string and hands
 * them, with a tag, to logDevTrace. logDevTrace forwards them to the IUBTLog supplied by
 * PayUbtLog.INSTANCE when one is present. The exception paths also call logException(Throwable,
 * Map), whose body is empty. A stack trace is therefore recorded only when
 * logExceptionWithDevTrace adds it to the trace map itself.
 */
package ctrip.android.pay.third;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PayDevLogUtil {
    /**
     * 统一支付异常上报
     */

    public static void logException(Throwable t, long orderID, String requestID, String businessType) {
        Map<String, Object> exception = new HashMap<>();
        // The boxed long is always stored. Note that the keys here are "orderID" and "requestID",
        // while getTraceExt uses "orderId" and "requestId".
        exception.put("orderID", orderID);
        if (!TextUtils.isEmpty(requestID)) {
            exception.put("requestID", requestID);
        }
        if (!TextUtils.isEmpty(businessType)) {
            exception.put("businessType", businessType);
        }
        logException(t, exception);
    }

    /**
     * 上报异常（当前为空实现）
     *
     * @param throwable
     * @param exception
     */
    public static void logException(Throwable throwable, Map<String, Object> exception) {
    }

    /**
     * 统一输出Log信息
     *
     * @param TAG
     * @param data
     */
    public static void payLogDevTrace(String TAG, String data) {
        logDevTrace(TAG, getUserInfoMap(data));
    }


    /**
     * 统一输出Log信息
     *
     * @param TAG
     */
    public static void payLogDevTrace(String TAG) {
        logDevTrace(TAG, null);
    }

    /**
     * 统一上报输入Log信息
     *
     * @param TAG
     * @param exception
     */
    public static void logDevTrace(String TAG, Map<String, ?> exception) {
        // A null or empty TAG drops the entry before any logger is looked up.
        if (TextUtils.isEmpty(TAG)) return;
        // When no logger is registered, the call does nothing.
        IUBTLog devLog = PayUbtLog.INSTANCE.getUbtLog();
        if (devLog != null) {
            devLog.logDevTrace(TAG, exception);
        }
    }

    /**
     * 上报信息，一般流程使用
     *
     * @param TAG
     */
    public static void logDevTrace(String TAG, long orderID, String requestID, String merchantID, String extend) {
        logDevTrace(TAG, getTraceExt(orderID, requestID, merchantID, extend));
    }

    public static void logDevTrace(String TAG, long orderID, String requestID, String merchantID) {
        logDevTrace(TAG, orderID, requestID, merchantID, "");
    }

    /**
     * 上报异常，一般流程使用
     *
     * @param t
     * @param TAG
     * @param orderID
     * @param requestID
     * @param merchantID
     */
    public static void logExceptionWithDevTrace(Throwable t, String TAG, long orderID, String requestID, String merchantID) {
        Map<String, Object> exceptionMap = getTraceExt(orderID, requestID, merchantID, "");
        // Runs before the "exception" key is added, so this map reaches logException without the
        // stack trace. t must be non-null, because getStackTrace is called on it next.
        logException(t, exceptionMap);
        exceptionMap.put("exception", Arrays.toString(t.getStackTrace()));
        logDevTrace(TAG, exceptionMap);
    }

    public static void logExceptionWithDevTrace(Throwable t, String TAG) {
        logException(t, null);
        // The stack trace text travels as the "data" entry built by getUserInfoMap.
        payLogDevTrace(TAG, Arrays.toString(t.getStackTrace()));
    }

    /**
     * orderId is always present, even when it is 0; the other three keys are added only for
     * non-empty strings. So getTraceExt(0, null, null, null) returns a map holding just orderId.
     */
    public static Map<String, Object> getTraceExt(long orderID, String requestID, String merchantID, String extend) {
        Map<String, Object> extMap = new HashMap<>();
        extMap.put("orderId", orderID);
        if (!TextUtils.isEmpty(requestID)) {
            extMap.put("requestId", requestID);
        }
        if (!TextUtils.isEmpty(merchantID)) {
            extMap.put("merchantId", merchantID);
        }
        if (!TextUtils.isEmpty(extend)) {
            extMap.put("extend", extend);
        }
        return extMap;
    }

    /**
     * Returns an empty map rather than null for an empty notice, so logDevTrace still receives a
     * map.
     */
    private static Map<String, Object> getUserInfoMap(String noticeInfo) {
        Map<String, Object> infoMap = new HashMap<>();
        if (!TextUtils.isEmpty(noticeInfo)) {
            infoMap.put("data", noticeInfo);
        }
        return infoMap;
    }

}
