/*
 * Sends asynchronous GET and POST requests through a process-wide OkHttp client. It adds shared
 * identity, cookie, signing and user-agent headers, then reports each outcome to the caller, to a
 * metrics log and to an optional observer. Each asynchronous send method builds an okhttp Request
 * and passes it to httpRealSendWithControl, which either hands it straight to _httpRealSend or
 * routes it through CTNetworkControlExecutor first. wrapCallbackWithTimeout stores a
 * RequestSaveBean in the static requestsHashMap keyed by that Request, and the first interceptor
 * finds it when the call actually starts and arms a delayed timeout message on sharedThread's
 * looper. Whichever comes first, the OkHttp callback or that message, removes the entry and
 * reports the outcome. The DNS, SSL pinning and debug settings are read only while the singleton
 * is built, so they must be set before the first getInstance().
 */
package ctrip.android.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.httpv2.CTHTTPException;
import ctrip.android.httpv2.CTHTTPMetricModel;
import ctrip.android.httpv2.CTHttpUtils;
import ctrip.android.httpv2.CtripHTTPUtils;
import ctrip.android.httpv2.control.CTNetworkControlConfig;
import ctrip.android.httpv2.control.CTNetworkControlExecutor;
import ctrip.android.httpv2.control.CTNetworkControlWrapper;
import ctrip.android.httpv2.event.CTHTTPNetEventListenerFactory;
import ctrip.android.util.NetworkConfigUtil;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.flipper.business.FlipperNetworkReportUtil;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.cookie.CTCookieManager;
import ctrip.foundation.sign.BaseSign;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static fields hold process-wide settings and the pending-request table shared by every call. The
 * two OkHttpClient instances, the block switch and the whitelist belong to the single instance
 * returned by getInstance().
 */
@SuppressWarnings("ALL")
public class CtripHTTPClientV2 {

    /**
     * Hook for reacting to anti-bot answers per domain. In this class the registered policy is
     * only stored and returned through the static setter and getter; nothing here invokes it.
     */
    public interface CtripHttpAntiBotPolicy {
        void antiBot(String domain, String antiBotFlag);
    }

    private static final String TAG = "CtripHTTPClientV2";
    public static final String CtripOKHttpCustomerTagKey = "";
    /**
     * Thread whose looper backs every OkHandler created in wrapCallbackWithTimeout, so all timeout
     * messages are queued on this one thread. The constructor starts it only while its state is
     * still NEW.
     */
    private static final CtripHTTPThread sharedThread = new CtripHTTPThread("CtripHTTPClient");
    /**
     * Pending requests keyed by the Request instance each send method builds.
     * wrapCallbackWithTimeout adds the entry, and the first interceptor stamps startTime and arms
     * the timer when the call leaves the dispatcher queue. The callback or the cancel path removes
     * it. A request with no entry, such as one from syncPostWithTimeout, simply runs without a
     * timer.
     */
    private static Map<Request, RequestSaveBean> requestsHashMap = new ConcurrentHashMap<>();
    /**
     * Client for ordinary traffic; every GET and POST uses it unless the parameter-object GET asks
     * for downloadOkClient.
     */
    private OkHttpClient okClient;
    private OkHttpClient downloadOkClient; // 下载用OkHttpClient
    /**
     * Read only in buildOkhttpClint, so changing it after the singleton exists has no effect on
     * either client.
     */
    static boolean debugMode = false;
    /**
     * When true, the GET and POST builders copy the stored cookie for the request URL from
     * CTCookieManager into a "cookie" header. That header replaces any cookie header the caller
     * passed.
     */
    private static boolean autoSetCookie = false;
    /**
     * Filled lazily from DeviceUtil.getUserAgent() on the first GET while it is still empty, or
     * set directly by setDefaultUserAgent. When non-empty it replaces any User-Agent the caller
     * supplied on GET requests.
     */
    private static String defaultUserAgent = null;
    public static final MediaType MediaType_JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Becomes true only when buildOkhttpClint installs a non-null dns, and hasSetDns() reports it.
     * A later setDns call does not change clients that are already built.
     */
    private static boolean hasSetDns = false;

    /**
     * Both this and dns are read only while the singleton builds its clients, so
     * setSSLPinningFactory and setDns must be called before the first getInstance().
     */
    private static SSLPinningFactory mSSLPinningFactory;
    private static Dns dns;
    /**
     * Optional process-wide listener told the URL of each finished request, plus the exception on
     * failure. Its calls sit inside try/catch blocks, so an observer that throws does not stop
     * delivery to the caller.
     */
    private static HttpResponseObserver httpResponseObserver;
    /**
     * When true, _httpRealSend fails each request whose final URL is not an exact entry in
     * blockWhiteList with error -122 instead of enqueuing it.
     */
    private boolean blockAllRequest = false;
    private List<String> blockWhiteList = new ArrayList<>();
    /**
     * Consecutive-failure counter per host. logHttpRequestFailCount only writes one fixed host
     * key, and getHttpRequestHostFailMapping hands this live map to readers.
     */
    private static Map<String, Long> hostFailCountMap = new ConcurrentHashMap<>();
    private static boolean antiBotV2Enable = false;
    private static CtripHttpAntiBotPolicy ctripHttpAntiBotPolicy;
    /**
     * Responses with code 429, 430, 431 or 432 are passed to CtripHTTPUtils.httpHandleAnitBot in
     * onResponse before the normal success or failure handling.
     */
    public static final int RESPONSE_CODE_429 = 429;
    public static final int RESPONSE_CODE_430 = 430;
    public static final int RESPONSE_CODE_431 = 431;
    public static final int RESPONSE_CODE_432 = 432;
    /**
     * Bounds used by formatTimeout. A requested timeout outside 5 000 to 120 000 ms falls back to
     * kDefaultTimeout, which CTHttpUtils.getDefaultTimeout derives from a 15 000 ms base.
     */
    public static final int kMinTimeout = 5 * 1000;
    public static final int kMaxTimeout = 120 * 1000;
    public static final int kDefaultTimeout = (int) CTHttpUtils.getDefaultTimeout(15 * 1000L);

    /**
     * Per-request bookkeeping stored in requestsHashMap. time is the timeout delay in
     * milliseconds, and message and mOkHandler form the armed timeout. inqueueTime is stamped when
     * the callback is wrapped and startTime when the first interceptor runs; their difference is
     * logged as okHttpQueueWaitTime.
     */
    @ProguardKeep
    public static class RequestSaveBean {
        public int time;
        public OkHandler mOkHandler;
        public Message message;
        public long startTime;
        public long inqueueTime;
    }

    /**
     * Lazy holder: the JVM builds INSTANCE once, on the first getInstance() call. The static
     * configuration the constructor reads is therefore whatever was set before that call.
     */
    private static class SingletonHolder {
        private static final CtripHTTPClientV2 INSTANCE = new CtripHTTPClientV2();
    }

    /**
     * Builds okClient, then downloadOkClient from the same configured builder, and caps requests
     * per host on each dispatcher. It then starts sharedThread. The state check under the lock
     * avoids a second start(), and an IllegalThreadStateException from a concurrent start is
     * printed rather than thrown.
     */
    private CtripHTTPClientV2() {
        OkHttpClient.Builder builder = buildOkhttpClint();
        okClient = builder.build();
        //超过并发调用，okhttp会把请求放入队列中,每次最大请求数
        okClient.dispatcher().setMaxRequestsPerHost(10);
        // Must follow okClient's build because it reuses the same builder, inheriting the
        // interceptors, timeouts, DNS and SSL settings configured there.
        downloadOkClientInit(builder);
        synchronized (sharedThread) {
            if (sharedThread.getState() == Thread.State.NEW) {
                try {
                    sharedThread.start();
                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the process-wide client. The first call triggers construction and freezes the DNS,
     * pinning and debug settings.
     */
    public static CtripHTTPClientV2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 取消请求
     *
     * @param requestTag
     */
    public void cancelRequest(final String requestTag) {
        // Empty tags are ignored and the method returns at once. The work runs on a background
        // thread: it first cancels matching OkHttp calls, then asks CTNetworkControlExecutor to
        // cancel the task with the same tag, so a request still held by network control is
        // cancelled there as well.
        if (TextUtils.isEmpty(requestTag)) {
            return;
        }
        if (okClient == null) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                cancelCallsWithTag(requestTag);
                CTNetworkControlExecutor.getInstance().cancelTask(requestTag);
            }
        });
    }

    /**
     * Cancels every queued or running OkHttp call whose untyped tag equals the given tag, then
     * logs one cancellation metric with error code -108. A cancelled call later ends in the
     * wrapped callback with isCanceled() true. That path drops the pending entry without calling
     * the caller's callback.
     */
    private void cancelCallsWithTag(Object tag) {
        if (null == tag) {
            return;
        }
        if (null == this.okClient) {
            return;
        }
        // Flipper上报
        if ((FlipperBusinessUtil.isTripToolsEnable()) || FlipperBusinessUtil.isAppConsoleEnable()) {
            Map<String, Object> errorInfo = new HashMap<>();
            errorInfo.put("isCancel", true);
            FlipperNetworkReportUtil.reportResponse((String) tag, "HTTP", null,
                    System.currentTimeMillis(), null, errorInfo, null, null, null);
        }

        // Holds the last matched request. If nothing matched it stays null, and
        // logHTTPRequestMetrics returns without logging, so an unknown tag produces no metric.
        Request currentRequest = null;
        boolean inWaitingQueue = false;
        boolean inRunningQueue = false;
        // Both dispatcher lists are walked while holding the Dispatcher class monitor.
        // queuedCalls() and runningCalls() return snapshot lists, so cancelling inside the loop
        // does not disturb the iteration.
        synchronized (this.okClient.dispatcher().getClass()) {

            for (Call call : this.okClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    currentRequest = call.request();
                    call.cancel();
                    inWaitingQueue = true;
                }
            }

            for (Call call : this.okClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    currentRequest = call.request();
                    call.cancel();
                    inRunningQueue = true;
                }
            }
        }
        // Records which lists held the tag; for example, a call found only among running calls
        // logs cancel_inQueen "0" and cancel_inRunning "1". The CtripHttpCancelRequest entry is
        // what makes logHTTPRequestMetrics pick the cancel model rather than success or fail.
        Map<String, String> cancleMap = new HashMap<String, String>();
        cancleMap.put("CtripHttpCancelRequest", "1");
        cancleMap.put("cancel_inQueen", (inWaitingQueue ? "1" : "0"));
        cancleMap.put("cancel_inRunning", (inRunningQueue ? "1" : "0"));
        logHTTPRequestMetrics(currentRequest, null, "-108", "ctrip http cancel request", (HashMap) cancleMap, 0, false,
                false, 0, null);
    }

    /**
     * The shorter overloads each fill in one more default and delegate to the next. They end in
     * the full GET method with requestPath 4, redirects followed and no control wrapper. An empty
     * requestTag there means one is derived from the URL.
     */
    public String asyncGetWithTimeout(String getUrl, Map<String, String> paramMap, final CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncGetWithTimeout(getUrl, paramMap, responseCallback, timeout, null);
    }

    public String asyncGetWithTimeout(String getUrl, Map<String, String> paramMap, final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> headers) {
        return this.asyncGetWithTimeout(getUrl, paramMap, responseCallback, timeout,
                headers, "", true, false);
    }

    public String asyncGetWithTimeout(String getUrl, Map<String, String> paramMap,
                                      final CtripHTTPCallbackV2 responseCallback, int timeout,
                                      Map<String, String> headers, String requestTag, boolean needMetrics,
                                      boolean isFromCRN) {
        return this.asyncGetWithTimeout(getUrl, paramMap, responseCallback, timeout, headers, requestTag,
                needMetrics, isFromCRN, false);
    }

    public String asyncGetWithTimeout(String getUrl, Map<String, String> paramMap,
                                      final CtripHTTPCallbackV2 responseCallback, int timeout,
                                      Map<String, String> headers, String requestTag, boolean needMetrics,
                                      boolean isFromCRN, boolean needCustomerTag) {
        return this.asyncGetWithTimeout(getUrl, paramMap, responseCallback, timeout, headers, requestTag,
                needMetrics, isFromCRN, needCustomerTag, 4, false, null);

    }

    /**
     * Get请求
     *
     * @param getUrl            请求路径
     * @param paramMap          请求参数
     * @param responseCallback  请求回调
     * @param timeout           请求耗时
     * @param headers           请求头
     * @param requestTag        请求tag
     * @param needCustomerTag   是否需要设置Tag
     * @param requestPath       请求优化状态
     */
    public String asyncGetWithTimeout(String getUrl, Map<String, String> paramMap,
                                      final CtripHTTPCallbackV2 responseCallback, int timeout,
                                      Map<String, String> headers, String requestTag, boolean needMetrics,
                                      boolean isFromCRN, boolean needCustomerTag, int requestPath) {
        return this.asyncGetWithTimeout(getUrl, paramMap, responseCallback, timeout, headers, requestTag,
                needMetrics, isFromCRN, needCustomerTag, requestPath, false, null);
    }

    /**
     * Get请求
     *
     * @param getUrl            请求路径
     * @param paramMap          请求参数
     * @param responseCallback  请求回调
     * @param timeout           请求耗时
     * @param headers           请求头
     * @param requestTag        请求tag
     * @param needCustomerTag   是否需要设置Tag
     * @param requestPath       请求优化状态
     * @param disableRedirect   是否需要跟随跳转
     */
    public String asyncGetWithTimeout(String getUrl, Map<String, String> paramMap,
                                      final CtripHTTPCallbackV2 responseCallback, int timeout,
                                      Map<String, String> headers, String requestTag, boolean needMetrics,
                                      boolean isFromCRN, boolean needCustomerTag, int requestPath,
                                      boolean disableRedirect) {
        return this.asyncGetWithTimeout(getUrl, paramMap, responseCallback, timeout, headers, requestTag,
                needMetrics, isFromCRN, needCustomerTag, requestPath, disableRedirect, null);
    }

    /**
     * Get请求
     *
     * @param url               请求路径
     * @param paramMap          请求参数
     * @param responseCallback  请求回调
     * @param timeout           请求耗时
     * @param headers           请求头
     * @param requestTag        请求tag
     * @param needMetrics       是否获取资源指标
     * @param isFromCRN         是否是crn容器
     * @param needCustomerTag   是否需要设置Tag
     * @param requestPath       请求优化状态
     * @param disableRedirect   是否需要跟随跳转
     * @param controlTask       控制指标
     * @return                  返回请求tag
     */
    public String asyncGetWithTimeout(String url, Map<String, String> paramMap,
                                      final CtripHTTPCallbackV2 responseCallback, int timeout,
                                      Map<String, String> headers, String requestTag, boolean needMetrics,
                                      boolean isFromCRN, boolean needCustomerTag, int requestPath,
                                      boolean disableRedirect, CTNetworkControlWrapper controlTask) {

        // Check URL Invalid
        String requestUrl = url;
        // The validity check runs on the raw URL before filtering. An invalid URL is reported as a
        // failure synchronously on the caller's thread through handleInvalidRequest, and the
        // method returns the tag unchanged, possibly empty, without sending anything.
        if (CtripHTTPUtils.getInstance().requestUrlIsInvalid(requestUrl)) {
            handleInvalidRequest(requestUrl, responseCallback);
            return requestTag;
        }

        Uri.Builder uriBuilder = Uri.parse(CtripHTTPUtils.getInstance().filterUrl(requestUrl)).buildUpon();
        if (paramMap != null) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        requestUrl = uriBuilder.build().toString();

        // 获取请求tag
        if (TextUtils.isEmpty(requestTag)) {
            // A derived tag is computed from the final URL, appended parameters included. It is
            // what this method returns and what cancelRequest must be given later.
            requestTag = CtripHTTPUtils.getInstance().getRequestTagByURL(requestUrl);
        }

        Request.Builder requestBuilder = new Request.Builder().url(requestUrl).get();
        // Two tags are attached. The Map-typed tag carries reporting parameters, while tag(Object)
        // stores the request tag string that cancelCallsWithTag compares and
        // getRequestTagFromOkHttpRequest reads back.
        requestBuilder.tag(Map.class, CtripHTTPUtils.getInstance().combineFlipperParams(requestTag, url));
        requestBuilder.tag(requestTag);

        // 检查是否需要customerTag
        CtripHTTPUtils.getInstance().addPerfData(needCustomerTag, requestBuilder);

        // 保存header
        if (headers != null) {
            // Caller headers go in first with header(), which replaces earlier values of the same
            // name. The cookie, User-Agent, DUID and udl steps below run later and so override
            // caller values for those names.
            for (String key : headers.keySet()) {
                requestBuilder.header(key, CtripHTTPUtils.getInstance().filterInvalidChar(headers.get(key)));
            }
        }

        // The cookie lookup uses the original url, not the one carrying appended parameters. Any
        // failure here is printed, and the request continues without a cookie header.
        try {
            if (autoSetCookie && CTCookieManager.getCookie(url) != null) {
                requestBuilder.header("cookie", CtripHTTPUtils.getInstance().filterInvalidChar(CTCookieManager.getCookie(url)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (TextUtils.isEmpty(defaultUserAgent)) {
                defaultUserAgent = DeviceUtil.getUserAgent();
            }
            if (!TextUtils.isEmpty(defaultUserAgent)) {
                // Removing first means exactly one User-Agent value is sent, even when the caller
                // supplied one.
                requestBuilder.removeHeader("User-Agent");
                requestBuilder.addHeader("User-Agent", defaultUserAgent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs after the caller and user-agent headers but before DUID, udl and the two x-trip
        // headers. Those later header() calls therefore win over anything it sets under the same
        // names.
        requestBuilder = CtripHTTPUtils.getInstance().addCustomerHeaderInBuilder(requestBuilder, headers, requestUrl);

        // The base-info values go in last. A failure in this block is printed, and the request is
        // still sent with the headers already set.
        try {
            String DUID = FoundationLibConfig.getBaseInfoProvider().getDUID();
            if (!TextUtils.isEmpty(DUID)) {
                requestBuilder.header("DUID", DUID);
            }

            // 增加UDL
            String udl = FoundationLibConfig.getBaseInfoProvider().getUDL();
            if (!TextUtils.isEmpty(udl)) {
                requestBuilder.header("udl", udl);
            }

            // 增加他人基础头信息
            if (null == headers || (headers != null && !headers.containsKey("x-trip-syscode"))) {
                // System code and app id are added only when the caller's map lacks a key with
                // exactly this spelling, which lets a caller supply its own values.
                requestBuilder.header("x-trip-syscode", AppInfoConfig.getSystemCode());
            }

            if (null == headers || (headers != null && !headers.containsKey("x-trip-clientAppId"))) {
                requestBuilder.header("x-trip-clientAppId", AppInfoConfig.getAppId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request request = requestBuilder.build();

        // This overload always sends through okClient, since the last argument is false; only the
        // parameter-object overload can select downloadOkClient.
        this.httpRealSendWithControl(requestUrl, responseCallback, timeout, isFromCRN, needMetrics, requestPath,
                request, controlTask, disableRedirect, false);
        return requestTag;
    }

    public String asyncGetWithTimeoutDownload(String getUrl, Map<String, String> paramMap,
                                              final CtripHTTPCallbackV2 responseCallback, int timeout,
                                              Map<String, String> headers, String requestTag, boolean needMetrics,
                                              boolean isFromCRN, boolean needCustomerTag) {
        // The remote NetworkOkHttpConfig switch decides the client. When its downloadOkClient flag
        // is true, the request goes through the parameter-object path with downloadOkClient set;
        // otherwise it takes the ordinary GET path on okClient. Both use requestPath 4 and follow
        // redirects.
        if (usingDownloadOkClient()) {

            CtripHTTPClientV2Params params = new CtripHTTPClientV2Params.Builder().url(getUrl).paramMap(paramMap)
                    .timeoutMillis(timeout).headers(headers).requestTag(requestTag).needMetrics(needMetrics)
                    .isFromCRN(isFromCRN).needCustomerTag(needCustomerTag).requestPath(4)
                    .disableRedirect(false).downloadOkClient(true).build();

            return this.asyncGetWithTimeout(params, responseCallback, null);

        } else {
            return this.asyncGetWithTimeout(getUrl, paramMap, responseCallback, timeout, headers, requestTag,
                    needMetrics, isFromCRN, needCustomerTag, 4, false, null);
        }
    }

    /**
     * @param params           请求参数
     * @param responseCallback 请求回调
     * @param controlTask      指标
     * @return 子线程请求并返回结果的API
     */
    public String asyncGetWithTimeout(CtripHTTPClientV2Params params, final CtripHTTPCallbackV2 responseCallback,
                                      CTNetworkControlWrapper controlTask) {
        // Builds the same GET request as the positional overload but takes every option from
        // params, including which OkHttpClient to use. A null params returns "" and invokes no
        // callback.
        if (params == null) {
            return "";
        }

        String url = params.getUrl();
        String requestUrl = url;
        String requestTag = params.getRequestTag();
        Map<String, String> headers = params.getHeaders();
        // Check URL Invalid
        if (CtripHTTPUtils.getInstance().requestUrlIsInvalid(requestUrl)) {
            handleInvalidRequest(requestUrl, responseCallback);
            return requestTag;
        }

        Map<String, String> paramMap = params.getParamMap();
        Uri.Builder uriBuilder = Uri.parse(CtripHTTPUtils.getInstance().filterUrl(requestUrl)).buildUpon();
        if (paramMap != null) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        requestUrl = uriBuilder.build().toString();

        if (TextUtils.isEmpty(requestTag)) {
            requestTag = CtripHTTPUtils.getInstance().getRequestTagByURL(requestUrl);
        }

        Request.Builder requestBuilder = new Request.Builder().url(requestUrl).get();
        requestBuilder.tag(Map.class, CtripHTTPUtils.getInstance().combineFlipperParams(requestTag, url));
        requestBuilder.tag(requestTag);

        CtripHTTPUtils.getInstance().addPerfData(params.isNeedCustomerTag(), requestBuilder);

        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.header(key, CtripHTTPUtils.getInstance().filterInvalidChar(headers.get(key)));
            }
        }

        try {
            if (autoSetCookie && CTCookieManager.getCookie(url) != null) {
                requestBuilder.header("cookie", CtripHTTPUtils.getInstance().filterInvalidChar(CTCookieManager.getCookie(url)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (TextUtils.isEmpty(defaultUserAgent)) {
                defaultUserAgent = DeviceUtil.getUserAgent();
            }
            if (!TextUtils.isEmpty(defaultUserAgent)) {
                requestBuilder.removeHeader("User-Agent");
                requestBuilder.addHeader("User-Agent", defaultUserAgent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        requestBuilder = CtripHTTPUtils.getInstance().addCustomerHeaderInBuilder(requestBuilder, headers, requestUrl);

        try {
            String DUID = FoundationLibConfig.getBaseInfoProvider().getDUID();
            if (!TextUtils.isEmpty(DUID)) {
                requestBuilder.header("DUID", DUID);
            }

            String udl = FoundationLibConfig.getBaseInfoProvider().getUDL();
            if (!TextUtils.isEmpty(udl)) {
                requestBuilder.header("udl", udl);
            }

            if (null == headers || (headers != null && !headers.containsKey("x-trip-syscode"))) {
                requestBuilder.header("x-trip-syscode", AppInfoConfig.getSystemCode());
            }

            if (null == headers || (headers != null && !headers.containsKey("x-trip-clientAppId"))) {
                requestBuilder.header("x-trip-clientAppId", AppInfoConfig.getAppId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request okRequest = requestBuilder.build();
        // params.getDownloadOkClient() selects downloadOkClient in _httpRealSend. The timeout from
        // params still goes through formatTimeout when the callback is wrapped.
        httpRealSendWithControl(requestUrl, responseCallback, params.getTimeoutMillis(), params.isFromCRN(),
                params.isNeedMetrics(), params.getRequestPath(), okRequest, controlTask, params.isDisableRedirect(),
                params.getDownloadOkClient());
        return requestTag;
    }

    /**
     * These overloads use kDefaultTimeout and convert parameter values to strings before reaching
     * asyncGetWithTimeout.
     */
    public String asyncGet(String getUrl, Map<String, Object> paramMap, final CtripHTTPCallbackV2 responseCallback) {
        return asyncGet(getUrl, paramMap, responseCallback, kDefaultTimeout);
    }

    public String asyncGet(String getUrl, Map<String, Object> paramMap, final CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncGet(getUrl, paramMap, responseCallback, timeout, null);
    }

    /**
     * Get请求
     *
     * @param getUrl            请求路径
     * @param paramMap          请求参数
     * @param responseCallback  请求回调
     * @param timeout           请求耗时
     * @param headers           请求头
     * @return                  返回请求tag
     */
    public String asyncGet(String getUrl, Map<String, Object> paramMap, final CtripHTTPCallbackV2 responseCallback,
                           int timeout, Map<String, String> headers) {
        return asyncGet(getUrl, paramMap, responseCallback, timeout, headers, false, true);
    }

    /**
     * Get请求
     *
     * @param original          请求路径
     * @param paramMap          请求参数
     * @param responseCallback  请求回调
     * @param timeout           请求耗时
     * @param headers           请求头
     * @param isFromCRN         是否是crn容器
     * @param needMetrics       是否需要指标
     * @return                  返回请求tag
     */
    public String asyncGet(String original, Map<String, Object> paramMap,
                           final CtripHTTPCallbackV2 responseCallback, int timeout,
                           Map<String, String> headers, boolean isFromCRN, boolean needMetrics) {
        return asyncGet(original, paramMap, responseCallback, timeout, headers, isFromCRN,
                needMetrics, 4);
    }

    public String asyncGet(String original, Map<String, Object> paramMap, final CtripHTTPCallbackV2 responseCallback,
                           int timeout, Map<String, String> headers, boolean isFromCRN, boolean needMetrics,
                           int requestPath) {
        // Values are stringified with toString(), and null becomes an empty string, so
        // {"page":2,"q":null} is sent as page=2&q=. A null or empty map adds no parameters. The
        // request tag is always derived from the URL here.
        Map<String, String> paramMapString = new HashMap<>();
        if (paramMap != null && !paramMap.isEmpty()) {
            for (String key : paramMap.keySet()) {
                Object value = paramMap.get(key);
                String valueString = (value == null) ? "" : value.toString();
                paramMapString.put(key, valueString);
            }
        }
        return asyncGetWithTimeout(original, paramMapString, responseCallback, timeout, headers, "", needMetrics,
                isFromCRN, false, requestPath);

    }

    public String asyncPostWithTimeout(String postUrl,
                                       String jsonString,
                                       final CtripHTTPCallbackV2 responseCallback,
                                       int timeout) {
        return asyncPostWithTimeout(postUrl, jsonString, responseCallback, timeout, null);
    }

    public String asyncPostWithTimeout(String postUrl, String jsonString,
                                       final CtripHTTPCallbackV2 responseCallback,
                                       int timeout,
                                       Map<String, String> headers) {
        return asyncPostWithTimeout(postUrl, jsonString, responseCallback, timeout,
                headers, false);
    }

    public String asyncPostWithTimeout(String postUrl, String jsonString,
                                       final CtripHTTPCallbackV2 responseCallback,
                                       int timeout,
                                       Map<String, String> headers, boolean isFromCRN) {
        return this.asyncPostWithTimeout(postUrl, jsonString, responseCallback, timeout,
                headers, isFromCRN, false, true);
    }

    /**
     * Post请求
     *
     * @param postUrl          请求路径
     * @param jsonString       请求参数
     * @param responseCallback 请求回调
     * @param timeout          请求耗时
     * @param headers          请求头
     * @param isFromCRN        是否是crn容器
     * @param needEncrypt      是否需要加密
     * @param needMetrics      是否需要指标
     * @return 返回请求tag
     */
    public String asyncPostWithTimeout(String postUrl, String jsonString,
                                       final CtripHTTPCallbackV2 responseCallback, int timeout,
                                       Map<String, String> headers, boolean isFromCRN, boolean needEncrypt,
                                       boolean needMetrics) {
        // A null or empty jsonString is sent as a zero-length body. The text is encoded as UTF-8
        // and posted as application/json through the byte-array overload, with an empty request
        // tag and cookies allowed.
        byte[] bytes = new byte[0];
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = "";
        }
        try {
            // 按UTF-8编码为byte数组
            bytes = jsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            new RuntimeException("Error when getJSOn bytes" + e.getMessage(), e);
        }
        return asyncPostWithTimeout(postUrl, bytes, MediaType_JSON, responseCallback, timeout, headers, "", isFromCRN, needEncrypt, needMetrics, false);
    }

    public String asyncPost(String postUrl, String jsonString, final CtripHTTPCallbackV2 responseCallback) {
        return asyncPostWithTimeout(postUrl, jsonString, responseCallback, kDefaultTimeout);
    }

    public String asyncPost(String postUrl, String jsonString,
                            final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> headers,
                            boolean isFromCRN, boolean encryptBody, boolean needMetrics) {
        return asyncPostWithTimeout(postUrl, jsonString, responseCallback, timeout,
                headers, isFromCRN, encryptBody, needMetrics);
    }


    /**
     * The byte-array overloads default requestPath to 4 and pass no control wrapper.
     */
    public String asyncPostWithTimeout(String postUrl, byte[] content, MediaType mediaType,
                                       final CtripHTTPCallbackV2 responseCallback, int timeout,
                                       Map<String, String> headers, String requestTag,
                                       boolean isFromCRN, boolean needCrypt, boolean needMetrics,
                                       boolean skipCookie) {
        return asyncPostWithTimeout(postUrl, content, mediaType, responseCallback, timeout, headers, requestTag,
                isFromCRN, needCrypt, needMetrics, skipCookie, 4, null);
    }

    public String asyncPostWithTimeout(String postUrl, byte[] content, MediaType mediaType,
                                       final CtripHTTPCallbackV2 responseCallback, int timeout,
                                       Map<String, String> headers, String requestTag,
                                       boolean isFromCRN, boolean needCrypt, boolean needMetrics,
                                       boolean skipCookie, int requestPath) {
        return asyncPostWithTimeout(postUrl, content, mediaType, responseCallback, timeout, headers, requestTag,
                isFromCRN, needCrypt, needMetrics, skipCookie, requestPath, null);
    }

    /**
     * Post请求
     *
     * @param requestUrl       请求路径
     * @param content          请求数据
     * @param mediaType        媒体类型  用于 okhttp 的请求体数据类型
     * @param responseCallback 请求回调
     * @param timeout          超时时间
     * @param headers          请求头
     * @param needEncrypt      是否需要加密
     * @param needMetrics      是否一次请求有相对于的指标数据
     * @param isFromCRN        是否是crn容器
     * @param skipCookie       是否加cookie
     * @param requestPath      请求path
     * @param wrapper          请求传递参数
     */
    public String asyncPostWithTimeout(String requestUrl, byte[] content, MediaType mediaType,
                                       final CtripHTTPCallbackV2 responseCallback, int timeout,
                                       Map<String, String> headers, String requestTag,
                                       boolean isFromCRN, boolean needEncrypt, boolean needMetrics,
                                       boolean skipCookie, int requestPath,
                                       CTNetworkControlWrapper wrapper) {
        // Unlike the GET path, the URL here is filtered before the tag is derived and before the
        // validity check, so both work on the filtered form.
        LogUtil.d("asyncPostWithTimeout", ";url:" + requestUrl);
        String url = CtripHTTPUtils.getInstance().filterUrl(requestUrl);
        if (TextUtils.isEmpty(requestTag)) {
            requestTag = CtripHTTPUtils.getInstance().getRequestTagByURL(url);
        }

        // Check URL Invalid
        if (CtripHTTPUtils.getInstance().requestUrlIsInvalid(url)) {
            handleInvalidRequest(url, responseCallback);
            return requestTag;
        }

        Request.Builder requestBuilder = new Request.Builder().url(url)
                .tag(Map.class, CtripHTTPUtils.getInstance().combineFlipperParams(requestTag, url));
        requestBuilder.tag(requestTag);

        // 检查是否需要customerTag
        CtripHTTPUtils.getInstance().addPerfData(false, requestBuilder);

        //是否进行加密
        if (needEncrypt) {
            // When encryption is requested, SOAHTTPUtil.encryptRequestIfNeed may replace content.
            // An IOException there is reported synchronously to the callback, and the method
            // returns without sending anything.
            try {
                content = SOAHTTPUtil.encryptRequestIfNeed(headers, content, url);
            } catch (IOException e1) {
                if (responseCallback != null) {
                    try {
                        CtripHttpFailure encryptFailure = new CtripHttpFailure();
                        encryptFailure.setCall(null);
                        encryptFailure.setException(new RuntimeException("Error when encryptRequestIfNeed:" + e1.getMessage(), e1));
                        responseCallback.onFailure(encryptFailure);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return requestTag;
            }
        }

        // The body starts with the given mediaType. A caller header named exactly "Content-Type"
        // rebuilds it with that value; for example, "text/plain" replaces application/json.
        RequestBody body = RequestBody.create(mediaType, content);

        // 保存header
        if (headers != null) {
            for (String key : headers.keySet()) {
                if (TextUtils.equals("Content-Type", key)) {
                    body = RequestBody.create(MediaType.parse(headers.get(key)), content);
                }
                requestBuilder.header(key, CtripHTTPUtils.getInstance().filterInvalidChar(headers.get(key)));
            }
        }

        // With skipCookie false and autoSetCookie on, a non-empty stored cookie for the filtered
        // URL replaces any caller cookie header. Errors from the lookup are ignored.
        if (!skipCookie) {
            try {
                if (autoSetCookie) {
                    String cookie = CTCookieManager.getCookie(url);
                    if (!TextUtils.isEmpty(cookie)) {
                        requestBuilder.header("cookie", CtripHTTPUtils.getInstance().filterInvalidChar(cookie));
                    }
                }
            } catch (Throwable e) {

            }
        }

        try {
            String DUID = FoundationLibConfig.getBaseInfoProvider().getDUID();
            if (!TextUtils.isEmpty(DUID)) {
                requestBuilder.header("DUID", DUID);
            }

            // 增加UDL
            String udl = FoundationLibConfig.getBaseInfoProvider().getUDL();
            if (!TextUtils.isEmpty(udl)) {
                requestBuilder.header("udl", udl);
            }

            // 增加他人的基础信息
            if (null == headers || (headers != null && !headers.containsKey("x-trip-syscode"))) {
                requestBuilder.header("x-trip-syscode", AppInfoConfig.getSystemCode());
            }

            if (null == headers || (headers != null && !headers.containsKey("x-trip-clientAppId"))) {
                requestBuilder.header("x-trip-clientAppId", AppInfoConfig.getAppId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The payload signature is the MD5 of the final body, after any encryption, in lower case,
        // passed through BaseSign.simpleSign. It is added only when there is content and the
        // caller did not already supply x-payload-source.
        try {
            if (content != null && (null == headers || (headers != null && !headers.containsKey("x-payload-source")))) {
                long start = System.currentTimeMillis();
                String signStr = StringUtil.getMD5(content);
                signStr = signStr.toLowerCase(Locale.ENGLISH);
                String md5Encrypt = BaseSign.simpleSign(signStr);
                LogUtil.d("BaseSign Network http", "md5:" + signStr + ";signStr:" + md5Encrypt + ";url:" + url + ", cost:" + (System.currentTimeMillis() - start));
                requestBuilder.header("x-payload-source", md5Encrypt);
            }

            // The token header is added only for URLs that HttpConfig.needSOATokenV2 accepts, and
            // only when the caller did not set it. The beta label below additionally needs both
            // NetworkConfigUtil switches on.
            if ((null == headers || (headers != null && !headers.containsKey("x-payload-bnlabel"))) && HttpConfig.needSOATokenV2(url)) {
                requestBuilder.header("x-payload-bnlabel", BaseSign.getTokenV2());
            }

            if ((null == headers || (headers != null && !headers.containsKey(NetworkConfigUtil.betaNewBnLabel2Key))) && NetworkConfigUtil.enableBetaNewSource2() && NetworkConfigUtil.betaNewBnlabel2Open(false, url)) {
                String betaBNLabel = BaseSign.bnGetLabelV2();
                requestBuilder.header(NetworkConfigUtil.betaNewBnLabel2Key, betaBNLabel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 发送请求加一个基础信息
        requestBuilder.header("x-ctx-personal-recommend", FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0");
        // Each preference flag is sent as "1" or "0" on every POST from this method, overwriting
        // any caller value under the same name.
        requestBuilder.header("x-ctx-personal-ads-recommend", FoundationLibConfig.getBaseInfoProvider().getPersonADSRecommendConfig() ? "1" : "0");
        requestBuilder.header("x-ctx-privacyRestrictedMode", FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode() ? "1" : "0");

        // Runs after all the headers above, so values it sets for the same names take precedence;
        // only attaching the body follows.
        requestBuilder = CtripHTTPUtils.getInstance().addCustomerHeaderInBuilder(requestBuilder, headers, url);
        requestBuilder.post(body);

        // POSTs from this method never disable redirects and always use okClient. The caller's
        // wrapper decides whether network control is skipped.
        httpRealSendWithControl(url, responseCallback, timeout, isFromCRN, needMetrics, requestPath,
                requestBuilder.build(), wrapper, false, false);
        return requestTag;
    }

    /**
     * Chooses how a built request reaches _httpRealSend. A caller-supplied controlTask means
     * control was already applied, so the request is sent at once without passing that wrapper on,
     * and metrics then record isUnderControl "0". Otherwise, with network control enabled, the
     * send is deferred into a new wrapper run by CTNetworkControlExecutor; with it disabled, the
     * request is sent directly.
     */
    private void httpRealSendWithControl(final String url, final CtripHTTPCallbackV2 responseCallback,
                                         final int timeout, final boolean isFromCRN, final boolean needMetrics,
                                         final int requestPath, final Request request,
                                         final CTNetworkControlWrapper controlTask, final boolean disableRedirect,
                                         final boolean downloadOKClient) {
        if (controlTask != null) { // 内部已有控制
            _httpRealSend(url, responseCallback, timeout, isFromCRN, needMetrics,
                    requestPath, request, null, disableRedirect, downloadOKClient);
        } else {
            if (CTNetworkControlConfig.getInstance().isEnable()) {
                // onControlPass is where the executor releases this request. The time it spent
                // under control is recorded, and the request is sent with a callback that marks
                // the wrapper finished before forwarding each outcome to the caller.
                CTNetworkControlWrapper runnable = CTNetworkControlWrapper.create(new CTNetworkControlWrapper.CTControlCallback() {
                    @Override
                    public void onControlPass(final CTNetworkControlWrapper control) {
                        control.putControlExtInfo("enqueueWaitInterval", String.valueOf(control.getQueueTime()));
                        // The same wrapper goes to _httpRealSend, so a cancelled call can also
                        // mark it finished and its ext info is merged into the metrics.
                        _httpRealSend(url, new CtripHTTPCallbackV2() {
                            @Override
                            public void onFailure(CtripHttpFailure failureInfo) {
                                control.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
                                responseCallback.onFailure(failureInfo);
                            }

                            @Override
                            public void onResponse(CtripHttpResponse responseInfo) throws IOException {
                                control.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
                                responseCallback.onResponse(responseInfo);
                            }
                        }, timeout, isFromCRN, needMetrics, requestPath, request, control,
                                disableRedirect, downloadOKClient);
                    }
                });
                // The URL and the isUnderControl flag are stored on the wrapper before execute, so
                // they are present whenever its ext info is logged.
                runnable.setNetworkUrl(url);
                runnable.putControlExtInfo("isUnderControl", "1");
                CTNetworkControlExecutor.getInstance().execute(runnable);
            } else {
                _httpRealSend(url, responseCallback, timeout, isFromCRN, needMetrics,
                        requestPath, request, null, disableRedirect, downloadOKClient);
            }
        }
    }

    /**
     * Picks the client, wraps the callback with the timeout bookkeeping, and then either enqueues
     * the call or fails it at once when it is blocked.
     */
    private void _httpRealSend(final String url, final CtripHTTPCallbackV2 responseCallback, final int timeout,
                               final boolean isFromCRN, final boolean needMetrics, final int requestPath,
                               final Request request, final CTNetworkControlWrapper controlTask,
                               final boolean disableRedirect, final boolean downloadOKClient) {
        Call call;
        // With redirects disabled, a one-off client is derived through newBuilder(). It shares the
        // base client's connection pool, dispatcher and interceptors, so per-host limits and the
        // timing interceptor still apply.
        if (disableRedirect) {
            if (downloadOKClient) {
                OkHttpClient client = this.downloadOkClient.newBuilder().followRedirects(false).build();
                call = client.newCall(request);
            } else {
                OkHttpClient client = this.okClient.newBuilder().followRedirects(false).build();
                call = client.newCall(request);
            }
        } else {
            if (downloadOKClient) {
                call = this.downloadOkClient.newCall(request);
            } else {
                call = this.okClient.newCall(request);
            }
        }

        // The callback is wrapped before the block check, so even a blocked request goes through
        // the normal failure path with metrics and observer reporting.
        CallbackWithTimeout callbackWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback,
                timeout, isFromCRN, needMetrics, requestPath, false, downloadOKClient, controlTask);

        // Blocking applies only while setBlockAllRequest(true) is in effect. Any URL not exactly
        // in the whitelist then fails with CTHTTPException -122 wrapped in an IOException. No
        // timer is armed, because the interceptor never runs.
        if ((this.blockAllRequest == true) && this.bloackRequest(url)) {
            Exception newException = new CTHTTPException(-122, "网络请求被禁用(-122)", null);
            callbackWithTimeout.onFailure(call, new IOException(newException));
        } else {
            call.enqueue(callbackWithTimeout);
        }
    }

    /**
     * Blocking send that bypasses the timer table, network control, callback wrapping and the
     * identity, cookie and signing headers. An invalid URL or an IOException returns null;
     * otherwise the caller gets the live Response and must close it. Only the connect timeout
     * takes the given value, while read and write keep the 120 000 ms client settings.
     */
    public Response syncPostWithTimeout(String url,
                                        String jsonString, int timeout) {
        Response response = null;
        // Check URL Invalid
        if (CtripHTTPUtils.getInstance().requestUrlIsInvalid(url)) {
            return null;
        }
        RequestBody body = RequestBody.create(MediaType_JSON, jsonString);
        url = CtripHTTPUtils.getInstance().filterUrl(url);
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        requestBuilder = CtripHTTPUtils.getInstance().addCustomerHeaderInBuilder(requestBuilder, null, url);
        Request request = requestBuilder.build();
        OkHttpClient newClient = okClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        Call call = newClient.newCall(request);
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public Response syncPost(String postUrl, String jsonString) {
        return syncPostWithTimeout(postUrl, jsonString, kDefaultTimeout);
    }

    // post请求，支持直接传入bytes
    public String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] content, int start,
                                            int byteCount, final HashMap<String, String> headers, final
                                            CtripHTTPCallbackV2 callback, int timeout) {
        return asyncPostWithMediaContent(url, mediaType, content, start, byteCount, headers, callback, null, timeout, null);

    }

    public String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] content, int start,
                                            int byteCount, final HashMap<String, String> headers, final
                                            CtripHTTPCallbackV2 callback, ProgressRequestListener listener, int timeout) {
        return asyncPostWithMediaContent(url, mediaType, content, start, byteCount, headers, callback, listener, timeout, null);
    }

    public String asyncPostWithMediaContent(String url, MediaType mediaType, byte[] content, int start,
                                            int byteCount, final HashMap<String, String> headers, final
                                            CtripHTTPCallbackV2 callback, ProgressRequestListener listener,
                                            int timeout, CTNetworkControlWrapper controlTask) {
        // The tag is derived from the URL before filtering, and it is returned even when the
        // request is rejected as invalid.
        String requestTag = CtripHTTPUtils.getInstance().getRequestTagByURL(url);

        // Check URL Invalid
        if (CtripHTTPUtils.getInstance().requestUrlIsInvalid(url)) {
            handleInvalidRequest(url, callback);
            return requestTag;
        }
        // Only byteCount bytes starting at offset start are sent, and RequestBody.create throws
        // when that range falls outside the array. For example, a 100-byte array with start 20 and
        // byteCount 50 posts bytes 20 to 69.
        RequestBody requestBody = RequestBody.create(mediaType, content, start, byteCount);
        // With a listener, the body is wrapped in ProgressRequestBody together with that listener;
        // without one, the plain body is sent.
        if (listener != null) {
            requestBody = new ProgressRequestBody(requestBody, listener);
        }
        // This path adds no cookie, user-agent, DUID or signature headers, only the caller's
        // headers and those from addCustomerHeaderInBuilder. Metrics are always on, redirects are
        // followed and okClient is used.
        url = CtripHTTPUtils.getInstance().filterUrl(url);
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(requestTag);
        requestBuilder.tag(Map.class, CtripHTTPUtils.getInstance().combineFlipperParams(requestTag, url));
        requestBuilder.post(requestBody);
        if (headers != null) {
            for (Map.Entry<String, String> elem : headers.entrySet()) {
                requestBuilder.header(elem.getKey(), CtripHTTPUtils.getInstance().filterInvalidChar(elem.getValue()));
            }
        }
        requestBuilder = CtripHTTPUtils.getInstance().addCustomerHeaderInBuilder(requestBuilder, headers, url);

        httpRealSendWithControl(url, callback, timeout, false, true, 4,
                requestBuilder.build(), controlTask, false, false);
        return requestTag;
    }

    /**
     * Reports an invalid URL as a failure with no Call attached, synchronously on the caller's
     * thread. A null callback means nothing happens, and an exception thrown by the callback is
     * printed instead of propagating.
     */
    private void handleInvalidRequest(String requestUrl, CtripHTTPCallbackV2 responseCallback) {
        if (responseCallback == null) {
            return;
        }
        try {
            CtripHttpFailure failureBeanV2 = new CtripHttpFailure();
            failureBeanV2.setCall(null);
            failureBeanV2.setException(new RuntimeException("url is invalid,url is:" + requestUrl));
            responseCallback.onFailure(failureBeanV2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorter form that fixes exactTimeout and downloadOKClient to false.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(Call call,
                                                        final Request request,
                                                        final CtripHTTPCallbackV2 responseCallback,
                                                        final int timeout,
                                                        final boolean isFromCRN,
                                                        final boolean needMetrics,
                                                        final int requestPath,
                                                        CTNetworkControlWrapper controlTask) {
        return wrapCallbackWithTimeout(call, request, responseCallback, timeout, isFromCRN, needMetrics, requestPath,
                false, false, controlTask);
    }

    /**
     * @param exactTimeout     是否精确等待时间
     * @param downloadOKClient 是否使用下载用OkHttpClient
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(final Call call,
                                                        final Request request,
                                                        final CtripHTTPCallbackV2 responseCallback,
                                                        final int timeout,
                                                        final boolean isFromCRN,
                                                        final boolean needMetrics,
                                                        final int requestPath,
                                                        boolean exactTimeout,
                                                        final boolean downloadOKClient,
                                                        final CTNetworkControlWrapper controlTask) {

        // Each call gets its own OkHandler on sharedThread's looper and one Message whose obj is
        // the returned callback, so removeMessages(0, this) inside the callback cancels only this
        // request's timer. The bean is registered just before returning, and the timer itself is
        // armed later by the first interceptor.
        if (call == null || request == null) {
            return null;
        }
        // Fallback start time for metrics, used when no RequestSaveBean is found for this request
        // at completion.
        final long start = System.currentTimeMillis();
        // request and call are stored on the handler so that handleMessage can fail and cancel
        // exactly this call.
        final OkHandler mOkHandler = new OkHandler(sharedThread.getLooper());

        mOkHandler.request = request;
        mOkHandler.call = call;

        // what 0 is the only message code used. removeMessages matches on both what and obj, so
        // other requests' timers on the shared looper are untouched.
        final Message message = Message.obtain();
        message.what = 0;

        CallbackWithTimeout callbackWithTimeout = new CallbackWithTimeout() {
            @Override
            public void onFailure(final Call dataCall, final IOException e) {
                // The timer is removed first, so a late timeout cannot follow a failure already
                // being handled. A cancelled call, whether by cancelRequest or by OkHandler after
                // a timeout, only clears its entry and finishes the control wrapper if the entry
                // was still present. The caller is never called on that path.
                mOkHandler.removeMessages(0, this);
                if (dataCall.isCanceled()) {
                    RequestSaveBean canceledBean;
                    synchronized (CtripHTTPClientV2.class) {
                        canceledBean = requestsHashMap.remove(dataCall.request());
                    }
                    if (canceledBean != null && controlTask != null) {
                        controlTask.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
                    }
                    return;
                }
                // Reading and removing are separate steps, so requestSaveBean may be null if the
                // entry was already gone; later uses then fall back to start.
                final RequestSaveBean requestSaveBean = requestsHashMap.get(dataCall.request());
                synchronized (CtripHTTPClientV2.class) {
                    requestsHashMap.remove(dataCall.request());
                }

                // Reporting and the caller's callback run on a background thread, so the calling
                // thread, either OkHttp's or sharedThread for a timeout, is released at once.
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        String requestUrl = null;
                        String requestUrlHost = null;

                        try {
                            if (request != null && request.url() != null) {
                                requestUrl = request.url().toString();
                                requestUrlHost = request.url().host();
                            } else {
                                requestUrl = "";
                                requestUrlHost = "";
                            }
                            // 统计失败次数
                            logHttpRequestFailCount(false, e, requestUrlHost, requestUrl);

                            // 回调失败
                            if (httpResponseObserver != null) {
                                httpResponseObserver.onFailed(requestUrl, e);
                            }

                        } catch (Exception ex) {
                            LogUtil.e("error when do http failed callbacl");
                        }

                        // Ext info is gathered before the timeout guard, capturing dispatcher load
                        // and net-event timing at the moment of failure.
                        HashMap<String, String> paramsMap = addExtInfoToLog(request, requestSaveBean,
                                dataCall, needMetrics, timeout, downloadOKClient);
                        // mTimeout is set only below this check, so the first failure always gets
                        // through. If that failure was the -109 timeout, any later failure
                        // runnable for this callback stops here, and onResponse discards its
                        // response.
                        if (mTimeout) {
                            return;
                        }

                        // The OkHandler timeout is the failure whose cause is a CTHTTPException
                        // with code -109. The blocked -122 failure or a plain I/O error, for
                        // example, leaves the flag false.
                        mTimeout = e != null && e.getCause() != null && e.getCause() instanceof CTHTTPException &&
                                ((CTHTTPException) e.getCause()).errorCode == -109;
                        // The error code comes from CTHTTPException.parseHTTPExceptionToCode. The
                        // start time prefers the bean's interceptor-stamped startTime, so time
                        // spent queued in the dispatcher is excluded.
                        if (needMetrics) {
                            logHTTPRequestMetrics(request, null, "" + CTHTTPException.parseHTTPExceptionToCode(e),
                                    e != null ? e.getMessage() : "NO Exception",
                                    paramsMap, requestSaveBean != null ? requestSaveBean.startTime : start, isFromCRN,
                                    false, requestPath, controlTask);
                        }

                        try {
                            if (responseCallback != null) {
                                CtripHttpFailure failureBean = new CtripHttpFailure();
                                failureBean.setCall(dataCall);
                                failureBean.setException(e);
                                failureBean.setExtInfo(paramsMap);
                                responseCallback.onFailure(failureBean);
                                // Lets OkHandler, when fixHandlerTimeout is on, see that the
                                // caller has already been answered and skip a second, late
                                // failure.
                                mHasResponse = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call dataCall, final Response responseData) throws IOException {
                // Same timer removal and cancellation handling as onFailure. A response arriving
                // for a cancelled call is closed here, because nobody else will read it.
                mOkHandler.removeMessages(0, this);
                if (dataCall.isCanceled()) {
                    RequestSaveBean canceledBean;
                    synchronized (CtripHTTPClientV2.class) {
                        canceledBean = requestsHashMap.remove(dataCall.request());
                    }
                    if (canceledBean != null && controlTask != null) {
                        controlTask.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
                    }
                    if (responseData != null) {
                        responseData.close();
                    }
                    return;
                }

                // After a timeout has been reported, the response is closed and dropped, so the
                // caller does not receive a response after the timeout failure.
                if (mTimeout) {
                    if (responseData != null) {
                        responseData.close();
                    }
                    return;
                }

                int responseCode = responseData.code();

                // Anti-bot handling runs on the OkHttp callback thread for 429, 430, 431 and 432
                // alike, before the bean is removed and before any metrics or callbacks.
                if (responseCode == RESPONSE_CODE_431 || responseCode == RESPONSE_CODE_432
                        || responseCode == RESPONSE_CODE_430 || responseCode == RESPONSE_CODE_429) {
                    CtripHTTPUtils.getInstance().httpHandleAnitBot(responseCode + "", responseData);
                }

                // Same read-then-remove as in onFailure; the bean may be null if the entry is
                // already gone.
                final RequestSaveBean requestSaveBean = requestsHashMap.get(dataCall.request());
                synchronized (CtripHTTPClientV2.class) {
                    requestsHashMap.remove(dataCall.request());
                }

                String url = "", host = "";
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                    host = request.url().host();
                }

                final HashMap<String, String> extInfo = addExtInfoToLog(request, requestSaveBean, dataCall,
                        needMetrics, timeout, downloadOKClient);

                // Success means isSuccessful(), a 2xx code. An unfollowed redirect, such as a 302
                // when redirects are disabled, goes to the failure branch with error -107.
                if (responseData != null && responseData.isSuccessful()) {

                    if (needMetrics) {
                        logHTTPRequestMetrics(request, responseData, null, null, extInfo,
                                requestSaveBean != null ? requestSaveBean.startTime : start,
                                isFromCRN, false, requestPath, controlTask);
                    }

                    // The response body is neither read nor closed here. It travels to the caller
                    // inside CtripHttpResponse, and the callback runs on a background thread; an
                    // IOException it throws is printed.
                    if (responseCallback != null) {
                        final CtripHttpResponse responseInfo = new CtripHttpResponse();
                        responseInfo.setCall(dataCall);
                        responseInfo.setResponse(responseData);
                        responseInfo.setExtInfo(extInfo);
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    responseCallback.onResponse(responseInfo);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Set on the OkHttp thread right after scheduling, before the callback
                        // actually runs, which is enough for OkHandler to skip a late timeout.
                        mHasResponse = true;
                    }
                    // A success resets the host failure counter and notifies the observer after
                    // the caller's callback has been scheduled. Errors here are only logged.
                    try {
                        logHttpRequestFailCount(true, null, host, url);
                        // 回调成功
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onSuccess(dataCall.request().url().toString());
                        }

                    } catch (Exception e) {
                        LogUtil.e("error when do http success callbacl");
                    }
                } else {

                    // Non-2xx responses are logged as error -107, with the status code in the
                    // message.
                    if (needMetrics) {
                        logHTTPRequestMetrics(request, responseData, "-107",
                                "Http Response Fail, Response code:" + responseCode,
                                extInfo,
                                requestSaveBean != null ? requestSaveBean.startTime : start
                                , isFromCRN, false, requestPath, controlTask);
                    }

                    final CtripHttpFailure failureBean = new CtripHttpFailure();
                    failureBean.setCall(dataCall);

                    // The message uses the reason phrase when there is one. A 404 with "Not Found"
                    // gives "Response code:404;Not Found"; without a phrase it gives "HTTP
                    // Response Error, Response code:404".
                    String msg = "HTTP Response Error, Response code:" + responseCode;
                    if (responseData != null) {
                        if (!TextUtils.isEmpty(responseData.message())) {
                            msg = "Response code:" + responseCode + ";" + responseData.message();
                        }

                        // The raw body bytes are taken through
                        // SOAHTTPUtil.getByteArrayFormHttpResponseBody on this thread, before the
                        // caller's failure callback is scheduled, so the caller can inspect the
                        // error payload.
                        if (responseData.body() != null) {
                            failureBean.setResponseRawBodyData(SOAHTTPUtil.getByteArrayFormHttpResponseBody(responseData));
                        }

                    }
                    // The exception carries the response, and the raw response is also stored on
                    // the bean, so callers can read the status and headers from the failure.
                    failureBean.setException(new SOAIOExceptionV2(msg, responseData));
                    failureBean.setRawResponse(responseData);
                    failureBean.setExtInfo(extInfo);
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (responseCallback != null) {
                                    responseCallback.onFailure(failureBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mHasResponse = true;

                    // The failure counter and the observer receive the same SOAIOExceptionV2 that
                    // the caller gets.
                    try {
                        logHttpRequestFailCount(false, failureBean.getException(), host, url);
                        // 回调失败
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onFailed(dataCall.request().url().toString(), failureBean.getException());
                        }
                    } catch (Exception e) {
                        LogUtil.e("error when do http success callbacl");
                    }
                }
            }
        };
        // Links the message to this callback, so OkHandler can call it and removeMessages(0, this)
        // can find it.
        message.obj = callbackWithTimeout;

        RequestSaveBean requestSaveBean = new RequestSaveBean();
        requestSaveBean.message = message;
        // formatTimeout with exactTimeout false clamps the delay: 3 000 ms or 200 000 ms become
        // kDefaultTimeout, while 30 000 ms stays 30 000.
        requestSaveBean.time = formatTimeout(timeout, exactTimeout);
        requestSaveBean.mOkHandler = mOkHandler;
        requestSaveBean.inqueueTime = System.currentTimeMillis();
        // Registered before the method returns and so before _httpRealSend enqueues the call,
        // which means the interceptor finds the entry for every request sent that way.
        requestsHashMap.put(request, requestSaveBean);
        return callbackWithTimeout;
    }

    /**
     * Builds one metric record per finished, failed or cancelled request and passes it to
     * SOAHTTPUtil.logHTTPMetrics; a null request logs nothing. The given extInfo map is filled in
     * place with trace, CDN and control entries. The same map object the callback receives
     * therefore gains these keys too.
     */
    public static void logHTTPRequestMetrics(final Request httpRequest,
                                             final Response httpResponse, final String errorCode,
                                             final String errorMessage, final HashMap<String, String> extInfo,
                                             long start, boolean isFromCRN, boolean isCTInternal,
                                             int requestPath, CTNetworkControlWrapper controlTask) {
        if (null == httpRequest) {
            return;
        }

        // Sizes stay -1 when a body is absent or its length is unknown. A GET has no request body,
        // so the exception from reading it is swallowed and -1 is logged.
        long requestSize = -1, responseSize = -1;
        try {
            requestSize = httpRequest.body().contentLength();
        } catch (Exception e) {

        }
        // An empty code string marks a failure that produced no response, such as a timeout or I/O
        // error.
        String responseCode = httpResponse == null ? "" : ("" + httpResponse.code());
        try {
            responseSize = httpResponse.body().contentLength();
        } catch (Exception e) {

        }
        HashMap<String, String> extInfoMap = extInfo;
        if (null == extInfoMap) {
            extInfoMap = new HashMap<String, String>();
        }

        // 记录业务traceid
        if (httpResponse != null && httpResponse.headers() != null) {
            // Gateway and trace headers from the response are copied under their own names, except
            // x-service-call, which is stored as gatewayTime.
            String gWatchTraceID = httpResponse.headers().get("CLOGGING_TRACE_ID");
            String gatewayLogPartID = httpResponse.headers().get("RootMessageId");
            String gatewayTotalTime = httpResponse.headers().get("x-service-call");
            if (gWatchTraceID != null) {
                extInfoMap.put("CLOGGING_TRACE_ID", gWatchTraceID);
            }
            if (gatewayLogPartID != null) {
                extInfoMap.put("RootMessageId", gatewayLogPartID);
            }
            if (gatewayTotalTime != null) {
                extInfoMap.put("gatewayTime", gatewayTotalTime);
            }
            String gatewayRegion = httpResponse.headers().get("x-gate-region");
            if (gatewayRegion != null) {
                extInfoMap.put("gatewayRegion", gatewayRegion);
            }
        }

        // The request's x-traceID header, when present, is logged as traceIDForGateway.
        if (httpRequest != null && httpRequest.headers() != null) {
            String traceIDForGateway = httpRequest.headers().get("x-traceID");
            if (!TextUtils.isEmpty(traceIDForGateway)) {
                extInfoMap.put("traceIDForGateway", traceIDForGateway);
            }
        }

        // 统计CDN信息
        try {
            // CDN headers are merged last among the response-derived entries; a failure while
            // reading them is printed and ignored.
            Map<String, String> cdnInfoMap = getCNDInfoFormResponseHead(httpResponse);
            if (cdnInfoMap != null && !cdnInfoMap.isEmpty()) {
                extInfoMap.putAll(cdnInfoMap);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 统计是否命中控制策略
        if (controlTask != null) {
            // Control ext info from the wrapper, such as isUnderControl "1" and
            // enqueueWaitInterval, is merged. Without a wrapper, isUnderControl is recorded as
            // "0".
            if (controlTask.getControlExtInfo() != null) {
                extInfoMap.putAll(controlTask.getControlExtInfo());
            }
        } else {
            extInfoMap.put("isUnderControl", "0");
        }

        CTHTTPMetricModel model;
        // A cancel flag wins. Otherwise an empty errorCode means success, and any code, such as
        // "-107", means failure.
        if (extInfoMap != null && "1".equals(extInfoMap.get("CtripHttpCancelRequest"))) {
            model = CTHTTPMetricModel.cancel(httpRequest.url().toString(), httpRequest.method(), null,
                    responseCode, requestSize, responseSize, errorCode, errorMessage, isCTInternal, start);
        } else if (StringUtil.isEmpty(errorCode)) {
            model = CTHTTPMetricModel.success(httpRequest.url().toString(), httpRequest.method(), null,
                    responseCode, responseSize, requestSize, isCTInternal, start);
        } else {
            model = CTHTTPMetricModel.fail(httpRequest.url().toString(), httpRequest.method(), null,
                    responseCode, requestSize, responseSize, errorCode, errorMessage, isCTInternal, start);
        }
        // Requests flagged isFromCRN are marked "crn". requestPath is the caller-supplied value,
        // which is 4 by default in this class.
        model.fromCode = isFromCRN ? "crn" : "";
        model.extInfo = extInfoMap;
        model.requestPath = requestPath;

        // The request tag, body bytes and response headers are attached only when the Flipper
        // tools switch is on.
        if (FlipperBusinessUtil.isTripToolsEnable()) {
            model.requestTag = getRequestTagFromOkHttpRequest(httpRequest);
            model.body = SOAHTTPUtil.getByteArrayFormHttpResponseBody(httpResponse);
            model.reportResponseHeaders = SOAHTTPUtil.covertResponseHeaders(httpResponse);
        }
        SOAHTTPUtil.logHTTPMetrics(model);
    }

    /**
     * Returns only the non-empty values of three CDN headers, each key prefixed with "cdn_". A
     * null response gives an empty map rather than null.
     */
    public static Map<String, String> getCNDInfoFormResponseHead(Response response) {
        Map<String, String> map = new HashMap<String, String>();
        if (response == null || response.headers() == null) {
            return map;
        }
        String c_via = response.header("c-via", ""); // cdn 的ip 和cache hit 信息
        String unique_request_id = response.header("unique-request-id", ""); // cdn 请求唯一id
        String cdn_cache = response.header("x-cdn-cache", "");// cdn cache 命中miss信息
        if (!TextUtils.isEmpty(c_via)) {
            map.put("cdn_c-via", c_via);
        }
        if (!TextUtils.isEmpty(unique_request_id)) {
            map.put("cdn_unique-request-id", unique_request_id);
        }
        if (!TextUtils.isEmpty(cdn_cache)) {
            map.put("cdn_x-cdn-cache", cdn_cache);

        }
        return map;
    }

    /**
     * Reads the untyped tag, which the send methods set to the request tag string. A tag of any
     * other type makes the cast fail, and null is returned.
     */
    private static String getRequestTagFromOkHttpRequest(Request request) {
        if (request == null) {
            return null;
        }
        String requestTag = null;
        try {
            requestTag = (String) request.tag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestTag;
    }

    /**
     * Both helpers delegate to SOABodyHeadHelper; this one returns a fastjson object, the next an
     * org.json object.
     */
    public static JSONObject buildRequestHeadForFastjson(Map<String, Object> keyMap) {
        return SOABodyHeadHelper.buildRequestHeadForFastjson(keyMap);
    }

    public static org.json.JSONObject buildRequestHead(HashMap<String, Object> keyMap) {
        return SOABodyHeadHelper.buildRequestHead(keyMap);
    }

    /**
     * Adds an exact URL string once, ignoring duplicates and empty strings. bloackRequest matches
     * against the final URL, query parameters included.
     */
    public void addRequestUrlToBlockWhiteList(String requestUrl) {
        if (!TextUtils.isEmpty(requestUrl)) {
            if (!blockWhiteList.contains(requestUrl)) {
                blockWhiteList.add(requestUrl);

            }
        }
    }

    private boolean bloackRequest(String requestUrl) {

        if (TextUtils.isEmpty(requestUrl)) {  // 没有 requestURL 的直接阻塞
            return true;
        }
        if (this.blockWhiteList != null) {
            if (this.blockWhiteList.size() > 0) { // 从白名单中过滤掉请求,不阻塞
                if (this.blockWhiteList.contains(requestUrl)) {
                    return false;
                }
            }
        }

        return true; // 默认都需要阻塞
    }

    /**
     * Takes effect for calls that reach _httpRealSend after the change; calls already enqueued
     * keep running.
     */
    public void setBlockAllRequest(boolean block) {
        this.blockAllRequest = block;
    }

    /**
     * Records a non-I/O exception raised inside the OkHttp chain as a dev trace with its text,
     * class name and stack. Any failure while logging is swallowed.
     */
    private void logOtherException(Exception e) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("e_toString", e.toString());
            map.put("e_Message", e.getClass().getName() + "_" + e.getMessage());
            map.put("e_StackTrace", ThreadUtils.getStackTraceString(e.getStackTrace()));
            UBTLogUtil.logDevTrace("o_http_error_other_exception", map);
        } catch (Throwable e1) {
        }
    }

    /**
     * Describes dispatcher load and queue wait for the metrics. Counts are read from the
     * dispatcher of the client that sent the request, at the moment of logging.
     * okHttpQueueWaitTime is (startTime - inqueueTime) in seconds: inqueueTime 1 000 and startTime
     * 1 750 give "0.75".
     */
    private HashMap<String, String> getOkHttpQueueWaitTime(RequestSaveBean requestSaveBean, boolean downloadOkHttpClient) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("downloadOkHttpClient", downloadOkHttpClient ? "1" : "0");

            if (downloadOkHttpClient) {
                if (this.downloadOkClient != null && this.downloadOkClient.dispatcher() != null) {
                    params.put("okHttpQueueWaitSize", this.downloadOkClient.dispatcher().queuedCallsCount() + "");
                    params.put("okHttpRunningSize", this.downloadOkClient.dispatcher().runningCallsCount() + "");
                }
            } else {
                if (this.okClient != null && this.okClient.dispatcher() != null) {
                    params.put("okHttpQueueWaitSize", this.okClient.dispatcher().queuedCallsCount() + "");
                    params.put("okHttpRunningSize", this.okClient.dispatcher().runningCallsCount() + "");
                }
            }

            if (requestSaveBean != null) {
                params.put("okHttpQueueWaitTime", ((requestSaveBean.startTime - requestSaveBean.inqueueTime) / 1000f) + "");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getOkHttpQueueWaitTime exception.", e);
        }
        return params;
    }

    /**
     * Collects identity and timing fields used both for metrics and for the callback's ext info.
     * The timeout is included only when metrics are on. The cookie header goes through
     * CTHttpUtils.getLogCookieKeys rather than being logged as is. Any throwable leaves a
     * partially filled map.
     */
    private HashMap<String, String> addExtInfoToLog(Request request, RequestSaveBean requestSaveBean, Call call,
                                                    boolean needMetrics, int timeout, boolean downloadOkHttpClient) {
        HashMap<String, String> extInfo = new HashMap<String, String>();
        try {
            if (needMetrics) {
                extInfo.put("timeout", timeout + "");
            }
            if (request != null && request.headers() != null) {
                String did = request.header("DUID");
                String udid = request.header("udl");
                String cookies = request.header("cookie");

                if (!TextUtils.isEmpty(did)) {
                    extInfo.put("DUID", did);
                }
                if (!TextUtils.isEmpty(udid)) {
                    extInfo.put("udl", udid);
                }

                String cticket = AppInfoConfig.getUserAuth();
                if (!TextUtils.isEmpty(cticket)) {
                    extInfo.put("cticket", cticket);
                }
                String logCookieKys = CTHttpUtils.getLogCookieKeys(cookies);
                if (!TextUtils.isEmpty(logCookieKys)) {
                    extInfo.put("cookies", logCookieKys);
                }

                // 增加需要归因的字段
                String relationTransactionId = request.header("x-ctx-transactionId");
                // A caller-set x-ctx-transactionId is logged as relationTransactionId, so the
                // request can be tied back to that transaction in the metrics.
                if (!TextUtils.isEmpty(relationTransactionId)) {
                    extInfo.put("relationTransactionId", relationTransactionId);
                }
            }

            // 增加Wait时间
            extInfo.putAll(getOkHttpQueueWaitTime(requestSaveBean, downloadOkHttpClient));
            // 获取NetEvent数据
            extInfo.putAll(getOkHttpNetEventData(call));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return extInfo;
    }

    /**
     * Copies timing fields from an org.json.JSONObject attached as a typed tag on the call's
     * request, when there is one. Each present key is prefixed with "netEvent_", and totalTime is
     * renamed netEvent_netTime. With no tag, an empty map is returned.
     */
    private HashMap<String, String> getOkHttpNetEventData(Call call) {
        HashMap<String, String> params = new HashMap<>();

        try {
            if (call == null || call.request() == null) {
                return params;
            }

            org.json.JSONObject netEventObj = call.request().tag(org.json.JSONObject.class);

            if (netEventObj != null) {
                if (netEventObj.has("requestAPIStart")) {
                    params.put("netEvent_requestAPIStart", netEventObj.optString("requestAPIStart", "-1"));
                }
                if (netEventObj.has("queueWaitTime")) {
                    params.put("netEvent_queueWaitTime", netEventObj.optString("queueWaitTime", "-1"));
                }
                if (netEventObj.has("reusedConn")) {
                    params.put("netEvent_reusedConn", netEventObj.optString("reusedConn", "-1"));
                }
                if (netEventObj.has("dnsTime")) {
                    params.put("netEvent_dnsTime", netEventObj.optString("dnsTime", "-1"));
                }
                if (netEventObj.has("connectTime")) {
                    params.put("netEvent_connectTime", netEventObj.optString("connectTime", "-1"));
                }
                if (netEventObj.has("sslTime")) {
                    params.put("netEvent_sslTime", netEventObj.optString("sslTime", "-1"));
                }
                if (netEventObj.has("firstPackageTime")) {
                    params.put("netEvent_firstPackageTime", netEventObj.optString("firstPackageTime", "-1"));
                }
                if (netEventObj.has("totalTime")) {
                    params.put("netEvent_netTime", netEventObj.optString("totalTime", "-1"));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getOkHttpNetEventData exception.", e);
        }

        return params;
    }

    /**
     * Keeps a consecutive-failure count for one fixed host only; any other host returns at once. A
     * success stores 0, and each failure adds one, starting from 1 when no count exists. For
     * example, fail, fail, success, fail gives 1, 2, 0, 1.
     */
    private void logHttpRequestFailCount(boolean success, Exception e,
                                         String hostName, String requestUrl) {
        try {
            if (!"m.trip.com".equalsIgnoreCase(hostName)) {
                return;
            }
            if (success) {
                if (hostFailCountMap != null) {
                    // m站请求成功后重置失败次数
                    hostFailCountMap.put("m.trip.com", 0L);
                }
            } else {
                // 统计m站失败次数
                if (hostFailCountMap != null) {
                    Long count = 1L;
                    if (hostFailCountMap.containsKey("m.trip.com")) {
                        count = hostFailCountMap.get("m.trip.com");
                        if (count != null) {
                            count = count + 1L;
                        }
                    }
                    hostFailCountMap.put("m.trip.com", count);
                }
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads the remote NetworkOkHttpConfig category on each call; a missing provider or category
     * yields false.
     */
    private boolean usingDownloadOkClient() {
        boolean usingDownloadOkClient = false;
        if (FoundationLibConfig.getBaseInfoProvider() != null) {
            org.json.JSONObject jsonObject = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("NetworkOkHttpConfig");
            if (jsonObject != null) {
                usingDownloadOkClient = jsonObject.optBoolean("downloadOkClient", false);
            }
        }
        return usingDownloadOkClient;
    }

    /**
     * Builds the one builder both clients come from. Order matters: the timing interceptor is
     * added first, so it sees the original Request used as the requestsHashMap key before the
     * gateway rewrite or the pinning interceptor can replace it.
     */
    private OkHttpClient.Builder buildOkhttpClint() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //网络超时设置
        builder.connectTimeout(120000L, TimeUnit.MILLISECONDS);
        // OkHttp's own timeouts sit at 120 000 ms, the kMaxTimeout ceiling, so shorter per-request
        // limits come from the OkHandler timer rather than from these settings.
        builder.readTimeout(120000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(120000L, TimeUnit.MILLISECONDS);

        //配置连接池，可以重用链接
        builder.connectionPool(new ConnectionPool(5, 60000, TimeUnit.MILLISECONDS));
        // Arms the per-request timer at the moment a call leaves the dispatcher queue and starts
        // executing, so time spent waiting for a slot (10 per host) is not charged to the timeout.
        // A request without an entry simply proceeds untimed. The pool configured above keeps up
        // to 5 idle connections for 60 000 ms.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                RequestSaveBean requestSaveBean = requestsHashMap.get(chain.request());
                if (requestSaveBean != null) {
                    requestSaveBean.startTime = System.currentTimeMillis();
                    requestSaveBean.mOkHandler.sendMessageDelayed(requestSaveBean.message, requestSaveBean.time);
                }
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    // IOExceptions pass through unchanged. Any other exception is logged and
                    // turned into an IOException, so OkHttp reports it through the callback's
                    // onFailure as an ordinary failure.
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    logOtherException(e);
                    throw new IOException("Other Exception:" + e.getMessage());
                }
            }
        });
        // Outside PRD, a debug gateway set on the environment screen receives this client's SOA
        // calls too, as it does those of CTHTTPClient (SOAHTTPUtil.generateUrl; a URL already
        // pointing there is left as it is).
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String url = request.url().toString();
                // The rewrite happens only when a custom gateway base is set and the URL counts as
                // SOA. An unparsable result (null) or an unchanged URL leaves the request as it
                // is.
                if (HttpConfig.getCustomGatewayBase() != null && SOAHTTPUtil.isSOAUrl(url)) {
                    okhttp3.HttpUrl to = okhttp3.HttpUrl.parse(SOAHTTPUtil.generateUrl(url, true, false));
                    if (to != null && !to.equals(request.url())) {
                        request = request.newBuilder().url(to).build();
                    }
                }
                return chain.proceed(request);
            }
        });
        // debugMode is read only here. The socket factory uses mTrustManager, which already holds
        // the platform trust manager because instance field initialisers run before the
        // constructor body. Any failure is printed, and the default factory stays.
        if (debugMode) {
            LogUtil.e("canShowLog https ignore open");
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{mTrustManager}, null);
                builder.sslSocketFactory(sslContext.getSocketFactory(), mTrustManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set after the debug branch, so a pinning factory replaces the debug socket factory. Its
        // interceptor runs after the timing and gateway interceptors.
        if (mSSLPinningFactory != null) {
            builder.sslSocketFactory(mSSLPinningFactory.provideSSLSocketFactory(),
                    mSSLPinningFactory.provideTrustManager())
                    .addInterceptor(mSSLPinningFactory.provideInterceptor());
        }

        // 网络事件监听
        builder.eventListenerFactory(new CTHTTPNetEventListenerFactory());

        // A DNS resolver set through setDns before construction is installed on both clients, and
        // hasSetDns then reports true.
        if (dns != null) {
            builder.dns(dns);
            hasSetDns = true;
        }
        return builder;
    }

    /**
     * Builds the second client from the already configured builder, so it gets the same
     * interceptors, timeouts, SSL and DNS settings. A null builder leaves downloadOkClient null.
     */
    private void downloadOkClientInit(OkHttpClient.Builder builder) {
        if (builder == null) {
            return;
        }
        downloadOkClient = builder.build();
        //超过并发调用，okhttp会把请求放入队列中,每次最大请求数
        downloadOkClient.dispatcher().setMaxRequestsPerHost(10);
    }

    /**
     * 超时后回调失败并取消请求
     */
    private static class OkHandler extends Handler {
        /**
         * request and call are set once in wrapCallbackWithTimeout, before the interceptor can
         * post a message to this handler.
         */
        public Request request;
        public Call call;

        OkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on sharedThread when the delay expires. With fixHandlerTimeout on, the failure
            // is reported only if the caller has not yet been answered, and it carries
            // CTHTTPException -109, which sets mTimeout in the callback. The call is cancelled
            // afterwards in every case, so OkHttp's own later callback sees isCanceled() and stays
            // silent.
            CallbackWithTimeout timeout = (CallbackWithTimeout) msg.obj;
            if (fixHandlerTimeout()) {
                if (timeout != null && !timeout.mHasResponse) {
                    timeout.onFailure(call, new IOException("网络请求超时,超过设定timeout(-110)",
                            new CTHTTPException(-109, "网络请求超时,超过设定timeout(-110)", null)));
                }
            } else {
                // With the switch off, the timeout failure is reported without checking
                // mHasResponse.
                timeout.onFailure(call, new IOException("网络请求超时,超过设定timeout(-110)",
                        new CTHTTPException(-109, "网络请求超时,超过设定timeout(-110)", null)));
            }

            // 取消超时的请求
            if (call != null)
                call.cancel();
        }
    }

    /**
     * Platform default X509 trust manager, used only by the debug branch of buildOkhttpClint. It
     * is initialised with the instance, before the constructor body runs.
     */
    X509TrustManager mTrustManager = platformTrustManager();

    /**
     * Initialises the default TrustManagerFactory algorithm with a null KeyStore, which selects
     * the system's installed CA certificates, and returns the first X509TrustManager found. A
     * security error or a missing X509 manager throws IllegalStateException, which aborts building
     * the singleton.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Reads the fixTimeout flag of the remote NetworkOkHttpConfig category at every timeout. It
     * defaults to true when the provider, the category or the key is missing, or when reading
     * fails.
     */
    private static boolean fixHandlerTimeout() {
        boolean isFix = true;
        try {
            if (FoundationLibConfig.getBaseInfoProvider() != null) {
                org.json.JSONObject jsonObject = FoundationLibConfig.getBaseInfoProvider()
                        .getMobileConfigModelByCategory("NetworkOkHttpConfig");
                if (jsonObject != null) {
                    isFix = jsonObject.optBoolean("fixTimeout", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFix;
    }

    /**
     * With exactTimeout true the value passes unchanged. Otherwise any value below kMinTimeout or
     * above kMaxTimeout, including 0 and negatives, becomes kDefaultTimeout: 4 999 gives the
     * default, 5 000 stays 5 000, and 120 001 gives the default.
     */
    private int formatTimeout(int timeout, boolean exactTimeout) {
        if (exactTimeout) {
            return timeout;
        }

        if (timeout < kMinTimeout || timeout > kMaxTimeout) {
            return kDefaultTimeout;
        }
        return timeout;
    }

    /**
     * onSuccess receives the request URL for 2xx responses. onFailed receives it with the
     * exception for I/O failures, timeouts, blocked requests and non-2xx responses. Cancelled
     * calls trigger neither method.
     */
    public interface HttpResponseObserver {

        void onSuccess(String requestUrl);

        void onFailed(String requestUrl, Exception e);
    }


    /**
     * Base for the per-request anonymous callback. Its two flags are shared by the OkHttp callback
     * thread, the background delivery runnables and OkHandler: mTimeout is set once a -109 timeout
     * is delivered, and mHasResponse once an outcome is passed toward the caller.
     */
    private static class CallbackWithTimeout implements okhttp3.Callback {
        protected boolean mTimeout = false;
        protected boolean mHasResponse = false;

        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

        }
    }

    /**
     * Calls made directly on this client get no timer, metrics, blocking or added headers, because
     * those are attached only by this class's send methods.
     */
    public OkHttpClient getOkHttpClient() {
        return okClient;
    }

    /**
     * Overrides the user agent for later GET requests; an empty value makes the next GET fetch it
     * from DeviceUtil again.
     */
    public static void setDefaultUserAgent(String userAgent) {
        defaultUserAgent = userAgent;
    }

    /**
     * Must be called before the first getInstance(). Afterwards the built clients keep the earlier
     * factory, even though getSSLPinningFactory returns the new one.
     */
    public static void setSSLPinningFactory(SSLPinningFactory sslPinningFactory) {
        mSSLPinningFactory = sslPinningFactory;
    }

    /**
     * Like the pinning factory, only a resolver set before the first getInstance() reaches the
     * clients; hasSetDns reports whether one was actually installed.
     */
    public static void setDns(Dns d) {
        dns = d;
    }

    public static boolean hasSetDns() {
        return hasSetDns;
    }

    /**
     * Replaces the observer at once; it is read again at each completion, so requests already in
     * flight report to the new one.
     */
    public static void setHttpResponseObserver(HttpResponseObserver observer) {
        httpResponseObserver = observer;
    }

    public static SSLPinningFactory getSSLPinningFactory() {
        return mSSLPinningFactory;
    }

    /**
     * Affects only requests built after the change, since each send method reads the flag while
     * building headers.
     */
    public static void setAutoSetCookie(boolean bAuto) {
        autoSetCookie = bAuto;
    }

    public static boolean isAutoSetCookie() {
        return autoSetCookie;
    }

    /**
     * Stored and returned only; no code in this class reads the flag to change request handling.
     */
    public static void setAntiBotV2Enable(boolean enable) {
        antiBotV2Enable = enable;
    }

    public static boolean getAntiBotV2Enable() {
        return antiBotV2Enable;
    }

    public static void setCtripHttpAntiBotPolicy(CtripHttpAntiBotPolicy ctripHttpAntiBotPolicy) {
        CtripHTTPClientV2.ctripHttpAntiBotPolicy = ctripHttpAntiBotPolicy;
    }

    public static CtripHttpAntiBotPolicy getCtripHttpAntiBotPolicy() {
        return CtripHTTPClientV2.ctripHttpAntiBotPolicy;
    }

    /**
     * Returns the live concurrent map rather than a copy, so readers see later updates and their
     * own changes affect the counter.
     */
    public static Map<String, Long> getHttpRequestHostFailMapping() {
        return hostFailCountMap;
    }
}
