/*
 * Bridges React Native network calls to the app's HTTP client and returns the results to JS
 * promises or as synchronous values. fetch decodes the JS params into RNHttpParams and normalizes
 * the timeout, URL, SOA body head and headers. It then builds a CTHTTPRequest and resolves with
 * the JSON body plus timing and cache metadata; text requests go through handleFetchText instead.
 * Requests with a sequenceId sit in mRequestTagMap until their callback or cancelFetch removes
 * them. In V3 mode the body is not converted: it is stored under a random key in two maps that
 * getFetchResponse reads once. The cache helpers read or delete client cache entries by cacheKey,
 * and each instance's fetchFailCount is reset on success and raised on failure.
 */
package ctrip.android.reactnative.modules;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.fbreact.specs.NativeCRNHTTPClientSpec;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.runtime.BridgelessReactContext;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.SOABodyHeadHelper;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.CTSOAReponseBean;
import ctrip.android.httpv2.SOAACKException;
import ctrip.android.httpv2.converter.DefaultCTHTTPConvertProvider;
import ctrip.android.httpv2.converter.ICTHTTPResponseDeserializePolicy;
import ctrip.android.network.tcphttp.CtripAppHttpSotpManager;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.tools.crnbyte2map.CRNMapParser;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Registered with React Native under NAME; httpClient and crnhttpInterceptor are static and so
 * shared by every instance, while the response stores and the request-tag map belong to one
 * instance.
 */
@ReactModule(name = NativeCRNHTTPClientModule.NAME)
public class NativeCRNHTTPClientModule extends NativeCRNHTTPClientSpec {
    private static final String TAG = "NativeCRNHTTPClientModule";
    private static final String TAG_PB = TAG + "_PB";

    /**
     * Assigned from the client's getInstance() only by the first constructor that finds it null;
     * later instances reuse it.
     */
    private static CtripHTTPClientV2 httpClient;

    /**
     * Each instance creates its own stores, so fetch keys and cancel ids from one React context
     * are not visible to another.
     */
    public NativeCRNHTTPClientModule(ReactApplicationContext reactContext) {
        super(reactContext);
        if (httpClient == null) {
            httpClient = CtripHTTPClientV2.getInstance();
        }

        mFetchKey2Response = new ConcurrentHashMap<>();
        mFetchKey2Json = new ConcurrentHashMap<>();
        mRequestTagMap = new HashMap<>();
    }

    public static void setCRNhttpInterceptor(CRNHTTPInterceptor interceptor) {
    }

    /**
     * Optional URL rewriter that fetch consults after the from value is appended; when it is null,
     * the URL is used unchanged.
     */
    private static CRNHTTPInterceptor crnhttpInterceptor;

    // key is fetchV3 key, value is the raw response string
    private ConcurrentHashMap<String, String> mFetchKey2Response;
    /**
     * Parsed JSON copy of the same response, under the same UUID key; fetch writes both maps
     * together, and getFetchResponse removes both entries after a single read.
     */
    private ConcurrentHashMap<String, JSONObject> mFetchKey2Json;

    /**
     * Maps a JS sequenceId to its in-flight request so cancelFetch can find it. It is a plain
     * HashMap, so every access synchronizes on the map itself, because fetch, cancelFetch and the
     * response callbacks may reach it from different threads.
     */
    private HashMap<String, Object> mRequestTagMap;


    /**
     * Request options decoded from the JS params by ReactNativeJson.convertToPOJO; fetch then
     * rewrites timeout, body, bodyData and headers in place before it builds the request.
     */
    @ProguardKeep
    public static class RNHttpParams {
        public String method = "POST";
        public Map<String, String> headers;
        public String body;
        /**
         * Set by fetch to the parsed body map carrying its SOA head, or to null when the JS body
         * arrived as a string.
         */
        Map<String, Object> bodyData;
        public List<Map<String, String>> extension;
        /**
         * Seconds or milliseconds from JS; fetch normalizes it, so 15 and 15000 both become 15
         * seconds before formatTimeout turns the value back into milliseconds.
         */
        public int timeout;
        /**
         * Added to the request URL by SOAHTTPUtil.appendFrom before any interceptor runs.
         */
        public String from;
        /**
         * When true, fetch adds a user-agent header and builds or merges the SOA head in the body;
         * when false, a missing head becomes an empty object.
         */
        public boolean isSOA2 = true;
        public boolean useSOTP = false;
        public CacheConfig cachePolicy;
        public boolean disableSOTPProxy;
        public boolean enableEncrypt = false;
        public Map<String, String> extLogInfo;
        /**
         * Cancel id: a non-empty value registers the request in mRequestTagMap under this key
         * until it completes or is cancelled.
         */
        public String sequenceId;
        public SendStrategy sendStrategy;
        /**
         * Either this flag or sendStrategy.sendImmediately makes the request send immediately.
         */
        public boolean sendImmediately = false;
        public boolean isPCIRequest = false;
        /**
         * Only handleFetchText reads this flag: when bodyData is null, true sends the body string
         * as it is instead of parsing it with fastjson.
         */
        public boolean bodyIsString = false;  //post的body是否是String类型
        public boolean disableDefaultRetry = false;
        /**
         * When true, the resolved result gains a responseHeaders object built by
         * responseHeaderToJSONObject.
         */
        public boolean needResponseHeaders = false;
        //是否是预加载的请求
        public boolean isPreload;
        public boolean needRetry;
    }

    /**
     * Nested form of the send-immediately option; fetch and handleFetchText treat it the same as
     * RNHttpParams.sendImmediately.
     */
    @ProguardKeep
    public static class SendStrategy {
        public boolean sendImmediately = false;
    }


    /**
     * JS cache policy that is copied into a CTHTTPClient.CacheConfig. A cacheLocation that matches
     * MEM_DISK or MEM_AND_DISK in any case selects memory plus disk; any other value, including
     * null, selects memory only.
     */
    @ProguardKeep
    public static class CacheConfig {

        public static final String CACHE_MEM = "MEM";
        public static final String CACHE_MEM_DISK = "MEM_DISK";
        public static final String CACHE_MEM_DISK_AND = "MEM_AND_DISK";

        /**
         * Multiplied by 1000 when it is handed to the client cache, so a JS value of 60 becomes
         * 60000.
         */
        public long cacheExpireTime = 30 * 1000;

        public boolean enableCache = true;

        public String cacheLocation = CACHE_MEM;

        /**
         * Inverted into the client's readCache flag, so true stops cached results from being read.
         */
        public boolean disableReadCache = false;


        /**
         * When non-null, this replaces the client's cache key; JS passes a cacheKey to
         * removeCache, getCacheResponse and isSameRequestOnRoad to address entries.
         */
        public String cacheKey;

        public boolean removeCacheWhenUsedOnce;


    }


    /**
     * Cache deserializer for V3 mode. It decodes the bytes with the platform default charset,
     * parses them straight into a WritableNativeMap with CRNMapParser, and returns no SOA response
     * bean, so getCacheResponse can hand the cached body to JS without an org.json step.
     */
    ICTHTTPResponseDeserializePolicy icthttpResponseDeserializePolicy = new ICTHTTPResponseDeserializePolicy() {
        @Override
        public Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] bytes, Map<String, String> headers, Class aClass) throws Exception {

            final WritableNativeMap responseMap = (WritableNativeMap) CRNMapParser.parseFromString(new String(bytes));
            return new Pair<Object, CTSOAReponseBean>(responseMap, null);
        }
    };

    public static final String NAME = "CRNHTTPClient";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Flags are read first in their own guarded block, so an unreadable flag keeps its default
     * instead of failing the request. The second block builds and sends the request, and any
     * exception there rejects the promise with code -1.
     */
    @Override
    public void fetch(final String url, ReadableMap requestParams, final Promise promise) {
        // Start time shared by both callbacks for timeInterval, cost logging and the main-server
        // fetch time.
        final long fetchStartTime = System.currentTimeMillis();

        boolean fetchText = false;
        boolean callbackWithString = false;
        boolean isFromXTaro = false;
        boolean isMainServer = false;
        boolean isFetchV3 = false;
        try {
            isFromXTaro = requestParams != null && requestParams.hasKey("isFromXTaro")
                    ? requestParams.getBoolean("isFromXTaro")
                    : false;
            if (requestParams != null && requestParams.hasKey("__crn_callbackJsWithString")) {
                callbackWithString = requestParams.getBoolean("__crn_callbackJsWithString");
            }

            if (requestParams != null && requestParams.hasKey("__crn_fetchText")) {
                fetchText = requestParams.getBoolean("__crn_fetchText");
            }


            if (requestParams != null && requestParams.hasKey("__crn_fetch_from_cache")) {
                requestParams.getBoolean("__crn_fetch_from_cache");
            }
            isMainServer = requestParams != null && requestParams.hasKey("isMainServer") ? requestParams.getBoolean("isMainServer") :
                    false;


            // Only the spellings "get" and "GET" count here, and such a request never switches to
            // V3 mode.
            boolean onloadMethod = requestParams != null && requestParams.hasKey("method") ?
                    "get".equals(requestParams.getString("method")) || "GET".equals(requestParams.getString("method")) :
                    false;


            // V3 mode needs a live React instance whose instance info has isFetchV3 set, and it
            // applies only to non-GET requests; in that mode the callback hands JS a key instead
            // of the parsed body.
            if (getReactApplicationContext().hasReactInstance()) {
                getCurrentReactContext().getCRNInstanceInfo();

                boolean blockV3 = getCurrentReactContext().getCRNInstanceInfo().isFetchV3;
                if (blockV3 && onloadMethod == false) {
                    isFetchV3 = true;
                }
            }
        } catch (Throwable e) {
            // flags that could not be read keep their default values
        }

        try {
            RNHttpParams rnHttpReq = ReactNativeJson.convertToPOJO(requestParams, RNHttpParams.class);

            if (LogUtil.xlgEnabled()) {
                LogUtil.e("ReactNative", "InvokeSOARequest url:" + url + ", request:" + JSON.toJSONString(rnHttpReq));
            }

            // Values above 1000 are taken as milliseconds and cut to seconds; other values are
            // taken as seconds. Example: -15000 becomes 15000, then 15, then formatTimeout(15000);
            // 20 becomes formatTimeout(20000).
            int timeout = Math.abs(rnHttpReq.timeout);
            if (timeout > 1000) {
                timeout = timeout / 1000;
            }
            rnHttpReq.timeout = SOAHTTPUtil.formatTimeout(timeout * 1000);
            // appendFrom adds the from value; the interceptor, if set, may then rewrite the
            // result, and finalRequestUrl is used both for sending and for the SOA head.
            final String revisedUrl = SOAHTTPUtil.appendFrom(url, rnHttpReq.from);
            final String finalRequestUrl = null != crnhttpInterceptor ? crnhttpInterceptor.onInterceptUrl(revisedUrl) : revisedUrl;
            Map<String, Object> bodyData = null;
            // A JS string body is left for later parsing, so bodyData stays null. Any other body
            // is parsed into a map so a head can be inserted. A null requestParams throws here and
            // is rejected by the outer catch.
            if (!(requestParams.hasKey("body") && requestParams.getType("body") == ReadableType.String)) {
                try {
                    bodyData = JSON.parseObject(rnHttpReq.body, new TypeReference<HashMap<String, Object>>() {

                    });
                } catch (Exception e) {
                    // A body that is not a JSON object is still sent, as an empty map plus the
                    // head.
                    bodyData = new HashMap<String, Object>();
                    e.printStackTrace();
                    LogUtil.e("error when parse body", e);
                }

                // parseObject can return null for a null or empty body, so an empty map takes its
                // place.
                if (bodyData == null) {
                    bodyData = new HashMap<String, Object>();
                }

                // append soa head
                if (!bodyData.containsKey("head")) {
                    // With no head in the body, one is built from extension and the final URL for
                    // SOA2, or an empty object is used otherwise.
                    Object soaHead = rnHttpReq.isSOA2 ? SOABodyHeadHelper.buildRequestHeadForCRN(rnHttpReq.extension, finalRequestUrl) : new com.alibaba.fastjson.JSONObject();
                    bodyData.put("head", soaHead);
                }else if (rnHttpReq.isSOA2) {
                    try {
                        // A head supplied by JS keeps its place unless merging applies; the common
                        // head is built for the log report and as the base for a merge.
                        com.alibaba.fastjson.JSONObject commonHead = SOABodyHeadHelper.buildRequestHeadForCRN(null, finalRequestUrl);
                        logCustomerSOAHead(finalRequestUrl, bodyData, commonHead);
                        // Merging applies to XTaro requests when the config switch allows it, and
                        // JS head keys overwrite common ones. Example: common {cid:a, lang:x} with
                        // custom {lang:y} gives {cid:a, lang:y}.
                        if (isFromXTaro && needAddCommonHeadEnable()) {
                            Object customerHeadObj = bodyData.get("head");
                            if (customerHeadObj != null) {
                                com.alibaba.fastjson.JSONObject customerHeadJson = com.alibaba.fastjson.JSONObject.parseObject(customerHeadObj.toString());
                                if (customerHeadJson != null) {
                                    commonHead.putAll(customerHeadJson);
                                }
                            }
                            bodyData.put("head", commonHead);
                        }
                    }catch (Exception e){
                        // A failed merge leaves the JS head as it was, and the request still
                        // proceeds.
                        e.printStackTrace();
                    }

                }
            }
            rnHttpReq.bodyData = bodyData;
            // Defaults so that the request builder and the logging never see a null body string or
            // a null header map.
            if (rnHttpReq.body == null) {
                rnHttpReq.body = "";
            }
            if (rnHttpReq.headers == null) {
                rnHttpReq.headers = new HashMap<String, String>();
            }
            if (rnHttpReq.isSOA2){
                // SOA2 requests always carry the device user agent; it replaces any value JS put
                // under the same lowercase key.
                rnHttpReq.headers.put("user-agent", DeviceUtil.getUserAgent());
            }
            if (fetchText) {
                // Text mode returns before the cancel-id and callback setup below, because
                // handleFetchText does its own.
                handleFetchText(rnHttpReq, bodyData, finalRequestUrl, callbackWithString, promise);
                return;
            }

            final String cancelSequenceId = rnHttpReq != null ? rnHttpReq.sequenceId : null;
            final boolean finalCallbackWithString = callbackWithString;
            final boolean finalIsMainServer = isMainServer;
            final boolean finalIsFetchV3 = isFetchV3;
            final boolean needResponseHeaders = rnHttpReq != null ? rnHttpReq.needResponseHeaders : false;

            CTHTTPCallback<JSONObject> httpCallback = new CTHTTPCallback<JSONObject>() {
                @Override
                public void onResponse(CTHTTPResponse<JSONObject> response) {
                    // Used only in the log line; a non-null response counts as success.
                    Boolean isSuccess = false;

                    if (LogUtil.xlgEnabled()) {
                        if (response != null) {
                            isSuccess = true;
                            LogUtil.e("ReactNative", "InvokeSOACallback success: " + isSuccess + ", fromCache:" + response.fromCache + ", fromOnRoad:" + response.fromOnRoad + ", fromCacheDisk:" + response.isCacheFromDisk + ", cost:" + (System.currentTimeMillis() - fetchStartTime) + ", url:" + finalRequestUrl);
                        } else {

                            isSuccess = false;
                            LogUtil.e("ReactNative", "InvokeSOACallback cost:" + (System.currentTimeMillis() - fetchStartTime) + ",  url:" + finalRequestUrl + ", success: " + isSuccess);
                        }

                    }

                    try {
                        // Dropped from the cancel map first, so a cancelFetch for a finished
                        // request finds nothing.
                        if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                            synchronized (mRequestTagMap) {
                                mRequestTagMap.remove(cancelSequenceId);
                            }
                        }


                        JSONObject responseJson = null;
                        try {
                            // Outside V3 mode the converted org.json bean is used directly; V3
                            // mode skips it so that the body is not converted here.
                            responseJson = response != null && !finalIsFetchV3 ? response.responseBean : null;
                        } catch (Exception e) {
                            // the bean may not be a JSONObject; fall back to the raw data below
                            responseJson = null;
                        }

                        //下推，可能是String 类型的数据
                        if (responseJson == null && response != null && !(finalIsFetchV3)) {
                            //交给native吧
                            String responseString = new String(response.originData);
                            // When the bean is missing outside V3 mode, the raw bytes are parsed
                            // here; a non-JSON body throws and ends in the reject below.
                            responseJson = new JSONObject(responseString);
                        }
                        // fetchV3 加速
                        if (responseJson == null) {
                            // V3 path: JS receives only {responseV3Key: uuid} plus metadata, while
                            // the raw body and its parsed copy are stored under the uuid for
                            // getFetchResponse to read once.
                            responseJson = new JSONObject();
                            String uuid = UUID.randomUUID().toString();
                            responseJson.put("responseV3Key", uuid);

                            mFetchKey2Response.put(uuid, response == null ? null : new String(response.originData));

                            mFetchKey2Json.put(uuid, response != null ? new JSONObject(new String(response.originData)) : null);
                        }


                        long fetchTimeInterval = 0;
                        try {

                            // Cache metadata is added only for cache hits; cachedTime is divided
                            // into seconds, so 2500 becomes 2.5.
                            if (response != null && response.fromCache) {
                                responseJson.put("__isFromCache", response.fromCache);
                                responseJson.put("__saveCacheTimestamp", response.saveCacheTimestamp);
                                responseJson.put("__cachedTime", response.cachedTime / 1000.0F);

                            }
                            // Timing values go out as strings: the total cost in ms, and the start
                            // and end epoch milliseconds.
                            fetchTimeInterval = System.currentTimeMillis() - fetchStartTime;
                            responseJson.put("timeInterval", String.valueOf(fetchTimeInterval));
                            responseJson.put("checkRequestTime", String.valueOf(fetchStartTime));
                            responseJson.put("checkResponseTime", String.valueOf(System.currentTimeMillis()));
                            if (response != null) {
                                // resBodySize is the byte length of the raw body; __statusCode is
                                // the HTTP status of the response.
                                responseJson.put("resBodySize", response.originData.length);
                                responseJson.put("__statusCode", response.statusCode);
                                if (needResponseHeaders) {
                                    responseJson.put("responseHeaders", responseHeaderToJSONObject(response));
                                }
                            }
                        } catch (Exception e) {
                            //无论怎样，一定要保证有response
                        }

                        // __crn_callbackJsWithString makes JS receive a JSON string to parse;
                        // otherwise a native map is built here.
                        if (finalCallbackWithString) {
                            promise.resolve(responseJson.toString());
                        } else {
                            promise.resolve(ReactNativeJson.convertJsonToMap(responseJson));
                        }

                        // A success resets the instance's failure counter that onError increments.
                        if (getReactApplicationContext() != null && getReactApplicationContext().hasReactInstance()) {
                            CRNInstanceInfo instanceInfo = getCurrentReactContext().getCRNInstanceInfo();
                            if (instanceInfo != null) {
                                instanceInfo.fetchFailCount = 0;
                            }
                        }

                        // UI-watch bookkeeping needs a current activity and its watch entry;
                        // without either, the method ends after resolving.
                        Activity activity = getCurrentActivity();
                        if (activity == null) {
                            return;
                        }

                        WatchEntry entry = CTUIWatch.getInstance().getWatchEntry(activity);
                        if (entry == null) {
                            return;
                        }

                        // Only the first main-server request for an entry is recorded, because
                        // later ones find mainServerUrl already set.
                        if (finalIsMainServer && StringUtil.isEmpty(entry.mainServerUrl())) {
                            entry.setMainServerUrl(finalRequestUrl);
                            entry.setMainServerFetchTime(fetchTimeInterval);
                            entry.setMainServerFinishTime(System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                        // Any failure while building the result, including a non-JSON body,
                        // rejects with code -1 and the exception text.
                        promise.reject("-1", "json error!:" + e.toString(), e);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(CTHTTPError error) {

                    // Falls back to a generic exception so the reject below always has a cause and
                    // a message.
                    Exception e;
                    if (error.exception != null) {
                        e = error.exception;
                    } else {
                        e = new Exception("CRNHttpClient fetch failed");
                    }

                    if (LogUtil.xlgEnabled()) {
                        LogUtil.e("ReactNative", "InvokeSOACallback url:" + finalRequestUrl + ", success: false, error:" + e.getMessage());
                    }


                    // userInfo travels with the rejection, and __statusCode goes out as a string.
                    WritableNativeMap userInfo = new WritableNativeMap();
                    if (error != null) {
                        userInfo.putString("__statusCode", String.valueOf(error.statusCode));
                    }
                    // SOA acknowledgement failures, with error code -9002 and an SOAACKException
                    // cause, expose only the first entry of the Errors list as Message, ErrorCode,
                    // SeverityCode, ErrorClassification and ErrorFields.
                    if (error.exception != null && error.exception.errorCode == -9002 && error.exception.getCause() != null && error.exception.getCause() instanceof SOAACKException){
                        SOAACKException clientException = (SOAACKException) error.exception.getCause();
                        CTSOAReponseBean reposneStatus = clientException.responseStatus;

                        if (reposneStatus.Errors != null && reposneStatus.Errors.size() > 0){
                            CTSOAReponseBean.SOAReponseErrors errors = reposneStatus.Errors.get(0);
                            if (errors != null) {
                                userInfo.putString("Message", errors.Message);
                                userInfo.putString("ErrorCode", errors.ErrorCode);
                                userInfo.putString("SeverityCode", errors.SeverityCode);
                                userInfo.putString("ErrorClassification", errors.ErrorClassification);
                                WritableNativeArray errorFields = formatErrorFields(errors.ErrorFields);
                                if (errorFields != null && errorFields.size() > 0){
                                    userInfo.putArray("ErrorFields",errorFields);
                                }
                            }

                        }
                    }
                    // The reject is guarded so that a failure to settle the promise does not skip
                    // the cleanup and failure counting below.
                    try {
                        promise.reject("-1", "load error:" + e.getMessage() + ", statusCode:" + error.statusCode, e, userInfo);
                    }catch (Exception e2){

                    }
                    if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                        synchronized (mRequestTagMap) {
                            mRequestTagMap.remove(cancelSequenceId);
                        }
                    }
                    // Each failure increments the instance counter that a success resets to zero.
                    if (getReactApplicationContext() != null && getReactApplicationContext().hasReactInstance()) {
                        CRNInstanceInfo instanceInfo = getCurrentReactContext().getCRNInstanceInfo();
                        if (instanceInfo != null) {
                            ++instanceInfo.fetchFailCount;
                        }
                    }

                    long fetchTimeInterval = System.currentTimeMillis() - fetchStartTime;

                    LogUtil.e(TAG, "http on failed" + finalRequestUrl + ", cost:" + fetchTimeInterval, e);
                }
            };


            // A string JS body (bodyData null) is parsed with fastjson here; the response is
            // deserialized into an org.json JSONObject.
            CTHTTPRequest<JSONObject> httpRequest = CTHTTPRequest.buildHTTPRequest(
                    finalRequestUrl,
                    bodyData == null ? JSON.parseObject(rnHttpReq.body) : bodyData,
                    JSONObject.class)
                    .timeout(rnHttpReq.timeout)
                    .httpHeaders(rnHttpReq.headers)
                    .setCallbackToMainThread(false)
                    .disableSOTPProxy(rnHttpReq.disableSOTPProxy)
                    .setNeedRetry(rnHttpReq.needRetry)
                    .setPCIRequest(rnHttpReq.isPCIRequest)
                    .setDisableDefaultRetry(rnHttpReq.disableDefaultRetry)
                    .enableEncrypt(rnHttpReq.enableEncrypt)
                    .from("CRN")
                    ;
            if (rnHttpReq.extLogInfo != null) {
                httpRequest.extLogInfo(rnHttpReq.extLogInfo);
            }
            // either flag requests immediate sending
            if ((rnHttpReq.sendStrategy != null && rnHttpReq.sendStrategy.sendImmediately) ||
                    rnHttpReq.sendImmediately) {
                httpRequest.setSendImmediately(true);
            }
            httpRequest.isPreload = rnHttpReq.isPreload;
            // Common-head insertion by the client is turned off; for SOA bodies the head was
            // already placed into bodyData above.
            httpRequest.setUseCommonHead(false);


            if (rnHttpReq.cachePolicy != null) {
                // cacheExpireTime is scaled by 1000; a location of MEM_AND_DISK or MEM_DISK in any
                // case selects MEN_DISK, and anything else selects MEM.
                CTHTTPClient.CacheConfig cacheConfig = new CTHTTPClient.CacheConfig(

                        rnHttpReq.cachePolicy.cacheExpireTime * 1000,
                        rnHttpReq.cachePolicy.enableCache,
                        ("MEM_AND_DISK".equalsIgnoreCase(rnHttpReq.cachePolicy.cacheLocation) ||
                                "MEM_DISK".equalsIgnoreCase(rnHttpReq.cachePolicy.cacheLocation)) ?
                                CTHTTPClient.CacheConfig.CacheLocation.MEN_DISK :
                                CTHTTPClient.CacheConfig.CacheLocation.MEM);

                if (rnHttpReq.cachePolicy.cacheKey != null) {
                    cacheConfig.cacheKey = rnHttpReq.cachePolicy.cacheKey;
                }
                cacheConfig.readCache = !rnHttpReq.cachePolicy.disableReadCache;
                cacheConfig.removeCacheWhenUsedOnce = rnHttpReq.cachePolicy.removeCacheWhenUsedOnce;

                httpRequest.cacheConfig(cacheConfig);
            }


            // Only a case-insensitive "get" sends GET; any other method value is sent as POST.
            if (StringUtil.equalsIgnoreCase(rnHttpReq.method, "get")) {
                httpRequest.method(CTHTTPRequest.HTTPMethod.GET);
            } else {
                httpRequest.method(CTHTTPRequest.HTTPMethod.POST);
            }
            // Registered before sending, so a fast callback can still find and remove the entry
            // and cancelFetch can reach it while it is in flight. A repeated sequenceId replaces
            // the earlier request, which can then no longer be cancelled by id.
            if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                synchronized (mRequestTagMap) {
                    mRequestTagMap.put(cancelSequenceId, httpRequest);
                }
            }
            CTHTTPClient.getInstance().sendRequest(httpRequest, httpCallback);


        } catch (Exception e) {
            // Setup failures, such as an unparsable string body, reject with code -1.
            promise.reject("-1", "android inner error:" + e.getMessage(), e);
            e.printStackTrace();
        }
    }


    /**
     * Turns SOA error fields into a JS array of {ErrorCode, Message}. It returns null for a null
     * or empty list, skips null items, and on an exception returns the items added so far.
     */
    private WritableNativeArray formatErrorFields(List<CTSOAReponseBean.SOAReponseErrorFields> errorFields) {
        if (errorFields == null || errorFields.size() < 1) {
            return null;
        }
        WritableNativeArray writableNativeArray = new WritableNativeArray();
        try {
            for (int i = 0; i < errorFields.size(); i++) {
                CTSOAReponseBean.SOAReponseErrorFields errorFieldItem = errorFields.get(i);
                if (errorFieldItem == null) {
                    continue;
                }
                WritableNativeMap userInfoItem = new WritableNativeMap();
                userInfoItem.putString("ErrorCode", errorFieldItem.ErrorCode);
                userInfoItem.putString("Message", errorFieldItem.Message);
                writableNativeArray.pushMap(userInfoItem);
            }


        } catch (Exception e) {
            LogUtil.e(TAG, "formatErrorFields exception", e);
        }
        return writableNativeArray;

    }

    /**
     * Text variant of fetch for __crn_fetchText. The body comes back as raw bytes and reaches JS
     * as a UTF-8 string under result, with cache metadata and optional headers but no timing
     * fields and no V3 key. Cancel registration, failure counting and error shaping follow fetch.
     */
    private void handleFetchText(
            final RNHttpParams rnHttpReq,
            final Map<String, Object> bodyData,
            final String finalRequestUrl,
            final boolean finalCallbackWithString,
            final Promise promise
    ) {
        final String cancelSequenceId = rnHttpReq != null ? rnHttpReq.sequenceId : null;
        final boolean needResponseHeaders = rnHttpReq != null ? rnHttpReq.needResponseHeaders : false;

        CTHTTPCallback<byte[]> textCallback = new CTHTTPCallback<byte[]>() {
            @Override
            public void onResponse(CTHTTPResponse<byte[]> response) {

                try {

                    if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                        synchronized (mRequestTagMap) {
                            mRequestTagMap.remove(cancelSequenceId);
                        }
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        byte[] data = response.responseBean;
                        // Null or empty bytes give an empty string; a decode error leaves result
                        // absent, but the promise still resolves.
                        String dataText = data != null && data.length > 0 ? new String(data, "utf-8") : "";
                        jsonObject.put("result", dataText);
                    } catch (Exception e) {
                        Log.e("NativeCRNHTTPClientModule_fetch_text", "get response bean error:" + e.toString());
                    }

                    // Cache fields match fetch, with cachedTime in seconds, so 1200 becomes 1.2.
                    if (response.fromCache) {
                        jsonObject.put("__isFromCache", response.fromCache);
                        jsonObject.put("__saveCacheTimestamp", response.saveCacheTimestamp);
                        jsonObject.put("__cachedTime", response.cachedTime / 1000.0F);
                    }
                    if (needResponseHeaders) {
                        jsonObject.put("responseHeaders", responseHeaderToJSONObject(response));
                    }

                    // Logs the whole result at warn level on every success.
                    Log.w("crn error http res ", jsonObject.toString());

                    if (finalCallbackWithString) {
                        promise.resolve(jsonObject.toString());
                    } else {
                        promise.resolve(ReactNativeJson.convertJsonToMap(jsonObject));
                    }

                    // A success resets the same failure counter that fetch uses.
                    if (getReactApplicationContext() != null && getReactApplicationContext().hasReactInstance()) {
                        CRNInstanceInfo instanceInfo = getCurrentReactContext().getCRNInstanceInfo();
                        if (instanceInfo != null) {
                            instanceInfo.fetchFailCount = 0;
                        }
                    }


                } catch (Exception e) {
                    // Any failure while building or delivering the result rejects with code -1.
                    promise.reject("-1", "json error!:" + e.toString(), e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(CTHTTPError error) {

                Exception e;
                if (error.exception != null) {
                    e = error.exception;
                } else {
                    e = new Exception("CRNHttpClient fetch failed");
                }
                // Same SOA acknowledgement detail as fetch, but this userInfo carries no
                // __statusCode.
                WritableNativeMap userInfo = new WritableNativeMap();
                if (error.exception != null && error.exception.errorCode == -9002 && error.exception.getCause() != null && error.exception.getCause() instanceof SOAACKException) {
                    SOAACKException clientException = (SOAACKException) error.exception.getCause();
                    CTSOAReponseBean reposneStatus = clientException.responseStatus;

                    if (reposneStatus.Errors != null && reposneStatus.Errors.size() > 0) {
                        CTSOAReponseBean.SOAReponseErrors errors = reposneStatus.Errors.get(0);
                        if (errors != null) {
                            userInfo.putString("Message", errors.Message);
                            userInfo.putString("ErrorCode", errors.ErrorCode);
                            userInfo.putString("SeverityCode", errors.SeverityCode);
                            userInfo.putString("ErrorClassification", errors.ErrorClassification);
                            WritableNativeArray errorFields = formatErrorFields(errors.ErrorFields);
                            if (errorFields != null && errorFields.size() > 0) {
                                userInfo.putArray("ErrorFields", errorFields);
                            }
                        }

                    }
                }

                Log.w("crn error http res fail ", e.getMessage());

                try {
                    // Guarded for the same reason as in fetch, so that cleanup and counting still
                    // run.
                    promise.reject("-1", "load error:" + e.getMessage() + ", statusCode:" + error.statusCode, e, userInfo);
                } catch (Exception e2) {
                }
                if (!StringUtil.emptyOrNull(cancelSequenceId)) {
                    synchronized (mRequestTagMap) {
                        mRequestTagMap.remove(cancelSequenceId);
                    }
                }

                if (getReactApplicationContext() != null && getReactApplicationContext().hasReactInstance()) {
                    CRNInstanceInfo instanceInfo = getCurrentReactContext().getCRNInstanceInfo();
                    if (instanceInfo != null) {
                        ++instanceInfo.fetchFailCount;
                    }
                }

                LogUtil.e("NativeCRNHTTPClientModule_fetch_text", "http on failed" + finalRequestUrl, e);
            }
        };

        // The body is the map with its head when fetch built one; otherwise it is the raw string
        // when bodyIsString is set, or that string parsed by fastjson.
        Object requestBody = bodyData;
        boolean bodyIsString = rnHttpReq != null ? rnHttpReq.bodyIsString : false;
        if (bodyData == null) {
            requestBody = rnHttpReq.body;
            if (!bodyIsString) {
                requestBody = JSON.parseObject(rnHttpReq.body);
            }
        }

        // Response type byte[] leaves the body undecoded so it can be returned as text.
        CTHTTPRequest<byte[]> httpRequest = CTHTTPRequest.buildHTTPRequest(
                finalRequestUrl,
                requestBody,
                byte[].class
        )
                .timeout(rnHttpReq.timeout)
                .httpHeaders(rnHttpReq.headers)
                .setCallbackToMainThread(false)
                .disableSOTPProxy(rnHttpReq.disableSOTPProxy)
                .setNeedRetry(rnHttpReq.needRetry)
                .setPCIRequest(rnHttpReq.isPCIRequest)
                .enableEncrypt(rnHttpReq.enableEncrypt)
                .from("CRN")
        ;
        if (rnHttpReq.extLogInfo != null) {
            httpRequest.extLogInfo(rnHttpReq.extLogInfo);
        }
        // either flag requests immediate sending
        if ((rnHttpReq.sendStrategy != null && rnHttpReq.sendStrategy.sendImmediately) ||
                rnHttpReq.sendImmediately) {
            httpRequest.setSendImmediately(true);
        }
        httpRequest.isPreload = rnHttpReq.isPreload;
        httpRequest.setUseCommonHead(false);


        if (rnHttpReq.cachePolicy != null) {
            CTHTTPClient.CacheConfig cacheConfig = new CTHTTPClient.CacheConfig(

                    rnHttpReq.cachePolicy.cacheExpireTime * 1000,
                    rnHttpReq.cachePolicy.enableCache,
                    ("MEM_AND_DISK".equalsIgnoreCase(rnHttpReq.cachePolicy.cacheLocation) ||
                            "MEM_DISK".equalsIgnoreCase(rnHttpReq.cachePolicy.cacheLocation)) ?
                            CTHTTPClient.CacheConfig.CacheLocation.MEN_DISK :
                            CTHTTPClient.CacheConfig.CacheLocation.MEM);

            if (rnHttpReq.cachePolicy.cacheKey != null) {
                cacheConfig.cacheKey = rnHttpReq.cachePolicy.cacheKey;
            }
            cacheConfig.readCache = !rnHttpReq.cachePolicy.disableReadCache;
            cacheConfig.removeCacheWhenUsedOnce = rnHttpReq.cachePolicy.removeCacheWhenUsedOnce;

            httpRequest.cacheConfig(cacheConfig);
        }


        if (StringUtil.equalsIgnoreCase(rnHttpReq.method, "get")) {
            httpRequest.method(CTHTTPRequest.HTTPMethod.GET);
        } else {
            httpRequest.method(CTHTTPRequest.HTTPMethod.POST);
        }
        // Registered before sending, as in fetch, so cancelFetch and the callbacks can find it.
        if (!StringUtil.emptyOrNull(cancelSequenceId)) {
            synchronized (mRequestTagMap) {
                mRequestTagMap.put(cancelSequenceId, httpRequest);
            }
        }
        CTHTTPClient.getInstance().sendRequest(httpRequest, textCallback);
    }


    /**
     * Reads the sequenceId from the same params shape as fetch and removes the entry under the
     * lock, so the completion callback's later remove does nothing. A stored CTHTTPRequest is
     * cancelled through the HTTP client, and a stored String is passed to the SOTP manager as a
     * request id. A missing, empty or already completed id does nothing.
     */
    @Override
    public void cancelFetch(String url, ReadableMap requestParams) {
        RNHttpParams rnHttpReq = ReactNativeJson.convertToPOJO(requestParams, RNHttpParams.class);
        String cancelSequenceId = rnHttpReq != null ? rnHttpReq.sequenceId : null;
        if (!StringUtil.emptyOrNull(cancelSequenceId)) {
            Object httpRequestObject;
            synchronized (mRequestTagMap) {
                httpRequestObject = mRequestTagMap.remove(cancelSequenceId);
            }
            if (httpRequestObject != null && httpRequestObject instanceof CTHTTPRequest) {
                CTHTTPRequest<JSONObject> httpRequest = (CTHTTPRequest<JSONObject>) httpRequestObject;
                CTHTTPClient.getInstance().cancelRequest(httpRequest);
            } else if (httpRequestObject != null && httpRequestObject instanceof String) {
                //sotp
                CtripAppHttpSotpManager.cancelRequest((String) httpRequestObject);
            }
        }
    }

    /**
     * Deletes the client cache entry only when cacheKey is present and is a string; otherwise
     * nothing happens.
     */
    @Override
    public void removeCache(ReadableMap userParams) {
        if (userParams.hasKey("cacheKey") && userParams.getType("cacheKey") == ReadableType.String) {
            String cacheKey = userParams.getString("cacheKey");
            CTHTTPClient.getInstance().removeCache(cacheKey);
        }
    }

    /**
     * Synchronous read of a cached response as a JSON string, with the same cache metadata fields
     * as fetch. It returns null when cacheKey is missing or not a string, or when no cached bean
     * exists. Each call with a string key first records a usage metric.
     */
    @Override
    public String getCacheResponseString(ReadableMap userParams) {
        if (userParams.hasKey("cacheKey") && userParams.getType("cacheKey") == ReadableType.String) {
            traceUsed();
            String cacheKey = userParams.getString("cacheKey");
            CTHTTPResponse<JSONObject> response = CTHTTPClient.getInstance().getCache(cacheKey,
                    DefaultCTHTTPConvertProvider.getInstance().orgJSONResponseDeserializer, JSONObject.class);

            if (response != null && response.responseBean != null) {
                if (response.fromCache) {
                    try {
                        response.responseBean.put("__isFromCache", response.fromCache);
                        response.responseBean.put("__saveCacheTimestamp", response.saveCacheTimestamp);
                        response.responseBean.put("__cachedTime", response.cachedTime / 1000.0F);

                    } catch (Exception e) {
                        LogUtil.e(TAG, "getCacheResponse exception.", e);
                    }
                }

                if (LogUtil.xlgEnabled()) {
                    LogUtil.e("ReactNative", "InvokeSOACallback getCacheResponseString success: true, fromCache:" + response.fromCache + ", url:" + ReactNativeJson.convertMapToFastJson(userParams).toJSONString());
                }

                return response.responseBean.toString();
            }
        }
        return null;
    }

    /**
     * Counts one use of getCacheResponseString per call, tagged with the instance's product name
     * when the context is bridgeless; any failure is swallowed so the reporting never affects the
     * read.
     */
    private void traceUsed() {
        try {
            ReactApplicationContext reactApplicationContext = getReactApplicationContext();

            String productName = "";

            if (reactApplicationContext != null && getReactApplicationContext() instanceof BridgelessReactContext) {
                BridgelessReactContext crnContext = (BridgelessReactContext) getReactApplicationContext();
                if (crnContext != null && crnContext.getCRNInstanceInfo() != null) {
                    CRNInstanceInfo instanceInfo = crnContext.getCRNInstanceInfo();
                    productName = instanceInfo.inUseProductName;
                }
            }

            HashMap<String, Object> bizTag = new HashMap<>();
            bizTag.put("productName", StringUtil.isNotEmpty(productName) ? productName : "");
            bizTag.put("functionName", "getCacheResponseString");
            UBTLogUtil.logMetric("o_crn_native_api_used", 1, bizTag);
        } catch (Exception e) {

        }
    }

    /**
     * Synchronous cache read that returns a native map. In V3 mode the cached bytes are parsed
     * straight into a map marked isV3; otherwise they go through org.json and a conversion step.
     * An empty map means there was no string cacheKey or nothing was cached.
     */
    @Override
    public WritableMap getCacheResponse(ReadableMap requestParams) {

        // nanoTime base for nativeCostTime, reported in ms, so 3,500,000 ns gives "3.5".
        long cacheStartTime = System.nanoTime();

        if (requestParams.hasKey("cacheKey") && requestParams.getType("cacheKey") == ReadableType.String) {

            String cacheKey = requestParams.getString("cacheKey");

            // When true, the entry is deleted after a successful read, which makes the cached
            // response one-shot.
            boolean isFetchFromCache = false;
            try {
                if (requestParams != null && requestParams.hasKey("__crn_fetch_from_cache")) {
                    isFetchFromCache = requestParams.getBoolean("__crn_fetch_from_cache");
                }
            } catch (Throwable e) {
                // keep the cache when the flag cannot be read
            }

            if (getReactApplicationContext() != null && getReactApplicationContext().hasReactInstance()) {
                CRNInstanceInfo instanceInfo = getCurrentReactContext().getCRNInstanceInfo();
                // The V3 branch returns either the map or an empty map, and never falls through to
                // the org.json read below.
                if (instanceInfo != null && instanceInfo.getV3Status()) {

                    CTHTTPResponse<WritableNativeMap> response = CTHTTPClient.getInstance().getCache(cacheKey, icthttpResponseDeserializePolicy, WritableNativeMap.class);

                    if (response != null && response.responseBean != null) {
                        if (response.fromCache) {
                            try {
                                response.responseBean.putBoolean("__isFromCache", response.fromCache);
                                response.responseBean.putDouble("__saveCacheTimestamp", response.saveCacheTimestamp);
                                response.responseBean.putDouble("__cachedTime", response.cachedTime / 1000.0F);

                            } catch (Exception e) {
                                LogUtil.e(TAG, "getCacheResponse exception.", e);
                            }
                        }

                        if (isFetchFromCache) {
                            CTHTTPClient.getInstance().removeCache(cacheKey);
                        }

                        if (LogUtil.xlgEnabled()) {
                            LogUtil.e("ReactNative", "InvokeSOACallback getCacheResponse success: true, fromCache:" + response.fromCache + ", url:" + ReactNativeJson.convertMapToFastJson(requestParams).toJSONString());
                        }
                        // No conversion happens between these two readings in this branch;
                        // nativeCostTime is the lookup time in ms.
                        long startTestTime = System.nanoTime();
                        double jsonTime = System.nanoTime() - startTestTime;
                        response.responseBean.putString("nativeJsonTime", String.valueOf(jsonTime / 1000000.0));
                        response.responseBean.putString("nativeCostTime", String.valueOf((startTestTime - cacheStartTime) / 1000000.0));
                        response.responseBean.putBoolean("isV3", true);
                        LogUtil.i(TAG, "is V3");
                        return response.responseBean;

                    }

                    return new WritableNativeMap();
                }
            }


            CTHTTPResponse<JSONObject> response = CTHTTPClient.getInstance().getCache(cacheKey,
                    DefaultCTHTTPConvertProvider.getInstance().orgJSONResponseDeserializer, JSONObject.class);

            if (response != null && response.responseBean != null) {
                if (response.fromCache) {
                    try {
                        response.responseBean.put("__isFromCache", response.fromCache);
                        response.responseBean.put("__saveCacheTimestamp", response.saveCacheTimestamp);
                        response.responseBean.put("__cachedTime", response.cachedTime / 1000.0F);

                    } catch (Exception e) {
                        LogUtil.e(TAG, "getCacheResponse exception.", e);
                    }
                }

                if (isFetchFromCache) {
                    CTHTTPClient.getInstance().removeCache(cacheKey);
                }

                if (LogUtil.xlgEnabled()) {
                    LogUtil.e("ReactNative", "InvokeSOACallback getCacheResponse success: true, fromCache:" + response.fromCache + ", url:" + ReactNativeJson.convertMapToFastJson(requestParams).toJSONString());
                }

                // Here nativeJsonTime measures the JSON-to-map conversion in ms.
                long startTestTime = System.nanoTime();
                WritableNativeMap writableNativeMap = ReactNativeJson.convertJsonToMap(response.responseBean);

                writableNativeMap.putString("nativeJsonTime", String.valueOf((System.nanoTime() - startTestTime) / 1000000.0));
                writableNativeMap.putString("nativeCostTime", String.valueOf((startTestTime - cacheStartTime) / 1000000.0));

                return writableNativeMap;
            }
        }

        return new WritableNativeMap();
    }


    /**
     * Callers rely on the context being a BridgelessReactContext; any other context makes this
     * cast throw ClassCastException.
     */
    private BridgelessReactContext getCurrentReactContext() {
        return (BridgelessReactContext) getReactApplicationContext();
    }


    /**
     * Second half of a V3 fetch: JS passes the responseV3Key and gets the stored body back once as
     * a native map. An unknown key returns an empty map, and so does a repeated key after a
     * successful read, because both store entries are removed on read.
     */
    @Override
    public WritableMap getFetchResponse(ReadableMap requestParams) {

        if (!requestParams.hasKey("key")) {
            return new WritableNativeMap();
        }
        String key = requestParams.getString("key");

        Log.i(TAG, "is fetch V3");
        // The instance's V3 status picks the conversion: CRNMapParser on the raw string, or
        // conversion of the stored JSONObject.
        boolean isFetchV3 = false;
        if (getReactApplicationContext() != null && getReactApplicationContext().hasReactInstance()) {
            CRNInstanceInfo instanceInfo = getCurrentReactContext().getCRNInstanceInfo();
            if (instanceInfo != null) {
                isFetchV3 = instanceInfo.getV3Status();
            }
        }

        String responseJsonstring = mFetchKey2Response.get(key);
        if(StringUtil.isEmpty(responseJsonstring)){
            return new WritableNativeMap();
        }
        String resposneString = new String(responseJsonstring);

        // When CRNConfig.enableMapperCompare is on, a background check parses the string both ways
        // and logs whether the two maps print the same, tagged with the product name; if parsing
        // fails, it logs the exception message instead.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                if (resposneString != null) {
                    if (CRNConfig.enableMapperCompare()) {

                        HashMap<String, Object> tags = new HashMap<>();
                        String productName;
                        WritableNativeMap writableNativeMap1;
                        WritableNativeMap writableNativeMap2;

                        try {
                            writableNativeMap1 = (WritableNativeMap) CRNMapParser.parseFromString(resposneString);
                            writableNativeMap2 = ReactNativeJson.convertJsonToMap(new JSONObject(resposneString));

                            productName = "";
                            if (getReactApplicationContext().hasReactInstance() && getCurrentReactContext().getCRNInstanceInfo() != null) {
                                productName = getCurrentReactContext().getCRNInstanceInfo().inUseProductName;
                            }
                            if (writableNativeMap2 == null || writableNativeMap1 == null) {
                                return;
                            }

                        } catch (Exception e) {
                            tags.put("compareResult", false);
                            tags.put("hasException", true);
                            tags.put("errMsg", e.getMessage());
                            tags.put("productName", "");
                            UBTLogUtil.logMetric("o_crn_v3_test", 1, tags);
                            return;
                        }

                        tags.put("compareResult", writableNativeMap2.toString().equals(writableNativeMap1.toString()));
                        tags.put("hasException", false);
                        tags.put("productName", productName);
                        UBTLogUtil.logMetric("o_crn_v3_test", 1, tags);

                    }
                }
            }
        });

        // A conversion error escapes as a RuntimeException, and in that case the raw-response
        // entry is not removed.
        WritableNativeMap responseV3Map = new WritableNativeMap();
        try{
            if (isFetchV3) {
                responseV3Map = (WritableNativeMap) CRNMapParser.parseFromString(responseJsonstring);
                mFetchKey2Json.remove(key);
                Log.i(TAG, "is V3 map");
            } else {
                responseV3Map = ReactNativeJson.convertJsonToMap(mFetchKey2Json.get(key));
                mFetchKey2Json.remove(key);
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }

        mFetchKey2Response.remove(key);
        return responseV3Map;
    }

    /**
     * A network hook registered in CRNConfig answers first; otherwise the HTTP client reports
     * whether a request with this cache key is in flight. Without a string cacheKey the answer is
     * false.
     */
    @Override
    public boolean isSameRequestOnRoad(ReadableMap userParams) {
        if (userParams.hasKey("cacheKey") && userParams.getType("cacheKey") == ReadableType.String) {
            String cacheKey = userParams.getString("cacheKey");

            if (CRNConfig.getContextConfig().getCRNNetworkHook() != null) {
                return CRNConfig.getContextConfig().getCRNNetworkHook().isSameRequestOnRoad(cacheKey);
            }
            return CTHTTPClient.getInstance().isOnRoad(cacheKey);

        }
        return false;
    }


    /**
     * Synchronous snapshot of app identity values for JS to build request heads; auth and sauth
     * both carry the user auth value.
     */
    @Override
    public WritableMap getRequestHeader() {
        WritableMap userInfo = new WritableNativeMap();
        userInfo.putString("syscode", AppInfoConfig.getSystemCode());
        userInfo.putString("lang", AppInfoConfig.getAppLanguage());
        userInfo.putString("auth", AppInfoConfig.getUserAuth());
        userInfo.putString("cid", AppInfoConfig.getClientId());
        userInfo.putString("ctok", "");
        userInfo.putString("cver", AppInfoConfig.getAppInnerVersionCode());
        userInfo.putString("sid", AppInfoConfig.getSourceId());
        userInfo.putString("sauth", AppInfoConfig.getUserAuth());
        userInfo.putString("appid", AppInfoConfig.getAppId());
        return userInfo;
    }


    /**
     * Protocol-buffer cache reads are answered with a rejection carrying an IllegalStateException.
     */
    @Override
    public void getPBCacheResponse(ReadableMap requestParams, Promise promise) {
        promise.reject(new IllegalStateException("parameters is invalid"));
    }


    /**
     * This spec overload rejects with an IllegalStateException, and does nothing when the promise
     * is null.
     */
    @Override
    public void sendPBRequest(String url, ReadableMap requestParams, ReadableMap data, Promise promise) {
        if (promise != null) {
            promise.reject(new IllegalStateException("Call the sendPBRequest method error."));
        }
    }


    /**
     * The ByteBuffer overload is exposed as a React method and rejects with code -1.
     */
    @ReactMethod
    public void sendPBRequest(String url, ReadableMap requestParams, ByteBuffer data, final Promise promise) {
        promise.reject("-1", "android crn pbRequest inner error");
    }

    /**
     * Reads crn_add_soa_head_enable from the CommunicationConfig mobile config; a missing model, a
     * missing key or an exception yields true, so merging is on by default.
     */
    private boolean needAddCommonHeadEnable() {
        boolean disable = true;
        try {
             CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig");
            if(model != null && model.configJSON() != null){
                disable = model.configJSON().optBoolean("crn_add_soa_head_enable", true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return disable;
    }

    /**
     * Reports the JS-supplied head next to the common head on a background thread, so serializing
     * them does not delay fetch. It is gated by logCustomerSOAHeadEnable and skipped when the body
     * has no head.
     */
    private void logCustomerSOAHead(final String url , final Map<String, Object> bodyData ,  final com.alibaba.fastjson.JSONObject commonHead) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!logCustomerSOAHeadEnable()){
                        return;
                    }
                    if(bodyData != null && bodyData.containsKey("head")) {

                        String head = JSON.toJSONString(bodyData.get("head"));

                        Map<String, Object> tags = new HashMap<>();
                        tags.put("path", url);
                        tags.put("head", head);
                        tags.put("commonHead", commonHead == null ? "" : commonHead.toJSONString());

                        UBTLogUtil.logDevTrace("o_custom_soa_head", tags);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same lookup as needAddCommonHeadEnable, but for the customSoaHeadReport key, and it also
     * defaults to true.
     */
    private boolean logCustomerSOAHeadEnable() {
        boolean disable = true;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("CommunicationConfig");
            if (model != null && model.configJSON() != null) {
                disable = model.configJSON().optBoolean("customSoaHeadReport", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disable;
    }


    /**
     * Copies the response headers into a flat JSON object; null or empty headers give {}, and an
     * exception keeps the headers copied so far.
     */
    private <M> JSONObject responseHeaderToJSONObject(CTHTTPResponse<M> response) {
        JSONObject jsonObject = new JSONObject();
        if (response != null && response.headers != null) {
            try {
                if (!response.headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Optional replacement for the client's on-road check, fetched from CRNConfig's context config
     * in isSameRequestOnRoad.
     */
    public interface CRNNetworkHook {
        boolean isSameRequestOnRoad(String cacheKey);
    }

    /**
     * Host hook that fetch applies to the URL after from is appended; its return value is the URL
     * that is sent and used for the SOA head.
     */
    public interface CRNHTTPInterceptor {
        /**
         * CRN发起网络请求 给宿主侧一次url变换的机会
         */
        String onInterceptUrl(String Url);
    }

}
