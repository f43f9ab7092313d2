/*
 * Routes every outgoing request through one shared client. sendRequest either sends at once or
 * wraps the call in a network-control task that a queue executor later runs. _sendRequest then
 * checks initialization, the global interceptor and a block queue, and sendRequestInner applies
 * the bad-network policy before handing off to the static CTHTTPClientExecutor.
 * generateRequestDetail turns a CTHTTPRequest into a RequestDetail by copying its fields, building
 * the header map, serializing the body and signing it. init must run once before anything is sent,
 * because the executor that the setters and delegates forward to is created only there.
 * Client-wide defaults for cache policy, cache config and bad-network config are used only when a
 * request leaves its own value null.
 */
package ctrip.android.httpv2;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOABodyHeadHelper;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.httpv2.badnetwork.BadNetworkUtils;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.control.CTNetworkControlConfig;
import ctrip.android.httpv2.control.CTNetworkControlExecutor;
import ctrip.android.httpv2.control.CTNetworkControlWrapper;
import ctrip.android.httpv2.converter.ICTHTTPConvertProvider;
import ctrip.android.httpv2.converter.ICTHTTPResponseDeserializePolicy;
import ctrip.android.httpv2.health.HttpHealthCheck;
import ctrip.android.httpv2.params.CTHTTPParamsHelper;
import ctrip.android.httpv2.params.ICTHTTPParamsPolicy;
import ctrip.android.httpv2.params.ISOAGatewayConfig;
import ctrip.android.util.NetworkConfigUtil;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.sign.BaseSign;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.CTLogUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;

/**
 * HTTPClient
 */
public class CTHTTPClient {
    /** MediaType_JSON 默认值 */
    public static final MediaType MediaType_JSON = CtripHTTPClientV2.MediaType_JSON;
    /** application/x-protobuf; charset=UTF-8 */
    public static final String ContentType_PB = "application/x-protobuf;charset=UTF-8";
    /** application/x-protobuf; charset=UTF-8 */
    public static final MediaType MediaType_PB = MediaType.parse(ContentType_PB);

    /** sender executor */
    private static CTHTTPClientExecutor executor;
    /** params parser */
    private ICTHTTPParamsPolicy httpParamsParser;
    /** body parser */
    private ICTHTTPConvertProvider httpSerializePolicy;
    /** global interceptor */
    private static ICTInterceptor interceptor;
    /** default ICTHTTPCachePolicy */
    private ICTHTTPCachePolicy defaultHttpCachePolicy;
    /** SOA gateway config */
    private ISOAGatewayConfig soaGatewayConfig;
    /** 默认断网重试策略 */
    public static boolean defaultBadNetworkConfig = true;
    /** init Flag */
    private volatile boolean initialized = false;

    /** default http cache config */
    private CacheConfig defaultHttpCacheConfig;

    /** default http bad network config */
    private BadNetworkConfig defaultCustomerBadNetworkConfig = null;

    /**
     * 静态内部类,线程安全单例写法
     */
    private static class InstanceHolder {
        /**
         * Built when InstanceHolder is first loaded, which is the first getInstance or
         * getNewClient call; init also locks on this object.
         */
        public final static CTHTTPClient instance = new CTHTTPClient();
    }

    /**
     * The private constructor leaves the holder's instance as the only one; all configuration
     * arrives later through init and the setters.
     */
    private CTHTTPClient() {
    }

    /** 获取单例 */
    public static CTHTTPClient getInstance() {
        return InstanceHolder.instance;
    }

    /** the client to send with; all callers share the one initialized client */
    public static CTHTTPClient getNewClient() {
        return InstanceHolder.instance;
    }

    /**
     * initialization it.
     */
    public void init(ICTHTTPParamsPolicy httpFetchPolicy, ICTHTTPConvertProvider convertProvider) {
        // Double-checked locking. The volatile flag lets later calls return without taking the
        // lock, and the second check inside the lock stops two racing threads from both building
        // an executor. Only the first call's policies take effect; later calls with other
        // arguments are ignored without notice.
        if (initialized) return;
        synchronized (InstanceHolder.instance) {
            if (initialized) return;
            // executor is static but is assigned only here, and init runs its body at most once,
            // so one executor serves every request.
            executor = new CTHTTPClientExecutor();

            // params parser
            this.httpParamsParser = httpFetchPolicy;

            // set params items other than body
            executor.setHTTPParamsPolicy(httpParamsParser);

            // body parser
            this.httpSerializePolicy = convertProvider;

            // Written last, so a thread that reads true from this volatile field also sees the
            // executor and parsers assigned above.
            initialized = true;
        }
    }

    /**
     * set default http cache policy
     */
    public void setDefaultCachePolicy(ICTHTTPCachePolicy httpCachePolicy) {
        // Requires init to have run, because executor is only created there; the same holds for
        // every method below that calls executor directly.
        this.defaultHttpCachePolicy = httpCachePolicy;
        executor.setDefaultCachePolicy(httpCachePolicy);
    }

    /**
     * Add an SOTP sender and a default SOTP sender must be added
     *
     * @param sender sender instance
     */
    public void setDefaultSOTPSender(ITripNetworkSender sender) {
        // Forwards to the executor; requires init first.
        executor.setDefaultSOTPSender(sender);
    }

    /**
     * Add an HTTP sender and a default HTTP sender must be added
     */
    public void setDefaultHttpSender(ITripNetworkSender sender) {
        // Forwards to the executor; requires init first.
        executor.setDefaultHTTPSender(sender);
    }

    /** 网络各个阶段事件的回调 */
    public void addEventListener(CTHTTPEventManager.CTHTTPEventListener listener) {
        if (listener != null) {
            // A null listener is dropped here instead of being forwarded.
            executor.addEventListener(listener);
        }
    }

    public void setServerTimeHandler(HttpConfig.ServerTimeHandler serverTimeHandler) {
        // Forwards to the executor; requires init first.
        executor.setServerTimeHandler(serverTimeHandler);
    }

    /**
     * send http request
     * 线程,不一定是UI线程
     */
    public <M> void sendRequest(final CTHTTPRequest<M> request, final CTHTTPCallback<M> callback) {
        if (request != null) {
            request.addTestStep("1");
            // Stamped before any control-queue wait, so it marks when the caller asked, not when
            // the bytes went out.
            request.requestAPIStartTime = System.currentTimeMillis();
        }
        // Registers the request with the health check. The failure exits in this class pair it
        // with removeRequest, and so do both outcomes of the control-path callback below.
        HttpHealthCheck.getInstance().checkBegin(request);
        // With network control switched off, the request skips the queue entirely and is marked
        // isUnderControl=0 for the logs.
        if (!CTNetworkControlConfig.getInstance().isEnable()) {
            request.putExtInfo("isUnderControl", "0");
            if (request != null) {
                request.addTestStep("1.1");
            }
            _sendRequest(request, callback);
            return;
        }
        // onControlPass runs when the control executor lets this task through. The inner callback
        // wraps the caller's so that, on either outcome, the health-check entry is removed and the
        // task is marked finished before the caller is told.
        final CTNetworkControlWrapper runnableWrapper = CTNetworkControlWrapper.create(new CTNetworkControlWrapper.CTControlCallback() {
            @Override
            public void onControlPass(final CTNetworkControlWrapper runnable) {
                // Records how long the task waited in the control queue.
                request.putExtInfo("enqueueWaitInterval", String.valueOf(runnable.getQueueTime()));
                _sendRequest(request, new CTHTTPCallback<M>() {
                    @Override
                    public void onResponse(CTHTTPResponse<M> response) {
                        HttpHealthCheck.getInstance().removeRequest(request.getRequestTag());
                        // Marking the task finished tells the control executor this slot is done;
                        // skipping it would leave the task counted as running.
                        runnable.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(CTHTTPError error) {
                        HttpHealthCheck.getInstance().removeRequest(request.getRequestTag());
                        //单个任务完成
                        runnable.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
                        callback.onError(error);
                    }
                });
            }
        });
        // Priority is overridden only when the request set one; otherwise the wrapper keeps its
        // own default.
        if (request.getQueuePriority() != null) {
            runnableWrapper.setPriority(request.getQueuePriority());
        }
        runnableWrapper.setNetworkUrl(request.getUrl());
        runnableWrapper.setRequestTag(request.getRequestTag());
        //是否进入队列
        request.putExtInfo("isUnderControl", "1");
        // Keeping the wrapper on the request lets generateRequestDetail copy it into
        // RequestDetail.controlTask.
        request.setControlTask(runnableWrapper);
        if (request != null) {
            request.addTestStep("1.2");
        }
        // Hands the wrapper to the control executor; onControlPass runs later and possibly on
        // another thread.
        CTNetworkControlExecutor.getInstance().execute(runnableWrapper);
    }

    private <M> void _sendRequest(final CTHTTPRequest<M> request, final CTHTTPCallback<M> callback) {
        try {
            if (request != null) {
                request.addTestStep("2");
            }
            // Before init, the request fails with code -123 instead of throwing. The surrounding
            // catch only prints, so an exception here lets the send carry on.
            if (!initialized) {
                HttpHealthCheck.getInstance().removeRequest(request);
                noInitCallback(request, callback, "_sendRequest");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An interceptor that returns true has taken over both the request and its callback, so
        // nothing more is done here; skipInterceptor lets a request bypass it.
        if (interceptor != null && !request.skipInterceptor) {
            if (interceptor.sendRequest(request, callback)) {
                return;
            }
        }
        if (request != null) {
            CTHttpUtils.logHttpRequestInfoForHotelRoomList(request.url, "request_native_sendRequest", request.traceIDV2);
        }
        if (request != null) {
            request.addTestStep("2.1");
        }
        // The block queue may hold the request and its callback; otherwise the request goes
        // straight to sendRequestInner.
        if (CTHTTPRequestBlockQueue.getInstance().needBlock(request)) {
            CTHTTPRequestBlockQueue.getInstance().putIntoBlockQueue(request, callback);
        } else {
            sendRequestInner(request, callback);
        }

    }

    /**
     * 真正发起请求的地方
     *
     * @param request  对应请求Request
     * @param callback 回调
     * @param <M>      泛型
     */
    public <M> void sendRequestInner(final CTHTTPRequest<M> request, final CTHTTPCallback<M> callback) {
        // Example: with the flag on, a request with timeout 20000 and no badNetworkConfig gets the
        // client's custom config, or a fresh BadNetworkConfig(true) if none is set. A 10000 ms
        // request keeps null and takes the direct executor path below.
        if (defaultBadNetworkConfig) {
            if (request.timeout >= 15 * 1000 && request.badNetworkConfig == null) {
                request.badNetworkConfig = defaultCustomerBadNetworkConfig == null ? new BadNetworkConfig(true) : defaultCustomerBadNetworkConfig;
            }
        }
        if (request != null) {
            request.addTestStep("3");
        }
        // sendImmediately, or a request with no bad-network config, bypasses both the background
        // check and the wait-for-network wrapper.
        if (!request.sendImmediately && request.badNetworkConfig != null) {
            if (!request.badNetworkConfig.sendWhenAppIsBackground) { // 不论断网 还是没断网app在后台请求是否要发送
                // Fails only when the background timestamp is positive and the elapsed time
                // exceeds the limit. Example: backgrounded at t=1000, now t=7000,
                // appIsBackgroundTime 5000; 6000 > 5000, so the request fails with -121 and is not
                // sent.
                if (FoundationContextHolder.getAppOnBackgroundTime() > 0 && (System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime()) > request.badNetworkConfig.appIsBackgroundTime) {
                    LogUtil.e("CTHTTPClient-NetworkWrapper", "退出后台超过" + (System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime())
                            + "服务不发送:" + request.getUrl());
                    final CTHTTPError<M> error = new CTHTTPError<>();
                    error.exception = new CTHTTPException(-121, "sendHTTPRequestUntilResponse background exception", new IllegalArgumentException("background exception"));
                    HttpHealthCheck.getInstance().removeRequest(request);
                    // The thread for the callback follows callbackToMainThread: it is posted
                    // through ThreadUtils.post, or else called on the current thread.
                    if (request.callbackToMainThread) {
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(error);
                            }
                        });
                    } else {
                        callback.onError(error);
                    }
                    return;
                }

            }
            if (request != null) {
                CTHttpUtils.logHttpRequestInfoForHotelRoomList(request.url, "request_native_sendRequest_doUntilNetworkAvailable", request.traceIDV2);
            }
            if (request != null) {
                request.addTestStep("3.1");
            }
            // The runnable checks the network state itself when it runs. With no network it fails
            // with -100; otherwise it sends through the executor. The retry count, delay and
            // sendFinally flag come from the request's bad-network config.
            BadNetworkUtils.doUntilNetworkAvailable(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkStateUtil.checkNetworkState()) {
                        final CTHTTPError<M> error = new CTHTTPError<>();
                        error.exception = new CTHTTPException(-100, "sendHTTPRequestUntilResponse no network", new IllegalArgumentException("no network exception"));
                        HttpHealthCheck.getInstance().removeRequest(request);
                        if (request.callbackToMainThread) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(error);
                                }
                            });
                        } else {
                            callback.onError(error);
                        }
                    } else {
                        // executor is null only if init never ran; that case is reported as the
                        // same -123 not-initialized error.
                        if (executor != null) {
                            executor.sendRequest(request, callback);
                        } else {
                            HttpHealthCheck.getInstance().removeRequest(request);
                            noInitCallback(request, callback, "executor is null");
                        }
                    }
                }
            }, request.badNetworkConfig.retryCount, request.badNetworkConfig.retryDelay, request.badNetworkConfig.sendFinally, request.url);
        } else {
            // This is the direct path, taken when no bad-network handling applies.
            if (executor != null) {
                executor.sendRequest(request, callback);
            } else {
                HttpHealthCheck.getInstance().removeRequest(request);
                noInitCallback(request, callback, "executor is null");
            }
        }
    }

    /**
     * 预加载
     */
    public <M> void preLoadRequest(CTHTTPRequest<M> request, final CTHTTPCallback<M> callback) {
        // Sets the preload flag before the normal send path; generateRequestDetail copies it into
        // RequestDetail.isPreload.
        request.isPreload = true;
        sendRequest(request, callback);
    }

    public void invokeSuccessCallback(RequestDetail requestDetail, CTHTTPCallback originCallback, CTHTTPRequest request, CTHTTPResponse httpResponse) {
        // Thin delegates to the executor; each one requires init to have run.
        executor.invokeSuccessCallback(requestDetail, originCallback, request, httpResponse, null);
    }

    public void invokeFailedCallback(RequestDetail httpRequest, CTHTTPCallback callback, Throwable e, int errorCode) {
        executor.invokeFailedCallback(httpRequest, callback, e, errorCode, null);
    }

    public CTHTTPResponse parseResponse(RequestDetail requestDetail, Map<String, String> headers, boolean fromDisk, int statusCode, String statusMessage, byte[] body) throws Throwable {
        // Turns raw status, headers and body into a response through the executor and lets its
        // Throwable propagate.
        return executor.parseResponse(requestDetail, headers, fromDisk, statusCode, statusMessage, body);
    }

    /**
     * Each value is a distinct power of two, so several fit in one int such as
     * RequestDetail.requestPath: HTTP | CACHE is 12, and each flag can be tested with &.
     */
    public static class RequestPath {
        public static final int QUIC = 1; //quic
        public static final int SOTP = 2; //sotp
        public static final int HTTP = 4; //http
        public static final int CACHE = 8; //缓存
        public static final int ON_ROAD = 16; //在途
    }

    /**
     * preload http
     */
    public <M> void preLoadRequest(final CTHTTPRequest<M> request) {
        // The response and the error are both ignored; the caller only wants the send to happen.
        preLoadRequest(request, new CTHTTPCallback<M>() {
            @Override
            public void onResponse(CTHTTPResponse<M> response) {
            }

            @Override
            public void onError(CTHTTPError e) {
            }
        });
    }

    /**
     * cancel http with request
     */
    public void cancelRequest(CTHTTPRequest request) {
        // The cancel and cache methods below return quietly (false or null where a value is due)
        // before init, instead of throwing.
        if (!initialized) return;
        if (executor != null) executor.cancelRequest(request);
    }

    /**
     * cancel http with requestTag
     */
    public void cancelRequest(String tag) {
        if (!initialized) return;
        if (executor != null) executor.cancelRequest(tag);
    }

    /**
     * solution remove specified cache info
     */
    public void removeCache(String customerKey) {
        if (!initialized) return;
        if (executor != null) executor.removeCache(customerKey);
    }

    /**
     * returns specified cache info, null when not initialized
     */
    public <M> CTHTTPResponse<M> getCache(String customerKey, ICTHTTPResponseDeserializePolicy parser,
                                          Class<M> responseBodyClass) {
        if (!initialized) return null;
        return executor == null ? null : executor.getCache(customerKey, parser, responseBodyClass);
    }

    /**
     * current request on the road, uninitialization returns false
     */
    public boolean isOnRoad(String customerKey) {
        if (!initialized) return false;
        // Forwards to the executor's idOnRoad.
        return executor != null && executor.idOnRoad(customerKey);
    }

    /**
     * auxiliary preloading, judging whether there is a loaded cache, uninitialization returns false
     */
    public boolean hasCache(String customerKey) {
        if (!initialized) return false;
        return executor != null && executor.hasCache(customerKey);
    }


    /** control function */
    private void checkInit() {
        if (!initialized) throw new RuntimeException("CTHTTPClient not initialized");
    }

    /**
     * 序列化Body 和 head
     */
    public RequestDetail generateRequestDetail(CTHTTPRequest request, RequestDetail httpRequest, boolean isSOARequest) throws Throwable {
        // currentRequest starts as the caller's request and is replaced by the result of
        // request.url(...) when the URL is rewritten for HTTP/3; every step after that reads
        // currentRequest.
        CTHTTPRequest currentRequest = request;
        String traceV2 = "";
        String transactionId = "";
        // Log bookkeeping only. If it fails the error is printed, transactionId stays "" and the
        // transaction header below is sent empty.
        try {
            request.putExtInfo("netEvent_requestAPIStart", String.valueOf(System.currentTimeMillis()));
            transactionId = UBTLogUtil.getRelationTransactionId();
            request.putExtInfo("relationTransactionId", transactionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // convert request to httpRequest
            if (request.getControlTask() != null) {
                httpRequest.controlTask = request.getControlTask();
            }
            // remainTimeout starts equal to the full timeout.
            httpRequest.timeout = request.timeout;
            httpRequest.remainTimeout = httpRequest.timeout;
            httpRequest.method = request.method;
            httpRequest.retryConfig = request.retryConfig;
            httpRequest.responseClass = request.responseClass;
            httpRequest.isSOARequest = isSOARequest;
            httpRequest.requestTag = request.requestTag;
            httpRequest.extLogInfo = request.extInfo;
            httpRequest.enableRoad = request.enableRoad;
            httpRequest.skipAutoSetCookie = request.skipAutoSetCookie;

            httpRequest.cacheConfig = request.cacheConfig;
            // A request's own cache config wins; the client default is used only when the
            // request's is null. The cache policy below follows the same rule.
            if (httpRequest.cacheConfig == null) { // request默认没有传入时采用client设置的默认CacheConfig
                httpRequest.cacheConfig = defaultHttpCacheConfig;
            }
            httpRequest.cachePolicy = request.cachePolicy;
            if (httpRequest.cachePolicy == null) {
                httpRequest.cachePolicy = defaultHttpCachePolicy;
            }
            httpRequest.isPreload = request.isPreload;
            httpRequest.useCommonHead = request.isUseCommonHead();
            httpRequest.traceIDV2 = request.traceIDV2;
            httpRequest.tripTraceId = request.tripTraceId;

            // Order of puts decides which value wins on a duplicate key: common headers from the
            // params policy, then the transaction and version values, then the request's own
            // headers, then the environment headers set after those.
            Map<String, String> headerMap = new HashMap<>();

            //CID
            String cid = FoundationLibConfig.getBaseInfoProvider().getClientID();
            // The cid header is left out when the client ID equals this literal.
            if (!"00000000000000000000".equals(cid)) {
                headerMap.put("cid", cid);
            }

            //Head 顶层公共参数
            {
                if (httpParamsParser != null && httpParamsParser.getHTTPHeaders() != null) {
                    headerMap.putAll(httpParamsParser.getHTTPHeaders());
                }
            }
            headerMap.put("x-ctx-transactionId", transactionId);
            headerMap.put("x-ctx-clientVersion", AppInfoConfig.getAppInnerVersionCode());
            //Request Head 附加参数
            if (request.getHttpHeaders() != null) {
                headerMap.putAll(request.getHttpHeaders());
            }

            // Adds the canary header when Env.isBaolei() is true.
            if (ctrip.android.basebusiness.env.Env.isBaolei()) {
                headerMap.put("x-ctrip-canary-req", "1");
            }
            // Reads httpRequest.url, which this method never copies from the request, so the
            // caller must set it before calling; the token checks and SOA rewriting below read it
            // as well.
            if (isSupportPRDMirror(httpRequest.url)) {
                headerMap.put("x-ctx-mirror", "1");
                headerMap.put("x-ctx-CanaryReq", "1");
            }
            if (!TextUtils.isEmpty(httpRequest.tripTraceId)) {
                headerMap.put("trip-trace-id", httpRequest.tripTraceId);
            }

            // Set after the request's headers, so these two keys always carry the app values even
            // if the request supplied them.
            headerMap.put("x-trip-syscode", AppInfoConfig.getSystemCode());
            headerMap.put("x-trip-clientAppId", AppInfoConfig.getAppId());
            addReplayHead(httpRequest, headerMap);

            // Outside release packages, a mock case id saved in key-value storage is trimmed and
            // sent; an empty or blank value adds nothing.
            if (!ctrip.android.basebusiness.env.Package.isMCDReleasePackage()) {
                String mockId = CTKVStorage.getInstance().getStringValueFromMMKV("CTEST", "ctripMockKey", "", false);
                if (!TextUtils.isEmpty(mockId.trim())) {
                    headerMap.put("x-ctrip-mock-caseId", mockId.trim());
                }
            }

            if (request != null)
                request.addTestStep("5.1.1");
            // HttpConfig decides from the URL whether this token header is attached.
            if (HttpConfig.needSOATokenV2(httpRequest.url)) {
                CTLogUtil.logInfo("CTHTTPClient", "x-payload-bnlabel token url:" + httpRequest.url);
                headerMap.put("x-payload-bnlabel", BaseSign.getTokenV2());
            }
            if (request != null)
                request.addTestStep("5.1.2");
            //token新加密方式
            if (NetworkConfigUtil.enableBetaNewSource2() && NetworkConfigUtil.betaNewBnlabel2Open(false, httpRequest.url)) {
                CTLogUtil.logInfo("CTHTTPClient", "x-payload-bnlabel2 tokenV2 url:" + httpRequest.url);
                String tokenV2 = BaseSign.bnGetLabelV2();
                headerMap.put(NetworkConfigUtil.betaNewBnLabel2Key, tokenV2);
            }
            CTLogUtil.logInfo("CTHTTPClient", "betanew token down:" + httpRequest.url);
            if (request != null)
                request.addTestStep("5.1.3");
            // httpHeaders points at the same map, so headers added later, including the body
            // signature after serialization, still reach the RequestDetail.
            httpRequest.httpHeaders = headerMap;
            // With the debug switch on, both keys are added. With it off, they are removed only
            // when the map already holds shark_plugin, as it can when the request's headers
            // supplied it.
            boolean debugMode = CTKVStorage.getInstance().getBoolean("shark", "shark_editor_switch", false);
            if (debugMode) {
                headerMap.put("x-ctx-shark", "1");
                headerMap.put("shark_plugin", "true");
            } else {
                if (headerMap.containsKey("shark_plugin")) {
                    headerMap.remove("x-ctx-shark");
                    headerMap.remove("shark_plugin");
                }
            }

            // Truth table: disableRetry false gives retries on; disableRetry true keeps retries
            // only when a retryConfig is set; needRetry forces them on. Example:
            // disableRetry=true, retryConfig=null, needRetry=false gives disableRetry=true.
            if (!request.disableRetry) {
                httpRequest.disableRetry = false;
            } else { // request.disableRetry is true
                httpRequest.disableRetry = request.retryConfig == null;
            }
            if (request.needRetry) {
                httpRequest.disableRetry = false;
            }
            httpRequest.disableDefaultRetry = request.disableDefaultRetry;

            // SOTP代理
            if (!request.disableSOTPProxy) {
                if (HttpConfig.httpToSotp(httpRequest.url)) {
                    httpRequest.pipeType = PipeType.SOTP;
                }
            }

            // convert soa info
            if (isSOARequest) {
                httpRequest.enableEncrypt = request.enableEncrypt;
                httpRequest.disableSOTPProxy = request.disableSOTPProxy;

                httpRequest.disableQuic = request.disableQuic;
                httpRequest.from = request.from;
                httpRequest.useCommonHead = request.isUseCommonHead();

                if (httpRequest.isSOARequest) {
                    // SOAHTTPUtil appends the request's from value to the URL.
                    httpRequest.url = SOAHTTPUtil.appendFrom(httpRequest.url, httpRequest.from);
                }

                //判断是否走Http3
                if (HttpConfig.getICronetRequestInfo() != null && HttpConfig.getICronetRequestInfo().goHttp3SOA(httpRequest.url)) {
                    // String.replace swaps every occurrence of the host text in the URL with the
                    // QUIC host. A malformed URL throws inside the try, the error is printed, and
                    // the original URL is kept.
                    try {
                        URL urlTemp = new URL(httpRequest.url);
                        httpRequest.url = httpRequest.url.replace(urlTemp.getHost(), HttpConfig.getICronetRequestInfo().getQuicHost());
                        currentRequest = request.url(httpRequest.url);
                        LogUtil.d("CronetRequest", "update http3 url:" + httpRequest.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only a media type set on the request overrides RequestDetail's JSON default.
            if (currentRequest.mediaType != null) {
                httpRequest.mediaType = currentRequest.mediaType;
            }
            httpRequest.callbackToMainThread = currentRequest.callbackToMainThread;

            //序列化请求Body
            if (currentRequest != null)
                currentRequest.addTestStep("5.1.4");
            // Must run after mediaType and useCommonHead are set, because serializeRequest reads
            // both to choose the serializer and the body shape.
            serializeRequest(currentRequest, httpRequest);
            if (currentRequest != null)
                currentRequest.addTestStep("5.1.5");
            //更新签名
            if (httpRequest.bodyBytes != null) {
                CTLogUtil.logInfo("CTHTTPClient", "x-payload-source sign url:" + httpRequest.url);
                headerMap.put("x-payload-source", BaseSign.simpleSign(StringUtil.getMD5(httpRequest.bodyBytes).toLowerCase(Locale.ENGLISH)));
                CTLogUtil.logInfo("CTHTTPClient", "x-payload-source sign down url:" + httpRequest.url);
            }
            if (currentRequest != null)
                currentRequest.addTestStep("5.1.6");

            return httpRequest;
        } catch (Exception e) {
            if (currentRequest != null) {
                CTHttpUtils.logHttpRequestInfoForHotelRoomList(currentRequest.url, "generateRequestDetail", currentRequest != null ? currentRequest.traceIDV2 + "$" + currentRequest.requestTag : traceV2);
            }
            throw new CTHTTPException(-105, "Serialize Error," + e.getMessage(), e);
        }
    }

    /**
     * In replay mode, adds a mock id looked up from the two parts SOAHTTPUtil parses from the URL,
     * and adds nothing when the URL does not parse. Otherwise it sends tripTraceId as the replay
     * trace id.
     */
    private void addReplayHead(RequestDetail httpRequest, Map<String, String> headerMap) {
        BaseInfoProvider baseInfoProvider = FoundationLibConfig.getBaseInfoProvider();
        if (baseInfoProvider != null && baseInfoProvider.isReplay()) {
            Pair<String, String> pair = SOAHTTPUtil.parseSOACode(httpRequest.url);
            if (pair != null) {
                headerMap.put("x-ctx-mockid", baseInfoProvider.getReplayMockId(pair.first, pair.second));
                LogUtil.e("UbtCollect", "http增加head:" + pair.second);
            }
        } else {
            headerMap.put("x-ctx-replaytraceid", httpRequest.tripTraceId);
        }
    }

    /**
     * A raw byte[] body turns the common head off, so those bytes are serialized as they are and
     * never wrapped in a SOA map.
     */
    private void serializeRequest(CTHTTPRequest request, RequestDetail httpRequest) throws Throwable {
        // raw byte bodies are sent without the common head
        if (request.bodyData != null && request.bodyData.getClass() == byte[].class) {
            httpRequest.useCommonHead = false;
        }

        //直接覆盖掌握单个序列化器,为空取初始化的
        httpRequest.serializePolicy = request.convertProvider;
        // A per-request convert provider overrides the one passed to init.
        if (httpRequest.serializePolicy == null) httpRequest.serializePolicy = httpSerializePolicy;

        // convert requestBody
        if (httpRequest.useCommonHead) { // SOA协议
            Map<String, Object> requestMap = new HashMap<>();

            // convert request args to requestMap
            Map<String, Object> bodyMap = CTHTTPParamsHelper.parseParams(request);
            if (bodyMap != null) requestMap.putAll(bodyMap);

            // add soa body and soa head
            JSONObject head = null;
            {
                if (httpParamsParser != null) head = httpParamsParser.getSOAHead();
                if (head == null) head = new JSONObject();
                List<CTHTTPRequest.SOAExtension> extension = request.getSoaExtensions();
                String url = request.getUrl();
                JSONObject jo = SOABodyHeadHelper.customerSOAHeadExtension(extension, url);
                head.put("extension", jo);
                requestMap.put("head", head);
            }

            // 序列化
            httpRequest.bodyBytes = httpRequest.serializePolicy.serializer(requestMap, httpRequest.mediaType)
                    .serializeRequest(requestMap, httpRequest.mediaType);

            // Runs after serialization, so logging the head never changes the bytes being sent.
            saveRequestHeaderInfo(httpRequest, head);

        } else { // 普通HTTP协议
            httpRequest.bodyBytes = httpRequest.serializePolicy.serializer(request.bodyData, httpRequest.mediaType)
                    .serializeRequest(request.bodyData, httpRequest.mediaType);
        }
    }

    /**
     * extLogInfo holds the same map as request.extInfo (copied by reference in
     * generateRequestDetail), so a non-null extInfo receives these entries too. A null auth is
     * stored as "", a missing auth adds nothing, and any exception is printed and ignored.
     */
    private void saveRequestHeaderInfo(RequestDetail httpRequest, JSONObject head) {
        try {
            if (httpRequest != null && head != null && !head.isEmpty()) {
                if (httpRequest.extLogInfo == null) {
                    httpRequest.extLogInfo = new HashMap<>();
                }
                if (head.containsKey("auth")) {
                    final String originAuth = head.getString("auth");
                    final String cticket = originAuth == null ? "" : originAuth;
                    httpRequest.extLogInfo.put("cticket", cticket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always false on release packages or when the stored prdMirror switch is off. Otherwise the
     * path is cut at the first "?" and matched as a substring against each listed id. Any
     * exception is logged and gives false.
     */
    private boolean isSupportPRDMirror(String url) {
        try {
            if (ctrip.android.basebusiness.env.Package.isMCDReleasePackage()) {
                return false;
            }
            if (!CTKVStorage.getInstance().getBoolean("RequestPRDMirrorDomain", "prdMirror", false)) {
                return false;
            }
            String path = Uri.parse(url).getPath();
            if (!TextUtils.isEmpty(path) && path.contains("?")) {
                path = path.substring(0, path.indexOf("?"));
            }
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            List<String> services = Arrays.asList("10820", "11542", "11890", "12465", "12466", "12860"
                    , "16699", "20084", "20542", "20604", "21604", "21879", "21930", "24077");
            for (int i = 0; i < services.size(); i++) {
                if (path.contains(services.get(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e("CTHTTPClientExecutor", "isSupportPRDMirror exception", e);
        }
        return false;
    }

    /**
     * The msg suffix names the call site in the -123 error. The callback's thread follows
     * callbackToMainThread, and an exception while reporting is printed and swallowed.
     */
    private <M> void noInitCallback(final CTHTTPRequest<M> request, final CTHTTPCallback<M> callback, String msg) {
        try {
            final CTHTTPError<M> error = new CTHTTPError<>();
            error.exception = new CTHTTPException(-123, "CTHTTPClient not init," + msg, new IllegalArgumentException("CTHTTPClient not init exception"));
            if (request.callbackToMainThread) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            } else {
                callback.onError(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ProguardKeep
    public static class RequestDetail {
        public String url;
        public MediaType mediaType = MediaType_JSON;
        public long timeout = 15 * 1000;
        /**
         * Starts equal to timeout.
         */
        public long remainTimeout = 15 * 1000;
        @Deprecated
        public boolean disableRetry = true; //default not retry
        public boolean disableDefaultRetry = false;
        public CTHTTPRequest.HTTPMethod method;
        public RetryConfig retryConfig;
        public CacheConfig cacheConfig = null;
        public ICTHTTPCachePolicy cachePolicy;
        public String requestTag = "";

        //Stat Field
        public long startTime; //start Time
        public long startExecuteTime; //start Execute Time
        public long serializeStartTime; //start Serializing Time
        public long serializeEndTime; //end Serializing Time
        public long deserializeStartTime; //start Deserializing Time
        public long deserializeEndTime; //end Deserializing Time
        public boolean needMetrics; //need http metrics
        // QUIC timestamps
        public long quicStartTimestamp;
        public long quicSendTimestamp;

        /** default PipeType.HTTP */
        public PipeType pipeType = PipeType.HTTP;
        public byte[] bodyBytes;
        /**
         * Holds RequestPath flags.
         */
        public int requestPath;

        protected ICTHTTPConvertProvider serializePolicy;
        protected Class responseClass;
        /**
         * Replaced by a reference to request.extInfo in generateRequestDetail, which may be null.
         */
        public Map<String, String> extLogInfo = new HashMap<>();
        public boolean fromOnRoad;
        public Boolean enableRoad;
        public boolean skipAutoSetCookie;
        public boolean fromCache = false;
        public boolean fromDisk = false;
        public boolean isPreload = false;
        public Map<String, String> httpHeaders;
        public boolean isSOARequest = false;
        public boolean useCommonHead = false;
        public boolean enableEncrypt = false;
        public boolean disableSOTPProxy = false;
        public boolean callbackToMainThread = true;
        public String traceIDV2;
        public String tripTraceId;
        public String specifiedIp = "";
        /**
         * volatile, so a write from one thread is seen by others reading it.
         */
        volatile boolean disableCallback = false;
        boolean ignoreOnRoadCallback = false;
        // 是否禁用quic
        public boolean disableQuic = false;
        public String from;
        public CTNetworkControlWrapper controlTask;

        public Class getResponseClass() {
            return responseClass;
        }

    }

    /** sotp retry config */
    @ProguardKeep
    public static class RetryConfig {
        /**
         * Defaults are one retry and no timeout increase; in generateRequestDetail, merely having
         * a RetryConfig keeps retries on for a request with disableRetry set.
         */
        public int maxRetryCount = 1;
        public long increaseTimeOut = 0;
    }

    public enum PipeType {
        HTTP, // http pipe
        SOTP, // sotp pipe
        QUIC, // quic pipe
        NONE // error pipe
    }

    /** http cache config */
    @ProguardKeep
    public static class CacheConfig {
        /**
         * MEM keeps entries in memory only; MEN_DISK keeps them in memory and on disk.
         */
        public enum CacheLocation {
            MEM, // 缓存到内存
            MEN_DISK // 缓存到内存和磁盘
        }

        /** 默认5分钟 */
        public long expireTime = 300000;
        public boolean enableCache = true;
        public String cacheKey;
        /** 是否一次性返回后清除缓存 */
        public boolean removeCacheWhenUsedOnce;
        /** 是否读取缓存 */
        public boolean readCache = true;
        public CacheLocation cacheLocation;

        /**
         * Every constructor sets MEM first. Constructors without a location keep MEM, and those
         * with one overwrite it, a null location included.
         */
        public CacheConfig(boolean enableCache) {
            cacheLocation = CacheLocation.MEM;
            this.enableCache = enableCache;
        }

        public CacheConfig(long expireTime) {
            cacheLocation = CacheLocation.MEM;
            this.expireTime = expireTime;
        }

        public CacheConfig(long expireTime, boolean isEnableCache, CacheLocation location) {
            cacheLocation = CacheLocation.MEM;
            this.expireTime = expireTime;
            enableCache = isEnableCache;
            cacheLocation = location;
        }

        public CacheConfig(long expireTime, CacheLocation location) {
            cacheLocation = CacheLocation.MEM;
            this.expireTime = expireTime;
            cacheLocation = location;
        }

        public CacheConfig(long expireTime, boolean isEnableCache, String keys, CacheLocation location) {
            cacheLocation = CacheLocation.MEM;
            this.expireTime = expireTime;
            enableCache = isEnableCache;
            cacheKey = keys;
            cacheLocation = location;
        }

        /**
         * Compares all six settings; hashCode below hashes the same six, so equal configs hash
         * alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheConfig cacheConfig = (CacheConfig) o;

            if (expireTime != cacheConfig.expireTime) return false;
            if (enableCache != cacheConfig.enableCache) return false;
            if (removeCacheWhenUsedOnce != cacheConfig.removeCacheWhenUsedOnce) return false;
            if (readCache != cacheConfig.readCache) return false;
            if (!Objects.equals(cacheKey, cacheConfig.cacheKey))
                return false;
            return cacheLocation == cacheConfig.cacheLocation;
        }

        @Override
        public int hashCode() {
            return Objects.hash(expireTime, enableCache, cacheKey, removeCacheWhenUsedOnce, readCache, cacheLocation);
        }
    }

    /** http cache */
    @ProguardKeep
    public static class CacheResponse implements Serializable {
        public int statusCode;
        public Map<String, String> headers;
        public byte[] data;
        public long saveCacheTime;
        public long expireTime;
        public long cachedTime = -1;
        public boolean fromDisk = false;
        public String cacheKey;
        public Map<String, String> replayExtras;
    }

    /** 全局拦截器 */
    public static void setInterceptor(ICTInterceptor interceptorX) {
        // Static, so it applies to every request except those with skipInterceptor; passing null
        // removes it.
        CTHTTPClient.interceptor = interceptorX;
    }

    /** returns DefaultHttpCachePolicy */
    public ICTHTTPCachePolicy getDefaultHttpCachePolicy() {
        return defaultHttpCachePolicy;
    }

    /** returns SoaGatewayConfig */
    public ISOAGatewayConfig getSoaGatewayConfig() {
        return soaGatewayConfig;
    }

    public boolean networkInitSuccess() {
        // Reads the volatile flag set at the end of init.
        return initialized;
    }

    /** set default http cache config, or use {@link CacheConfig} by request params */
    public void setDefaultCacheConfig(CacheConfig defaultCacheConfig) {
        // Used in generateRequestDetail only when a request has no cacheConfig of its own.
        this.defaultHttpCacheConfig = defaultCacheConfig;
    }

    /** set default customer network config, or use {@link BadNetworkConfig} by request params */
    public void setDefaultCustomerBadNetworkConfig(BadNetworkConfig defaultCustomerBadNetworkConfig) {
        // Used by sendRequestInner for requests with timeouts of at least 15 s and no config of
        // their own; while this is null, each such request gets a fresh BadNetworkConfig(true).
        this.defaultCustomerBadNetworkConfig = defaultCustomerBadNetworkConfig;
    }

    public void setSOAGatewayConfig(ISOAGatewayConfig soaGatewayConfig) {
        // Only stored here and returned by getSoaGatewayConfig; nothing else in this class reads
        // it.
        this.soaGatewayConfig = soaGatewayConfig;
    }
}
