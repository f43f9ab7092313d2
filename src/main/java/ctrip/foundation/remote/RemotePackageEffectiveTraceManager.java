/*
 * Sends remote-package trace events for CRN pages and native SDKs to the dev trace log, but only
 * for trace ids the sampling config accepts. Each public method builds a fresh payload with the
 * product name, the page type and the page load type, adds its own fields, and passes the payload
 * with an event key to trace. The same trace method also serves the non-blocking tracer in this
 * package. The events are load start, check start, page status and effective success.
 */
package ctrip.foundation.remote;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/** Traces how remote packages (CRN bundles, native SDKs) load and take effect, for sampled trace ids. */
public class RemotePackageEffectiveTraceManager {

    /**
     * Sampling is checked first, so an unsampled id costs no log call; only then is the trace id
     * written, as text, into the caller's map, which is changed in place.
     */
    static void trace(String key, long traceId, Map<String, Object> content) {
        if (!RemoteTraceConfigManager.INSTANCE.traceOpenCheck(traceId)) {
            return;
        }
        content.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_TRACE_ID, String.valueOf(traceId));
        UBTLogUtil.logDevTrace(key, content);
    }

    private static Map<String, Object> content(String productName, String pageType) {
        Map<String, Object> map = new HashMap<>();
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_PRODUCT_NAME, productName);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_PAGE_TYPE, pageType);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_LOAD_TYPE, RemotePackageTraceConst.LOAD_TYPE_PAGE);
        return map;
    }

    public static void traceCRNRemotePackageLoadStart(long traceId, String productName, String url) {
        Map<String, Object> map = content(productName, RemotePackageTraceConst.PAGE_TYPE_CRN);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_URL, url);
        trace(RemotePackageTraceConst.KEY_O_REMOTE_PACKAGE_LOAD_START, traceId, map);
    }

    public static void traceCRNRemotePackageEffectiveSuccess(long traceId, String productName, String url, String pkgId) {
        Map<String, Object> map = content(productName, RemotePackageTraceConst.PAGE_TYPE_CRN);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_URL, url);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_PKG_ID, pkgId);
        trace(RemotePackageTraceConst.KEY_O_REMOTE_PACKAGE_EFFECTIVE_SUCCESS, traceId, map);
    }

    public static void traceNativeRemotePackageCheckStart(long traceId, String sdkName) {
        trace(RemotePackageTraceConst.KEY_O_REMOTE_PACKAGE_CHECK_START, traceId, content(sdkName, RemotePackageTraceConst.PAGE_TYPE_NATIVE));
    }

    public static void traceNativePageRemotePackageStatus(long traceId, String sdkName, String status) {
        Map<String, Object> map = content(sdkName, RemotePackageTraceConst.PAGE_TYPE_NATIVE);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_STATUS, status);
        trace(RemotePackageTraceConst.KEY_O_PAGE_REMOTE_PACKAGE_STATUS, traceId, map);
    }

    public static void traceNativeRemotePackageEffectiveSuccess(long traceId, String sdkName, String version) {
        Map<String, Object> map = content(sdkName, RemotePackageTraceConst.PAGE_TYPE_NATIVE);
        // The SDK version goes under the package-id key, the same field the CRN success event
        // fills with pkgId.
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_PKG_ID, version);
        trace(RemotePackageTraceConst.KEY_O_REMOTE_PACKAGE_EFFECTIVE_SUCCESS, traceId, map);
    }
}
