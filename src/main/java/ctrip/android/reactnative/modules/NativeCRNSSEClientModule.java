/*
 * Gives JavaScript a server-sent events client keyed by a guid that the caller chooses. createSSE
 * turns a URL and config into a CTHTTPRequest and stores it in crnSSEManager under that guid, and
 * callNativeSSE later opens, preloads or closes the stored request, or pre-connects to a host.
 * While a normal connection runs, its open, event, close and error callbacks are forwarded to
 * JavaScript as device events named "sse_" + guid + a suffix, and close or failure drops the guid
 * from the map. callNativeSSESync answers two synchronous queries: whether a request for a cache
 * key is in flight, and which events are cached for it. For any guid, createSSE has to run first,
 * or "open" and "preload" find nothing to send.
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.facebook.fbreact.specs.NativeCRNSSEClientSpec;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.SOABodyHeadHelper;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.sse.CtripHTTPSSEClient;
import ctrip.android.httpv2.sse.CtripHTTPSSEEvent;
import ctrip.android.httpv2.sse.CtripHTTPSSEListener;
import ctrip.android.httpv2.sse.CtripHTTPSSELoadType;
import ctrip.android.httpv2.sse.CtripHTTPSSEResponse;
import ctrip.android.httpv2.sse.cache.SSECacheResponse;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 * 旧的SSE能力供CRN使用
 */
@ReactModule(name = NativeCRNSSEClientModule.NAME)
@ProguardKeep
public class NativeCRNSSEClientModule extends NativeCRNSSEClientSpec {
    public static final String NAME = "CRNSSEClient";

    private static final String TAG = "NativeCRNSSEClientModule";

    /**
     * Requests waiting to be opened or already running, keyed by guid. createSSE adds entries; an
     * explicit "close" or a listener's close or failure callback removes them. Those callbacks run
     * on whatever thread the SSE client uses, since the request is set not to switch callbacks to
     * the main thread.
     */
    private ConcurrentHashMap<String, CTHTTPRequest> crnSSEManager = new ConcurrentHashMap<>();


    @Override
    public String getName() {
        return NAME;
    }

    public NativeCRNSSEClientModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void createSSE(String url, ReadableMap configMap) {
        RNSSEParams params = ReactNativeJson.convertToPOJO(configMap, RNSSEParams.class);

        // 总超时时间
        params.timeout = Math.abs(params.timeout);
        // Values above 1000 are read as milliseconds and turned into seconds; smaller values are
        // read as seconds already. The sign is dropped first. Example: 15000 becomes 15 and 15
        // stays 15, and both are multiplied back to 15000 ms before formatTimeout. Integer
        // division truncates, so 1500 becomes 1, that is 1000 ms.
        if (params.timeout > 1000) {
            params.timeout /= 1000;
        }
        params.timeout = SOAHTTPUtil.formatTimeout(params.timeout * 1000);

        // The config's "from" value is appended to the URL; the SOA head below is built from this
        // finalUrl, not from the bare url.
        String finalUrl = SOAHTTPUtil.appendFrom(url, params.from);

        Map<String, Object> bodyMap = null;
        //body head需要直接传，并且服务端不会对heads里包含的key做拆分，所以数据结构是 {heads:{heads:{}}}
        if (!configMap.hasKey("body") || configMap.getType("body") != ReadableType.String) {
            try {
                bodyMap = JSON.parseObject(params.body, new TypeReference<HashMap<String, Object>>() {
                });
            } catch (Exception e) {
                bodyMap = new HashMap<String, Object>();
                e.printStackTrace();
                LogUtil.e("error when parse body", e);
            }
            if (bodyMap == null) {
                bodyMap = new HashMap<String, Object>();
            }
            // With no caller head, SOA2 requests get a head built from the extension list and the
            // URL, and other requests get an empty head object.
            if (!bodyMap.containsKey("head")) {
                JSONObject heads = new JSONObject();
                heads = params.isSOA2 ? SOABodyHeadHelper.buildRequestHeadForCRN(params.extension, finalUrl) : heads;//v2需要添加head，否则为空
                bodyMap.put("head", heads);
            } else {
                if (params.isSOA2) {
                    // When the caller supplies a head, a default head is built and the caller's
                    // keys are written over it, so caller values win. Example: default {a:1,b:2}
                    // with caller {b:3} gives {a:1,b:3}. Non-SOA2 requests keep the caller's head
                    // as given, and a failure while merging also leaves it in place.
                    try {
                        JSONObject oldHeads = SOABodyHeadHelper.buildRequestHeadForCRN(null, finalUrl);
                        Object head = bodyMap.get("head");
                        if (head != null) {
                            JSONObject headReal = JSONObject.parseObject(head.toString());
                            if (headReal != null) {
                                oldHeads.putAll(headReal);
                            }
                        }
                        bodyMap.put("head", oldHeads);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        params.bodyData = bodyMap;

        // A null body becomes empty text before the request is built below.
        if (params.body == null) {
            params.body = "";
        }

        if (params.headers == null) {
            params.headers = new HashMap<>();
        }

        // SOA2 requests always carry the device user agent, which replaces any user-agent value
        // the caller passed under the same key.
        if (params.isSOA2) {
            params.headers.put("user-agent", DeviceUtil.getUserAgent());
        }
        // For a string body (bodyMap null) the raw text is parsed as JSON and sent; otherwise the
        // prepared map, including its head, is sent.
        CTHTTPRequest request =
            CTHTTPRequest.buildHTTPRequest(finalUrl, bodyMap == null ? com.alibaba.fastjson.JSON.parseObject(params.body) : bodyMap,
                    org.json.JSONObject.class)
                    .timeout(params.timeout)
                    .httpHeaders(params.headers)
                    // 回调不切换到主线程
                    .setCallbackToMainThread(false)
                    .from("CRN");
        if (params.extLogInfo != null) {
            request.extLogInfo(params.extLogInfo);
        }
        //soa直接关闭通用Head逻辑
        request.setUseCommonHead(false);

        // The cache expire time from JS is in seconds and is multiplied by 1000, so 60 becomes
        // 60000 ms. "MEM_AND_DISK" or "MEM_DISK", in any letter case, selects memory and disk; any
        // other location, including null, selects memory only. Reading the cache stays on unless
        // disableReadCache is set.
        if (params.cachePolicy != null) {
            CTHTTPClient.CacheConfig cacheConfig = new CTHTTPClient.CacheConfig(
                    params.cachePolicy.cacheExpireTime * 1000L,
                    params.cachePolicy.enableCache,
                    "MEM_AND_DISK".equalsIgnoreCase(params.cachePolicy.cacheLocation) || "MEM_DISK".equalsIgnoreCase(params.cachePolicy.cacheLocation) ? CTHTTPClient.CacheConfig.CacheLocation.MEN_DISK: CTHTTPClient.CacheConfig.CacheLocation.MEM);
            if (params.cachePolicy.cacheKey != null) {
                cacheConfig.cacheKey = params.cachePolicy.cacheKey;
            }
            cacheConfig.readCache = !params.cachePolicy.disableReadCache;
            cacheConfig.removeCacheWhenUsedOnce = params.cachePolicy.removeCacheWhenUsedOnce;

            request.cacheConfig(cacheConfig);
        }
        // Without a guid the request is built but never stored, so no later call can open it.
        if (!TextUtils.isEmpty(params._guid)) {
            this.crnSSEManager.put(params._guid, request);
        }
    }

    @Override
    public void callNativeSSE(ReadableMap objMap) {
        // guid stays empty unless given, and then every method except preConnect does nothing.
        String guid = "";
        String method;
        if (objMap != null && objMap.hasKey("_guid")) {
            guid = objMap.getString("_guid");
        }
        if (objMap != null && objMap.hasKey("method")) {
            method = objMap.getString("method");
        } else {
            method = "unknown";
        }
        //预先连接host
        if ("preConnect".equals(method)) {
            String host = "";
            if (objMap != null && objMap.hasKey("host")) {
                host = objMap.getString("host");
            }
            if (!TextUtils.isEmpty(host)) {
                CtripHTTPSSEClient.getInstance().preConnectWithHost(host);
            }
            return;
        }
        if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(method)) {
            // Both open and preload send the stored request; preload differs only in the flag it
            // sets and the silent listener it uses. The entry stays in the map while the request
            // runs.
            if ("open".equals(method) || "preload".equals(method)) {//开始sse连接
                if (this.crnSSEManager != null && this.crnSSEManager.containsKey(guid)) {
                    CTHTTPRequest request = this.crnSSEManager.get(guid);
                    if (request != null) {
                        sseRequest(request, guid, "preload".equals(method));
                    }
                }
            } else if ("close".equals(method)) {//取消sse连接
                // Close cancels by the request's tag and removes the entry; any other method name
                // is ignored.
                this.closeSSERequest(guid);
            }
        }
    }

    @Override
    public WritableMap callNativeSSESync(ReadableMap objMap) {
        String method;
        if (objMap != null && objMap.hasKey("method")) {
            method = objMap.getString("method");
        } else {
            method = "unknown";
        }
        ReadableMap params = null;
        if (objMap != null && objMap.hasKey("params")) {
            params = objMap.getMap("params");
        }
        // The returned map is never null: "result" holds the boolean for isSameRequestOnRoad,
        // "events" holds the array for getCacheEventsSync, and the map stays empty for other
        // methods or when the query throws.
        WritableMap finalResult = Arguments.createMap();
        try {
            if ("isSameRequestOnRoad".equals(method)) {
                finalResult.putBoolean("result", isSameRequestOnRoad(params));
            } else if ("getCacheEventsSync".equals(method)) {
                finalResult.putArray("events", getCacheResponse(params));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalResult;
    }

    /**
     * Sends one stored request, with a listener that forwards events to JavaScript or, for a
     * preload, a listener that only tidies the map.
     */
    private void sseRequest(CTHTTPRequest request, final String guid, boolean isPreload) {
        if (isPreload && request != null) {
            request.isPreload = true;
        }
        CtripHTTPSSEListener sseListener = new CtripHTTPSSEListener() {
            @Override
            public void onOpen(CtripHTTPSSEResponse response) {
                String openEventName = "sse_" + guid + "_open";

                // A status of -1 and the network load type are reported when the response is
                // missing or reading it throws; an HTTP code from the underlying response
                // overrides the SSE status code.
                int statusCode = -1;
                String loadType = CtripHTTPSSELoadType.network.name();
                WritableMap openResult = Arguments.createMap();
                WritableMap headsMap = new WritableNativeMap();
                try {
                    if (response != null) {
                        statusCode = response.getStatusCode();
                        loadType = response.getLoadType().name();
                        if (response.getResponse() != null) {
                            statusCode = response.getResponse().code();
                            Headers headers = response.getResponse().headers();
                            if (headers != null && headers.size() > 0) {
                                // Headers are copied one name at a time; for a repeated name,
                                // OkHttp's get returns the last value, and the map keeps one entry
                                // per name.
                                for (int i = 0; i < headers.size(); i++) {
                                    headsMap.putString(headers.name(i), headers.get(headers.name(i)));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                openResult.putInt("statusCode", statusCode);
                openResult.putMap("responseHeaders", headsMap);
                openResult.putString("loadType", loadType);

                sendEvent(openEventName, openResult);
            }

            @Override
            public void onEvent(CtripHTTPSSEResponse response) {
                // The event name joins guid and type: guid "a1" with type "progress" gives
                // "sse_a1_progress", and a missing type gives "sse_a1_message".
                String eventName = "sse_" + guid + "_";
                WritableMap result = Arguments.createMap();
                result.putString("id", response != null ? response.getResponseId() : "");
                //如果数据格式与标准，返回type为空时，添加默认值message
                String eventType = response != null ? response.getResponseType() : "";
                if (TextUtils.isEmpty(eventType)) {
                    eventType = "message";
                }
                result.putString("event", eventType); //兼容返回值为空时，添加默认值message
                result.putString("loadType", (response != null && response.getLoadType() != null) ? response.getLoadType().name() : "");
                eventName += eventType;
                String resposeDataStr = response != null ? response.getResponseData() : "";
                WritableMap responseData = null;
                // Data that parses as a JSON object goes out in dataObj with data set to empty;
                // anything else, such as plain text or a JSON array, goes out as raw data with an
                // empty dataObj.
                try {
                    if (!TextUtils.isEmpty(resposeDataStr)) {
                        responseData = ReactNativeJson.convertJsonToMap(new org.json.JSONObject(resposeDataStr));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //如果数据为json字符串，优先返回dataObj字段
                if (responseData != null) {
                    result.putMap("dataObj", responseData);
                    result.putString("data", "");
                } else {
                    result.putString("data", resposeDataStr);
                    result.putMap("dataObj", new WritableNativeMap());
                }
                sendEvent(eventName, result);
            }

            @Override
            public void onClosed(CtripHTTPSSEResponse response) {
                // The guid is removed before the close event is sent, so after close JavaScript
                // has to call createSSE again before it can reopen.
                String closeEventName = "sse_" + guid + "_close";
                removeSSERequest(guid);//从当前管理队列中移除
                WritableMap closeResult = Arguments.createMap();
                sendEvent(closeEventName, closeResult);
            }

            @Override
            public void onFailure(CtripHTTPSSEResponse response) {
                String errEventName = "sse_" + guid + "_error";
                // The status follows the same rule as in onOpen. The message is a fixed prefix
                // plus the throwable's message, and the stack trace is printed only in the test
                // environment.
                int statusCode = -1;
                if (response != null) {
                    statusCode = response.getStatusCode();
                    if (response.getResponse() != null) {
                        statusCode = response.getResponse().code();
                    }
                }
                String errorMessage = "sse crn onFailure:";

                if (response != null && response.getThrowable() != null) {
                    errorMessage += response.getThrowable().getMessage();
                    if (Env.isTestEnv()) {
                        response.getThrowable().printStackTrace();
                    }
                }

                removeSSERequest(guid);

                WritableMap errorResult = Arguments.createMap();
                errorResult.putInt("errorCode", statusCode);
                errorResult.putString("errorMessage", errorMessage);
                sendEvent(errEventName, errorResult);
            }
        };

        // For a preload this listener replaces the forwarding one, so no events reach JavaScript.
        // The guid is still dropped on close or failure, and a later "open" then finds nothing to
        // send.
        if (isPreload) {
            sseListener = new CtripHTTPSSEListener() {
                @Override
                public void onOpen(CtripHTTPSSEResponse ctripHTTPSSEResponse) {
                    //预请求不发送任何bridge事件
                }

                @Override
                public void onEvent(CtripHTTPSSEResponse ctripHTTPSSEResponse) {
                }

                @Override
                public void onClosed(CtripHTTPSSEResponse response) {
                    removeSSERequest(guid);//从当前管理队列中移除
                }

                @Override
                public void onFailure(CtripHTTPSSEResponse response) {
                    removeSSERequest(guid);//从当前管理队列中移除
                }
            };
        }
        CtripHTTPSSEClient.getInstance().sendSSERequest(request, sseListener);
    }


    /**
     * Events are dropped when the module no longer has a React context.
     */
    private void sendEvent(String eventName, WritableMap params) {
        ReactApplicationContext reactContext = getReactApplicationContext();
        if (reactContext != null) {
            reactContext.emitDeviceEvent(eventName, params);
        }
    }

    /**
     * Returns true whenever the guid was in the map, even if the stored request was null;
     * callNativeSSE ignores the return value.
     */
    private boolean closeSSERequest(String guid) {
        boolean result = false;
        if (TextUtils.isEmpty(guid)) {
            return result;
        }
        try {
            if (this.crnSSEManager != null && this.crnSSEManager.containsKey(guid)) {
                CTHTTPRequest request = this.crnSSEManager.remove(guid);
                if (request != null) {
                    //停止对应的SSE请求
                    CtripHTTPSSEClient.getInstance().cancelRequest(request.getRequestTag());
                }
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Unlike closeSSERequest, this only forgets the guid and cancels nothing; it is called from
     * listener callbacks after the stream has closed or failed.
     */
    private boolean removeSSERequest(String guid) {
        boolean result = false;
        if (TextUtils.isEmpty(guid)) {
            return result;
        }
        try {
            if (this.crnSSEManager != null && this.crnSSEManager.containsKey(guid)) {
                this.crnSSEManager.remove(guid);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * A cacheKey that is missing or not a string is reported as not in flight, without asking the
     * SSE client.
     */
    private boolean isSameRequestOnRoad(ReadableMap params) {
        if (params == null || !params.hasKey("cacheKey") || params.getType("cacheKey") != ReadableType.String) {
            return false;
        }

        String cacheKey = params.getString("cacheKey");
        return CtripHTTPSSEClient.getInstance().isOnRoad(cacheKey);
    }

    private WritableArray getCacheResponse(ReadableMap params) {
        WritableArray resultArray = new WritableNativeArray();
        if (params == null) {
            return resultArray;
        }
        String key = "";
        if (params != null && params.hasKey("cacheKey") && params.getType("cacheKey") == ReadableType.String) {
            key = params.getString("cacheKey");
        }

        boolean inMemory = false;
        if (params != null && params.hasKey("onlyMemory")) {
            inMemory = params.getBoolean("onlyMemory");
        }

        try {
            // The lookup uses a fixed 30-second expiry; onlyMemory true restricts it to memory,
            // and otherwise memory and disk are searched.
            CTHTTPClient.CacheConfig cacheConfig = new CTHTTPClient.CacheConfig(30 * 1000L, true, key, inMemory ? CTHTTPClient.CacheConfig.CacheLocation.MEM : CTHTTPClient.CacheConfig.CacheLocation.MEN_DISK);
            SSECacheResponse sseCacheResponse = CtripHTTPSSEClient.getInstance().getCacheResponse(key, cacheConfig);
            if (sseCacheResponse == null || sseCacheResponse.sseEventList == null || sseCacheResponse.sseEventList.size() <= 0) {
                return resultArray;
            }
            // Null events are skipped. Each other event is shaped like a live onEvent payload,
            // with the same message default and data/dataObj rule, but its loadType is "cache".
            for (CtripHTTPSSEEvent event : sseCacheResponse.sseEventList) {
                if (event == null) {
                    continue;
                }
                WritableMap itemMap = Arguments.createMap();
                itemMap.putString("id", event.id);
                String typeNew = event.type;
                if (TextUtils.isEmpty(typeNew)) {
                    typeNew = "message";
                }
                itemMap.putString("event", typeNew); //兼容返回值为空时，添加默认值message
                itemMap.putString("loadType", CtripHTTPSSELoadType.cache.name());
                String dataStr = event.data;
                WritableMap dataMap = null;
                try {
                    if (!TextUtils.isEmpty(dataStr)) {
                        dataMap = ReactNativeJson.convertJsonToMap(new org.json.JSONObject(dataStr));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //如果数据为json字符串，优先返回dataObj字段
                if (dataMap != null) {
                    itemMap.putMap("dataObj", dataMap);
                    itemMap.putString("data", "");
                } else {
                    itemMap.putString("data", dataStr);
                    itemMap.putMap("dataObj", new WritableNativeMap());
                }
                resultArray.pushMap(itemMap);
            }
        } catch (Exception e) {
        e.printStackTrace();
        }

        return resultArray;
    }

    /**
     * Target that createSSE maps the JS config onto; the initialized fields give the defaults
     * method POST and isSOA2 true.
     */
    @ProguardKeep
    public static class RNSSEParams {

        public String _guid;
        public String method = "POST";
        public String body;
        public int timeout;
        public boolean isSOA2 = true;
        /**
         * extension
         */
        public List<Map<String, String>> extension;

        /**
         * Set by createSSE to the prepared body map; it stays null when the body was passed as a
         * string.
         */
        Map<String, Object> bodyData;

        public Map<String, String> headers;

        public Map<String, String> extLogInfo;

        public String from;
        /**
         * 缓存配置
         */
        public NativeCRNHTTPClientModule.CacheConfig cachePolicy;
    }

}
