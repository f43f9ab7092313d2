/*
 * Builds trace payloads for remote packages loaded without blocking a page and sends them through
 * the package's shared trace method, which drops them unless the trace id is sampled. Each payload
 * starts from the same base fields: the page type is fixed to Native, the load type is the
 * caller's, and the blocking flag is "0". The fields for the specific event are added on top.
 */
package ctrip.foundation.remote;

import java.util.HashMap;
import java.util.Map;

/** Traces remote packages loaded without blocking a page (see {@link RemotePackageEffectiveTraceManager}). */
public class NoBlockingRemotePackageLoadTraceManager {

    /**
     * A new map is built on each call, since trace writes the trace id into the map it is given.
     */
    private static Map<String, Object> content(String sdkName, String loadType) {
        Map<String, Object> map = new HashMap<>();
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_PRODUCT_NAME, sdkName);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_PAGE_TYPE, RemotePackageTraceConst.PAGE_TYPE_NATIVE);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_LOAD_TYPE, loadType);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_BLOCKING_LOAD, "0");
        return map;
    }

    public static void traceNoBlockingRemotePackageCheckStart(long traceId, String sdkName, String loadType) {
        RemotePackageEffectiveTraceManager.trace(RemotePackageTraceConst.KEY_O_REMOTE_PACKAGE_CHECK_START, traceId, content(sdkName, loadType));
    }

    public static void traceNoBlockingRemotePackageStatus(long traceId, String sdkName, String loadType, String status) {
        Map<String, Object> map = content(sdkName, loadType);
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_STATUS, status);
        RemotePackageEffectiveTraceManager.trace(RemotePackageTraceConst.KEY_O_PAGE_REMOTE_PACKAGE_STATUS, traceId, map);
    }

    public static void traceNoBlockingRemotePackageLoadFail(long traceId, String sdkName, String loadType, Object data) {
        Map<String, Object> map = content(sdkName, loadType);
        // Result "0" marks the failure; data is turned into text, so a null becomes "null".
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_RESULT, "0");
        map.put(RemotePackageTraceConst.TRACE_CONTENT_KEY_ERROR_MESSAGE, String.valueOf(data));
        RemotePackageEffectiveTraceManager.trace(RemotePackageTraceConst.KEY_O_REMOTE_PACKAGE_LOAD_RESULT, traceId, map);
    }
}
