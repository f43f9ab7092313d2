/*
 * Fans the stages of each request out to every registered listener and, when a request finishes,
 * first records one "o_http_request" metric from its detail, outcome and extra info. Listeners sit
 * in a copy-on-write list, so each dispatch walks a snapshot and a listener added during a
 * dispatch sees only later events. The perform methods are package-private, so only code in this
 * package raises events, while outside callers can only register listeners.
 */
package ctrip.android.httpv2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.httpv2.CTHTTPClient.CacheResponse;
import ctrip.android.httpv2.CTHTTPClient.RequestDetail;
import ctrip.foundation.util.UBTLogUtil;

/** Hands each stage of an HTTP request to the registered listeners. */
public class CTHTTPEventManager {

    /** Listener of request stages; override the stages of interest. */
    public static class CTHTTPEventListener {
        public void performRequestStart(CTHTTPRequest request) {
        }

        public void performRequestStartExecute(CTHTTPRequest request) {
        }

        public void performRequestSerialize(RequestDetail requestDetail) {
        }

        public void performCacheFetched(RequestDetail requestDetail, CacheResponse cacheResponse) {
        }

        public void performRequestSuccess(RequestDetail requestDetail, boolean isSuccessful, int statusCode, String message, byte[] data) {
        }

        public void performRequestError(RequestDetail requestDetail, Throwable throwable) {
        }

        public void performResponseDeserializeEnd(RequestDetail requestDetail, Object responseBean, CTSOAReponseBean soaResponse) {
        }

        public void performSOAAckFail(RequestDetail requestDetail, CTSOAReponseBean soaResponse) {
        }

        public void performRequestFinish(RequestDetail requestDetail, boolean isSuccess, int resCode, CTHTTPResponse<?> response, CTHTTPError error, Map<String, String> headers) {
        }
    }

    private final List<CTHTTPEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addCTHTTPEventListener(CTHTTPEventListener listener) {
        // A null listener is ignored, and one equal to a listener already registered is not added
        // again, so each listener gets every event at most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void performRequestStart(CTHTTPRequest request) {
        for (CTHTTPEventListener l : listeners) l.performRequestStart(request);
    }

    void performRequestStartExecute(CTHTTPRequest request) {
        for (CTHTTPEventListener l : listeners) l.performRequestStartExecute(request);
    }

    void performRequestSerialize(RequestDetail requestDetail) {
        for (CTHTTPEventListener l : listeners) l.performRequestSerialize(requestDetail);
    }

    void performCacheFetched(RequestDetail requestDetail, CacheResponse cacheResponse) {
        for (CTHTTPEventListener l : listeners) l.performCacheFetched(requestDetail, cacheResponse);
    }

    void performRequestSuccess(RequestDetail requestDetail, boolean isSuccessful, int statusCode, String message, byte[] data) {
        for (CTHTTPEventListener l : listeners) l.performRequestSuccess(requestDetail, isSuccessful, statusCode, message, data);
    }

    void performRequestError(RequestDetail requestDetail, Throwable throwable) {
        for (CTHTTPEventListener l : listeners) l.performRequestError(requestDetail, throwable);
    }

    void performResponseDeserializeEnd(RequestDetail requestDetail, Object responseBean, CTSOAReponseBean soaResponse) {
        for (CTHTTPEventListener l : listeners) l.performResponseDeserializeEnd(requestDetail, responseBean, soaResponse);
    }

    void performSOAAckFail(RequestDetail requestDetail, CTSOAReponseBean soaResponse) {
        for (CTHTTPEventListener l : listeners) l.performSOAAckFail(requestDetail, soaResponse);
    }

    void performRequestFinish(RequestDetail requestDetail, boolean isSuccess, int resCode, CTHTTPResponse<?> response, CTHTTPError error, Map<String, String> extInfo) {
        // The metric is logged before the listeners run, so it is recorded even if a listener
        // throws.
        logHTTPRequestMetrics(requestDetail, response, resCode, error, extInfo, System.currentTimeMillis());
        for (CTHTTPEventListener l : listeners) l.performRequestFinish(requestDetail, isSuccess, resCode, response, error, extInfo);
    }

    /** logs the outcome and duration of a finished request as the o_http_request metric */
    public static void logHTTPRequestMetrics(RequestDetail requestDetail, CTHTTPResponse<?> response, int statusCode, CTHTTPError error, Map<String, String> extInfo, long finishTime) {
        // Without a request detail nothing is logged, but performRequestFinish still notifies the
        // listeners.
        if (requestDetail == null) {
            return;
        }
        Map<String, Object> tags = new HashMap<>();
        tags.put("url", requestDetail.url);
        tags.put("statusCode", String.valueOf(statusCode));
        // Success here depends only on whether an error object exists, not on the isSuccess flag
        // given to performRequestFinish.
        tags.put("success", error == null ? "1" : "0");
        // String.valueOf turns a null path, or a null error message below, into the text "null"
        // rather than failing.
        tags.put("requestPath", String.valueOf(requestDetail.requestPath));
        tags.put("fromCache", String.valueOf(requestDetail.fromCache));
        if (error != null && error.exception != null) {
            tags.put("errorCode", String.valueOf(error.exception.errorCode));
            tags.put("errorReason", String.valueOf(error.exception.getMessage()));
        }
        if (extInfo != null) {
            // Extra info is added last, so a key such as "url" or "statusCode" in it replaces the
            // value set above.
            tags.putAll(extInfo);
        }
        // With no recorded start time the cost is 0; otherwise it is in ms and logged as seconds,
        // e.g. start 10000 and finish 12500 give 2500 ms, reported as 2.5.
        long cost = requestDetail.startTime > 0 ? finishTime - requestDetail.startTime : 0;
        UBTLogUtil.logMetric("o_http_request", cost / 1000f, tags);
    }
}
