/*
 * Describes one HTTP request for a response model of type `M`. Most setters store a value and
 * return `this`, so settings can be chained after `buildHTTPRequest`. Each instance gets its own
 * request tag, `traceIDV2` and `tripTraceId` when it is created, and a tag set later replaces the
 * generated one. The class also holds a map of extra log entries and a list of test steps that can
 * be joined into one string.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.control.CTNetworkControlWrapper;
import ctrip.android.httpv2.control.RequestControlPriority;
import ctrip.android.httpv2.converter.ICTHTTPConvertProvider;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;

@ProguardKeep
public class CTHTTPRequest<M> {

    /**
     * Field initializers run before the constructor body, so `CtripHTTPClientV2.kDefaultTimeout`
     * replaces the 15000 written on the `timeout` field.
     */
    public CTHTTPRequest() {
        timeout = CtripHTTPClientV2.kDefaultTimeout;
    }

    /**
     * Same as `buildHTTPRequest` with fastjson's `JSONObject` as the response class.
     */
    public static CTHTTPRequest<JSONObject> buildHTTPRequestForJson(String url, Object body) {
        return buildHTTPRequest(url, body, JSONObject.class);
    }

    /**
     * Sets only the URL, body and response class; everything else keeps its defaults, such as POST
     * and the default timeout.
     */
    public static <M> CTHTTPRequest<M> buildHTTPRequest(String url, Object body, Class<M> modelClass) {
        CTHTTPRequest<M> request = new CTHTTPRequest<>();
        request.url = url;
        request.bodyData = body;
        request.responseClass = modelClass;

        return request;
    }
    /**
     * A null key is ignored. The map is created here because `extLogInfo` can replace it with
     * null.
     */
    protected void putExtInfo(String key, String value){
        if (key == null){
            return;
        }
        if (this.extInfo == null){
            this.extInfo = new HashMap<>();
        }
        this.extInfo.put(key, value);
    }
    /**
     * Retry flags start as `disableRetry` true, `needRetry` false and `disableDefaultRetry` false.
     */
    @Deprecated
    protected boolean disableRetry = true;
    protected boolean needRetry = false;
    protected boolean disableDefaultRetry = false;
    protected long timeout = 15000;
    protected boolean sendImmediately = false;

    protected String from;
    protected String url;
    protected Object bodyData;
    protected Class<M> responseClass;
    protected Map<String, String> httpHeaders;
    private CTNetworkControlWrapper controlTask;
    public boolean isPreload;

    protected HTTPMethod method = HTTPMethod.POST;
    protected MediaType mediaType = null;
    /**
     * Each new instance gets a fresh tag from `generateRequestTag`, and `setRequestTag` can
     * replace it.
     */
    protected String requestTag = generateRequestTag();

    protected CTHTTPClient.CacheConfig cacheConfig = null;
    protected ICTHTTPConvertProvider convertProvider;
    protected ICTHTTPCachePolicy cachePolicy;
    protected CTHTTPClient.RetryConfig retryConfig;
    protected Boolean enableRoad;
    protected BadNetworkConfig badNetworkConfig;
    private RequestControlPriority queuePriority;

    public boolean skipInterceptor;

    public boolean skipAutoSetCookie;
    /**
     * Exceptions from adding a step are printed and swallowed, so recording a step never throws to
     * the caller.
     */
    public void addTestStep(String testStep) {
        try {
            if (testSteps != null)
                testSteps.add(testStep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each step is followed by "-", so ["a", "b"] gives "a-b-". An empty list gives "", and any
     * exception also leaves whatever was built so far.
     */
    public String getTestStep() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (testSteps != null && !testSteps.isEmpty()) {
                for (String string : testSteps) {
                    stringBuilder.append(string + "-");
                }
            }
        } catch (Exception e) {}
        return stringBuilder.toString();
    }
    private List<String> testSteps = new ArrayList<>();
    /**
     * Hashes the nanosecond clock joined with a random UUID. If UUID generation throws, only the
     * clock value is hashed, so two tags made at the same nanosecond could then collide.
     */
    private static String generateRequestTag() {
        long nanoTime = System.nanoTime();
        String randomUUID = "";
        try {
            randomUUID = java.util.UUID.randomUUID().toString();
        } catch (Exception e) {
        }
        return MD5.hex(String.valueOf(nanoTime) + randomUUID);
    }
    public CTHTTPRequest<M> cacheConfig(CTHTTPClient.CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
        return this;
    }
    public CTHTTPRequest<M> cachePolicy(ICTHTTPCachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }
    public ICTHTTPCachePolicy cachePolicy() {
        return cachePolicy;
    }
    public CTHTTPRequest<M> convertProvider(ICTHTTPConvertProvider convertProvider) {
        this.convertProvider = convertProvider;
        return this;
    }
    @Deprecated
    public CTHTTPRequest<M> disableRetry(boolean disableRetry) {
        this.disableRetry = disableRetry;
        return this;
    }
    public CTHTTPRequest<M> disableSOTPProxy(boolean disableSOTPProxy) {
        this.disableSOTPProxy = disableSOTPProxy;
        return this;
    }
    public CTHTTPRequest<M> enableEncrypt(boolean enableEncrypt) {
        this.enableEncrypt = enableEncrypt;
        return this;
    }
    public CTHTTPRequest<M> from(String from) {
        this.from = from;
        return this;
    }
    public CTHTTPRequest<M> httpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
        return this;
    }
    public CTHTTPRequest<M> isSOA(boolean isSOA) {
        this.isSOA = isSOA;
        return this;
    }
    public CTHTTPRequest<M> mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }
    public CTHTTPRequest<M> method(HTTPMethod method) {
        this.method = method;
        return this;
    }
    public CTHTTPRequest<M> retryConfig(CTHTTPClient.RetryConfig retryConfig) {
        this.retryConfig = retryConfig;
        return this;
    }
    public CTHTTPRequest<M> setRequestTag(String requestTag) {
        this.requestTag = requestTag;
        return this;
    }
    public CTHTTPRequest<M> setSOAExtensions(List<SOAExtension> soaExtensions) {
        this.soaExtensions = soaExtensions;
        return this;
    }
    public CTHTTPRequest<M> setSendImmediately(boolean sendImmediately) {
        this.sendImmediately = sendImmediately;
        return this;
    }

    public CTHTTPRequest<M> timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }


    public CTHTTPRequest<M> url(String url) {
        this.url = url;
        return this;
    }
    public Object getBodyData() {
        return this.bodyData;
    }
    public CTNetworkControlWrapper getControlTask() {
        return this.controlTask;
    }
    public String getFrom() {
        return this.from;
    }
    public Map<String, String> getHttpHeaders() {
        return this.httpHeaders;
    }
    public HTTPMethod getMethod() {
        return this.method;
    }
    public RequestControlPriority getQueuePriority() {
        return this.queuePriority;
    }
    public String getRequestTag() {
        return this.requestTag;
    }
    public List<SOAExtension> getSoaExtensions() {
        return this.soaExtensions;
    }
    public long getTimeout() {
        return this.timeout;
    }
    public String getUrl() {
        return this.url;
    }
    public boolean isDisableDefaultRetry() {
        return this.disableDefaultRetry;
    }
    @Deprecated
    public boolean isDisableRetry() {
        return this.disableRetry;
    }
    public boolean isDisableSOTPProxy() {
        return this.disableSOTPProxy;
    }
    public boolean isEnableEncrypt() {
        return this.enableEncrypt;
    }
    public boolean isUseCommonHead() {
        return this.useCommonHead;
    }
    public CTHTTPRequest<M> setBadNetworkConfig(BadNetworkConfig badNetworkConfig) {
        this.badNetworkConfig = badNetworkConfig;
        return this;
    }
    public CTHTTPRequest<M> setCallbackToMainThread(boolean callbackToMainThread) {
        this.callbackToMainThread = callbackToMainThread;
        return this;
    }
    /**
     * Unlike most setters, `setControlTask` and `setQueuePriority` return void, so they cannot be
     * chained.
     */
    public void setControlTask(CTNetworkControlWrapper controlTask) {
        this.controlTask = controlTask;
    }
    public CTHTTPRequest<M> setDisableDefaultRetry(boolean disableRetryDefault) {
        this.disableDefaultRetry = disableRetryDefault;
        return this;
    }
    public CTHTTPRequest<M> setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
        return this;
    }
    public void setQueuePriority(RequestControlPriority requestControlPriority) {
        this.queuePriority = requestControlPriority;
    }
    public CTHTTPRequest<M> setSkipAutoSetCookie(boolean skipAutoSetCookie) {
        this.skipAutoSetCookie = skipAutoSetCookie;
        return this;
    }
    public CTHTTPRequest<M> setUseCommonHead(boolean useCommonHead) {
        this.useCommonHead = useCommonHead;
        return this;
    }
    public CTHTTPRequest<M> setPCIRequest(boolean PCIRequest) {
        this.isPCIRequest = PCIRequest;
        return this;
    }
    public boolean getIsPCIRequest(){ return this.isPCIRequest; }
    public boolean getIsSOA() {
        return isSOA;
    }
    protected List<SOAExtension> soaExtensions;
    protected boolean isSOA = false;
    protected boolean enableEncrypt = false;
    protected boolean disableSOTPProxy = false;
    protected boolean disableQuic = false;

    /**
     * Defaults: common head on, not a PCI request, callbacks to the main thread.
     */
    protected boolean useCommonHead = true;
    protected boolean isPCIRequest = false;
    protected boolean callbackToMainThread = true;

    /**
     * Starts as an empty map. `putExtInfo` adds entries to it, while `extLogInfo` replaces it as a
     * whole.
     */
    protected Map<String, String> extInfo = new HashMap<>();

    /**
     * Stored as a boxed `Boolean` that starts null, so "not set" stays separate from true and
     * false.
     */
    public void enableRoad(Boolean enableRoad) {
        this.enableRoad = enableRoad;
    }
    /**
     * Replaces the whole map, which discards any entries added earlier by `putExtInfo`.
     */
    public void extLogInfo(Map<String, String> extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Stays -1 until something sets it. Both trace IDs are generated once per instance at
     * construction.
     */
    public long requestAPIStartTime = -1;
    public String traceIDV2 = LogUtil.generateTraceID();
    public String tripTraceId = UUID.randomUUID().toString();

    /**
     * 请求渠道请求方式，HTTP支持GET，和POST
     */
    public enum HTTPMethod {
        GET,
        POST
    }
    /**
     * A name and value pair; the no-argument constructor leaves both null.
     */
    @ProguardKeep
    public static class SOAExtension {
        public String name;
        public String value;

        public SOAExtension() {
        }

        public SOAExtension(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
