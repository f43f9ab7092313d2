/*
 * Sends server-sent-event requests over a shared OkHttp client and turns the event-source
 * callbacks into callbacks on the caller's listener. Work leaves sendSSERequest on a small
 * executor thread. That thread validates the URL, serializes the request and tries a cached
 * replay. It then checks whether the on-road handler will serve the request instead, builds
 * headers and body, and connects an event source. A concurrent tag-to-request map is shared by the
 * sender, the event listener, the timeout timer and cancelRequest: a tag's presence means the
 * request is still live, and every terminal path removes it. Metrics for each outcome go to one
 * monitor logger, and finished streams feed on-road subscribers and the response cache.
 */
package ctrip.android.httpv2.sse;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPException;
import ctrip.android.httpv2.CTHTTPMetricModel;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPRequestStatus;
import ctrip.android.httpv2.CtripHTTPUtils;
import ctrip.android.httpv2.cache.CacheKeyProvider;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.event.CTHTTPNetEventListenerFactory;
import ctrip.android.httpv2.sse.cache.SSECacheResponse;
import ctrip.android.httpv2.sse.onroad.SSEOnLoadHandler;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.flipper.business.FlipperNetworkReportUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.cookie.CTCookieManager;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.json.JSONObject;

/**
 * SSE client
 */
public class CtripHTTPSSEClient {

    private static final String tag = "CtripHTTPSSEClient";

    /**
     * Applied to okClient's connect, read and write timeouts. The OkHttp read timeout counts time
     * between reads, so a stream that stays silent for more than 2 minutes fails even while the
     * per-request timer is still pending.
     */
    public static final int kSSEMaxTimeout = 120 * 1000; //2min
    public static final int kSSETimeout = 15 * 1000; //15s

    /**
     * Static cache of the event-source switch, so the mobile config is read at most once per
     * process. Null means not yet resolved.
     */
    private static Boolean customerEventSource;

    /**
     * Live requests keyed by request tag. An entry is added before the send task is queued and
     * removed on close, failure, timeout, cache hit, on-road hand-off or cancel. Callbacks test
     * membership to decide whether the caller should still hear about the request. A second
     * request with the same tag replaces the first entry.
     */
    private ConcurrentHashMap<String, CtripHTTPSSERequestModel> sseRequestMapping = new ConcurrentHashMap<>();

    /**
     * Single client for all SSE streams and pre-connects, so they share one connection pool and
     * one dispatcher.
     */
    private OkHttpClient okClient;
    /**
     * Runs the send steps of sendSSERequest and preConnectWithHost off the caller's thread.
     */
    private ThreadPoolExecutor sseSendPoolExecutor;
    /**
     * Manages on-road (in-flight) SSE tasks.
     */
    private SSEOnLoadHandler sseOnLoadHandler;


    /**
     * The holder class is loaded only on the first getInstance call, which builds the instance
     * lazily with class-loading thread safety.
     */
    private static class SingletonHolder {
        private static final CtripHTTPSSEClient INSTANCE = new CtripHTTPSSEClient();
    }

    public static CtripHTTPSSEClient getInstance() {
        return CtripHTTPSSEClient.SingletonHolder.INSTANCE;
    }

    public CtripHTTPSSEClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three limits use the 2-minute value. A shorter per-request limit is enforced
        // separately by requestCheckTimeOut.
        builder.connectTimeout(kSSEMaxTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(kSSEMaxTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(kSSEMaxTimeout, TimeUnit.MILLISECONDS);
        // Keeps up to 5 idle connections alive for 60 s, which is the window preConnectWithHost
        // relies on for reuse.
        builder.connectionPool( new ConnectionPool(5, 60 * 1000, TimeUnit.MILLISECONDS));

        // use event listener
        builder.eventListenerFactory(new CTHTTPNetEventListenerFactory());

        // Runs once per call before the network. It arms the request's timeout timer and then
        // proceeds unchanged.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // Arms the timer keyed by the request's tag. Requests whose tag is not in the map,
                // such as pre-connects, get no timer.
                if (chain != null) {
                    requestCheckTimeOut(chain.request(), chain.call());
                }

                try {
                    Request request = chain.request();
                    return chain.proceed(request);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    CtripHTTPUtils.logHttpException("sse", "sendSSERequest_intercept", e.getMessage(), null);
                    throw new IOException("Other Exception:" + e.getMessage());
                }
            }
        });
        okClient = builder.build();

        // Allows up to 10 concurrent calls per host. Further calls to the same host wait in the
        // dispatcher queue, where cancelCallsWithTag can still find them.
        okClient.dispatcher().setMaxRequestsPerHost(10);

        sseOnLoadHandler = new SSEOnLoadHandler();

        // With an unbounded LinkedBlockingQueue the pool never grows past its 8 core threads, so
        // at most 8 sends run at once and the rest queue up.
        sseSendPoolExecutor = new ThreadPoolExecutor(8, Integer.MAX_VALUE,
                500L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "SSE SendPoolExecutor");
            }
        });
        // Lets even core threads exit after 500 ms idle, so the pool holds no threads between
        // bursts of requests.
        sseSendPoolExecutor.allowCoreThreadTimeOut(true);

    }

    /**
     * Sends an SSE request; results are delivered to the listener.
     */
    public <M> void sendSSERequest(final CTHTTPRequest<M> request,
                                   final CtripHTTPSSEListener listener) {

        // A null request returns silently: no listener callback and no metric.
        if (request == null) {
            return;
        }

        //Initialize requestDetail
        final CTHTTPClient.RequestDetail requestDetail = new CTHTTPClient.RequestDetail();
        requestDetail.requestTag = request.getRequestTag();
        requestDetail.startTime = System.currentTimeMillis();

        // The model pairs the timing record with the listener, so the timeout timer can find both
        // by tag later.
        final CtripHTTPSSERequestModel requestModel = new CtripHTTPSSERequestModel(requestDetail, listener);

        try {
            // A missing tag gets a random UUID. Every request then has a key for the map, for the
            // OkHttp tag used by cancel and for the metrics requestId.
            if (TextUtils.isEmpty(requestDetail.requestTag)) {
                requestDetail.requestTag = UUID.randomUUID().toString();
            }

            // The entry is registered before the task is queued, so a cancelRequest arriving while
            // the send is still queued removes it. The check before connecting then skips the
            // network call.
            if (!TextUtils.isEmpty(requestDetail.requestTag)) {
                //Cache the request record first
                sseRequestMapping.put(requestDetail.requestTag, requestModel);
            }
        } catch (Exception e) {

        }

        // Everything below runs on the executor. Every listener callback for this request,
        // including failures found before sending, arrives off the caller's thread.
        sseSendPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {

                // Timestamps in requestDetail mark queueing, serialization start and end. The
                // metric's startTimestamp stays at the submit time, so logged durations include
                // queue wait.
                requestDetail.startExecuteTime = System.currentTimeMillis();

                // Serialize request body
                requestDetail.serializeStartTime = System.currentTimeMillis();
                requestDetail.url = CtripHTTPUtils.getInstance().generateUrl(request.getUrl(), null, request.getMethod(), request.getIsPCIRequest());
                // Treated as a SOA request when the request says so or when its generated URL is
                // recognized as a SOA URL. The flag is passed on to generateRequestDetail.
                boolean soaRequest = request != null && (request.getIsSOA() || (SOAHTTPUtil.isSOAUrl(requestDetail.url)));
                boolean isGET = request.getMethod() == CTHTTPRequest.HTTPMethod.GET;

                String requestTag = requestDetail.requestTag;
                final String url = CtripHTTPUtils.getInstance().filterUrl(requestDetail.url);

                // One metric model follows the request for its whole life. Status, codes, event
                // counters and extInfo are written into it by the callbacks below before each log.
                CTHTTPMetricModel sseMetricModel = new CTHTTPMetricModel(true, url);
                sseMetricModel.startTimestamp = requestDetail.startTime;
                sseMetricModel.requestTag = requestTag;
                sseMetricModel.method = isGET ? "GET" : "POST";

                try {
                    // An invalid URL fails fast: the listener gets onFailure with a
                    // RuntimeException, the tag is removed and no metric is logged. If the check
                    // itself throws, the error is logged and sending continues.
                    boolean requestUrlIsInvalid = CtripHTTPUtils.getInstance().requestUrlIsInvalid(url);
                    if (requestUrlIsInvalid) {
                        if (listener != null) {
                            //request param check
                            String errorMsg = "url is invalid,url is:" + url;
                            RuntimeException exception = new RuntimeException(errorMsg);
                            listener.onFailure(new CtripHTTPSSEResponse.Builder()
                                    .throwable(exception).build());
                        }
                        removeSSERequestByTag(requestTag);
                        return;
                    }
                } catch (Exception e) {

                    CtripHTTPUtils.logHttpException("sse", "sendSSERequest_onFailure", e.getMessage(), null);

                }

                try {
                    // The requestDetail fields read below, such as headers, body bytes, media
                    // type, cache config and encryption flag, are not set anywhere in this class,
                    // so this call is where the request's data reaches them. Any Throwable here
                    // ends the request with error code -105.
                    CTHTTPClient.getInstance().generateRequestDetail(request, requestDetail, soaRequest);
                } catch (final Throwable throwable) {

                    // Serialization failure is logged first, the tag is removed, and only then is
                    // the listener told. A listener exception is swallowed so it cannot escape the
                    // executor task.
                    sseMetricModel.sseStatus = CtripHTTPSSEStatus.fail;
                    sseMetricModel.errorCode = String.valueOf(-105);
                    String errorMsg = "sse serialize onFailure:" + throwable.getMessage();
                    if (Env.isTestEnv()) {
                        throwable.printStackTrace();
                    }
                    sseMetricModel.errorReason = errorMsg;

                    logSSERequestMetrics(sseMetricModel, null);
                    removeSSERequestByTag(requestTag);

                    try {
                        if (listener != null) {
                            listener.onFailure(new CtripHTTPSSEResponse.Builder()
                                    .throwable(throwable)
                                    .build());
                        }
                    } catch (Exception e) {
                    }

                    return;
                }

                // Copies serialization-time log info and the preload flag into the metric, so
                // every later log line carries them.
                sseMetricModel.extInfo = requestDetail.extLogInfo;
                sseMetricModel.isPreload = requestDetail.isPreload;

                requestDetail.serializeEndTime = System.currentTimeMillis();


                final Map<String, String> httpHeaders = requestDetail.httpHeaders;

                try {
                    // The timeout is normalized here and later read by requestCheckTimeOut as the
                    // delay of the timeout timer.
                    requestDetail.timeout = SOAHTTPUtil.formatTimeout((int) requestModel.requestDetail.timeout);
                    String contentType = requestDetail.mediaType != null ? requestDetail.mediaType.toString() : "";
                    //headers may be serialized
                    if (httpHeaders != null && httpHeaders.containsKey("Content-Type")) {
                        contentType = httpHeaders.get("Content-Type");
                    }
                    // The content type recorded for metrics is the media type, unless a
                    // Content-Type header was set, which wins. It mirrors how the body's media
                    // type is chosen further down.
                    if (sseMetricModel.extInfo == null) {
                        sseMetricModel.extInfo = new HashMap<String, String>();
                    }
                    sseMetricModel.extInfo.put("contentType", contentType);
                    sseMetricModel.extInfo.put("timeout", String.valueOf(requestDetail.timeout));
                } catch (Exception e1) {
                }


                // Cache reads need readCache here and, inside getCacheResponse, enableCache as
                // well. If either is false the request goes to the network.
                boolean needReadCache = requestDetail.cacheConfig != null && requestDetail.cacheConfig.readCache;
                if (needReadCache) {
                    try {
                        SSECacheResponse cacheResponse = getCacheResponse(requestDetail);
                        if (cacheResponse != null) {
                            // Only a cached entry with at least one event counts as a hit. An
                            // empty or missing event list falls through to the network.
                            if (cacheResponse.sseEventList != null && cacheResponse.sseEventList.size() > 0) {

                                // The entry may be deleted on use, before replay. The events were
                                // already loaded into cacheResponse, so the replay below is
                                // unaffected.
                                removeCacheIfNeed(requestDetail);
                                List<CtripHTTPSSEEvent> sseEventList = cacheResponse.sseEventList;

                                if (listener != null) {
                                    // The replay mimics a live stream: one onOpen with the cached
                                    // status code, one onEvent per non-null event in stored order,
                                    // then onClosed(null). All are tagged with the cache load
                                    // type.
                                    listener.onOpen(new CtripHTTPSSEResponse.Builder()
                                            .statusCode(cacheResponse.statusCode)
                                            .loadType(CtripHTTPSSELoadType.cache)
                                            .build());
                                    for (CtripHTTPSSEEvent event : sseEventList) {
                                        if (event != null) {
                                            listener.onEvent(new CtripHTTPSSEResponse.Builder()
                                                    .responseId(event.id)
                                                    .responseType(event.type)
                                                    .responseData(event.data)
                                                    .loadType(CtripHTTPSSELoadType.cache)
                                                    .build());
                                        }
                                    }
                                    // onClosed gets null rather than a response object, so
                                    // listeners must tolerate a null argument on cache replays.
                                    listener.onClosed(null);
                                }
                                sseMetricModel.sseLoadType = CtripHTTPSSELoadType.cache;
                                sseMetricModel.sseStatus = CtripHTTPSSEStatus.success;
                                sseMetricModel.statusCode = String.valueOf(cacheResponse.statusCode);

                                //Record
                                logSSERequestMetrics(sseMetricModel, null);
                                removeSSERequestByTag(requestTag);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        CtripHTTPUtils.logHttpException("sse", "sendSSERequest_readCache", e.getMessage(), null);
                        e.printStackTrace();
                    }

                }

                // Asks the on-road handler whether this request can be served by it. A true result
                // ends the send here, since the events will arrive through the handler. A handler
                // exception counts as false, so the request still goes to the network.
                boolean lazyOnLoad = false;
                try {
                    lazyOnLoad = sseOnLoadHandler.requestOnLoad(requestDetail, listener, sseMetricModel);
                } catch (Exception e) {
                    // 异常不影响业务发起，也不进行埋点
                    CtripHTTPUtils.logHttpException("sse", "sendSSERequest_onLoad", e.getMessage(), null);
                }
                // fromOnRoad is recorded on the detail, and the tag is removed, because this
                // request never gets its own network callbacks or timeout.
                if (lazyOnLoad) {
                    requestDetail.fromOnRoad = true;
                    removeSSERequestByTag(requestTag);
                    return;
                }

                if (requestDetail.retryConfig == null) {
                    requestDetail.retryConfig = new CTHTTPClient.RetryConfig();
                }
                RequestBody requestBody = null;

                //Update the request body, if it is a GET request, encrypt the parameters into the URL,
                //The POST request encrypts the body content.
                Request.Builder requestBuilder = new Request.Builder();
                // Two tags are attached. The Map tag carries debugging parameters. The plain tag
                // is the request tag: it is what Request.tag() returns, so requestCheckTimeOut and
                // cancelCallsWithTag match calls by it.
                requestBuilder.url(url).tag(Map.class, CtripHTTPUtils.getInstance().combineFlipperParams(requestTag, url))
                    .tag(requestTag);

                // Kept in a local because encryption may replace it. The Content-Type branch below
                // must use the same, possibly encrypted, bytes.
                byte[] requestBodyBytes = requestDetail.bodyBytes;

                // add perfData for tag
                CtripHTTPUtils.getInstance().addPerfData(false, requestBuilder);

                // Only non-GET requests get a body. For GET the body bytes are ignored and the
                // request is built with get().
                if (!isGET) {
                    if (requestDetail.enableEncrypt) {
                        try {
                            // A failed encryption ends the request like a serialization failure:
                            // failed metric, tag removed, then listener onFailure with the
                            // IOException wrapped.
                            requestBodyBytes = SOAHTTPUtil.encryptRequestIfNeed(httpHeaders, requestBodyBytes, url);
                        } catch (IOException e) {
                            RuntimeException exception = new RuntimeException("Error when encryptRequestIfNeed:"
                                    + e.getMessage(), e);
                            sseMetricModel.sseStatus = CtripHTTPSSEStatus.fail;
                            sseMetricModel.errorReason = exception.getMessage();
                            logSSERequestMetrics(sseMetricModel, null);
                            removeSSERequestByTag(requestTag);
                            try {
                                if (listener != null) {
                                    listener.onFailure(new CtripHTTPSSEResponse.Builder()
                                            .throwable(exception)
                                            .build());
                                }
                            } catch (Exception listenerException) {
                            }
                            return;
                        }
                    }
                    // Default body uses the media type from requestDetail. It is rebuilt below if
                    // a Content-Type header is present.
                    requestBody = RequestBody.create(requestDetail.mediaType, requestBodyBytes);
                }
                //Add request headers to request
                if (httpHeaders != null) {
                    for (String headerName : httpHeaders.keySet()) {
                        // A caller Content-Type header replaces the body's media type for POST
                        // requests, keeping the same bytes. For GET it is only sent as a header.
                        if (TextUtils.equals("Content-Type", headerName) && !isGET) {
                            requestBody = RequestBody.create(MediaType.parse(httpHeaders.get(headerName)),
                                    requestBodyBytes);
                        }
                        //Filter the value in the header
                        requestBuilder.header(headerName,
                                CtripHTTPUtils.getInstance().filterInvalidChar(httpHeaders.get(headerName)));
                    }
                }
                try {
                    // A cookie header is added from the cookie manager unless the request opts out
                    // or auto-cookie is globally off. Any error here is swallowed so the send
                    // continues.
                    if (!requestDetail.skipAutoSetCookie
                            && CtripHTTPClientV2.isAutoSetCookie()) {
                        String cookieString = CTCookieManager.getCookie(url);
                        if (!TextUtils.isEmpty(cookieString)) {
                            requestBuilder.header("cookie",
                                    CtripHTTPUtils.getInstance().filterInvalidChar(cookieString));
                        }
                    }
                } catch (Throwable e) {
                }
                try {
                    String duidString = FoundationLibConfig.getBaseInfoProvider().getDUID();
                    if (!TextUtils.isEmpty(duidString))
                        requestBuilder.header("DUID", duidString);
                    String udl = FoundationLibConfig.getBaseInfoProvider().getUDL();
                    if (!TextUtils.isEmpty(udl))
                        requestBuilder.header("udl", udl);
                    // The syscode and appId headers are only defaulted when the caller's header
                    // map lacks those exact keys. A caller value copied above is therefore kept.
                    if (httpHeaders == null)
                        requestBuilder.header("x-trip-syscode", AppInfoConfig.getSystemCode());
                    else if (!httpHeaders.containsKey("x-trip-syscode"))
                        requestBuilder.header("x-trip-syscode", AppInfoConfig.getSystemCode());
                    if (httpHeaders == null)
                        requestBuilder.header("x-trip-clientAppId", AppInfoConfig.getAppId());
                    else if (!httpHeaders.containsKey("x-trip-clientAppId"))
                        requestBuilder.header("x-trip-clientAppId", AppInfoConfig.getAppId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The three privacy flags are always sent as "1" or "0", overwriting any
                // same-named caller header.
                requestBuilder.header("x-ctx-personal-recommend",
                        FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0");
                requestBuilder.header("x-ctx-personal-ads-recommend",
                        FoundationLibConfig.getBaseInfoProvider().getPersonADSRecommendConfig() ? "1" : "0");
                requestBuilder.header("x-ctx-privacyRestrictedMode",
                        FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode() ? "1" : "0");

                //add accept header
                requestBuilder.header("Accept", "text/event-stream");

                // The builder returned by the customization step replaces the local one. Headers
                // set so far are only what it was given.
                requestBuilder = CtripHTTPUtils.getInstance().addCustomerHeaderInBuilder(requestBuilder, httpHeaders, url);
                //build Request
                Request okRequest;
                // The method is fixed at build time. GET requests carry no body, and everything
                // else is sent as POST with the body built above.
                if (isGET) {
                    okRequest = requestBuilder.get().build();
                } else {
                    okRequest = requestBuilder.post(requestBody).build();
                }
                try {
                    // Final cancel check. If cancelRequest removed the tag while this task ran, no
                    // connection is opened and a cancel metric marked CancelBeforeRequest is
                    // logged instead.
                    boolean isInMapping = requestIsInMapping(requestTag);
                    if (isInMapping) {

                        // Both event sources get the same listener and client. Which one is used
                        // depends only on the cached config switch.
                        if (usingCustomerEventSource()) {
                            CustomerSSERealEventSource realEventSource = new CustomerSSERealEventSource(
                                    okRequest,
                                    getEventSourceListener(listener, okRequest, sseMetricModel, requestDetail, requestTag)
                            );
                            realEventSource.connect(okClient);
                        } else {
                            RealEventSource realSSEClient = new RealEventSource(
                                    okRequest,
                                    getEventSourceListener(listener, okRequest, sseMetricModel, requestDetail, requestTag)
                            );
                            realSSEClient.connect(okClient);
                        }


                        // The metric is attached to the map entry only after connect, so the
                        // timeout timer can log failures for this request. The map entry holds it
                        // until the tag is removed.
                        sseMetricModel.requestStatus = CTHTTPRequestStatus.send;
                        requestModel.metricModel = sseMetricModel;
                    } else {
                        // A request cancelled before sending gets no listener callback here, only
                        // the cancel metric.
                        sseMetricModel.requestStatus = CTHTTPRequestStatus.cancel;
                        requestModel.metricModel = sseMetricModel;
                        HashMap<String, String> extInfo = new HashMap<>();
                        extInfo.put("CtripHttpCancelRequest", "1");
                        extInfo.put("CancelBeforeRequest", "1");
                        logCancel(url, isGET ? "get" : "post", requestTag, System.currentTimeMillis(), extInfo);

                    }
                } catch (Exception e) {
                    CtripHTTPUtils.logHttpException("sse", "sendSSERequest_send", e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Builds the OkHttp event listener for one network request. It closes over the caller's
     * listener, the built request (used for log tags), the shared metric, the detail (used as the
     * key for on-road tasks and cache) and the tag (used for map checks).
     */
    private EventSourceListener getEventSourceListener(final CtripHTTPSSEListener listener, final Request okhttpRequest, final CTHTTPMetricModel sseMetricModel, final CTHTTPClient.RequestDetail requestDetail,
                                                       final String retTag) {
        return new EventSourceListener() {
            @Override
            public void onClosed(EventSource eventSource) {
                // Normal end of stream. The tag is removed first, so a timeout firing later does
                // nothing, and the request is logged as success.
                super.onClosed(eventSource);

                //Remove the network request mapping relationship managed in local memory
                removeSSERequestByTag(retTag);
                if (sseMetricModel != null) {
                    sseMetricModel.requestStatus = CTHTTPRequestStatus.success;
                    sseMetricModel.sseStatus = CtripHTTPSSEStatus.success;
                    logSSERequestMetrics(sseMetricModel, okhttpRequest);
                }
                try {
                    if (listener != null) {
                        listener.onClosed(new CtripHTTPSSEResponse.Builder()
                                .eventSource(eventSource)
                                .build());
                    }
                } catch (Exception e) {
                    CtripHTTPUtils.logHttpException("sse", "getEventSourceListener_onClosed", e.getMessage(), null);
                    e.printStackTrace();
                }

                //Any exception that happens here must not affect the business flow.
                //The events collected for on-road tasks are also the ones saved to the cache.
                try {
                    // On close the on-road task is fetched with true and its subscribers are
                    // finished. Each subscriber gets onClosed(null) and a success metric carrying
                    // the main request's status code.
                    CtripHTTPSSETask task = sseOnLoadHandler.getOnRoadTasks(requestDetail, true);
                    if (task != null) {

                        List<CtripHTTPSSETask> tasks = task.getOnRoadTasks();
                        if (tasks != null && !tasks.isEmpty()) {

                            for (CtripHTTPSSETask ctripHTTPSSETask : tasks) {
                                if (ctripHTTPSSETask != null) {
                                    if (ctripHTTPSSETask.getHttpSSEListener() != null) {
                                        ctripHTTPSSETask.getHttpSSEListener().onClosed(null);
                                    }
                                    // Subscriber metrics are read and written directly, so each
                                    // on-road task's metric model must be non-null. The outer
                                    // catch would otherwise skip the remaining subscribers and the
                                    // cache save.
                                    ctripHTTPSSETask.getSseMetricModel().sseStatus = CtripHTTPSSEStatus.success;
                                    ctripHTTPSSETask.getSseMetricModel().statusCode = sseMetricModel == null ? "" : sseMetricModel.statusCode;
                                    logSSERequestMetrics(ctripHTTPSSETask.getSseMetricModel(), okhttpRequest);
                                }
                            }
                        }


                        // 保存缓存
                        SSECacheResponse cacheResponse = new SSECacheResponse();
                        // The cache stores every event collected for the on-road task. When no
                        // task is returned nothing is cached, which the else branch logs as cache
                        // disabled.
                        cacheResponse.saveCacheTime = System.currentTimeMillis();
                        cacheResponse.sseEventList = task.getAllEvents();
                        if (sseMetricModel != null) {
                            // Status comes from the text status code. For example "200" becomes
                            // 200, while an empty or non-numeric value stays -1.
                            cacheResponse.statusCode = parseToInteger(sseMetricModel.statusCode, -1);
                        }
                        cacheResponse(requestDetail, cacheResponse);
                    } else {
                        LogUtil.d(tag, "disable cache");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEvent(EventSource eventSource, String sseId, String sseEventName, String sseEventData) {
                super.onEvent(eventSource, sseId, sseEventName, sseEventData);

                // Each event updates and logs the shared metric. The count increases by one per
                // event, and the event length is the data's character count when data is present.
                if (sseMetricModel != null) {
                    sseMetricModel.sseStatus = CtripHTTPSSEStatus.event;
                    sseMetricModel.sseEventId = sseId;
                    sseMetricModel.sseEventName = sseEventName;
                    if (sseEventData != null) {
                        sseMetricModel.sseEventLength = sseEventData.length();
                    }
                    sseMetricModel.sseEventCount += 1;
                    logSSERequestMetrics(sseMetricModel, okhttpRequest);
                    // Set after logging, so the interval logged for an event is measured from the
                    // previous event. The first event is measured from the request start.
                    sseMetricModel.lastSSEEventReceiveTs = System.currentTimeMillis();
                }

                try {
                    if (listener != null) {
                        listener.onEvent(new CtripHTTPSSEResponse.Builder()
                                .eventSource(eventSource)
                                .responseId(sseId)
                                .responseType(sseEventName)
                                .responseData(sseEventData)
                                .loadType(CtripHTTPSSELoadType.network)
                                .build());
                    }
                } catch (Exception e) {
                    CtripHTTPUtils.logHttpException("sse", "getEventSourceListener_onEvent", e.getMessage(), null);
                    e.printStackTrace();
                }

                //Any exception that happens here must not affect the business flow.
                try {
                    //Keep the received event so on-road tasks and the cache can use it.
                    final CtripHTTPSSEEvent event = new CtripHTTPSSEEvent(sseId, sseEventName, sseEventData);
                    // The event is appended to the on-road task with false, so it is kept for
                    // later subscribers and the cache. It is then forwarded to current subscribers
                    // with the on-road load type.
                    CtripHTTPSSETask task = sseOnLoadHandler.getOnRoadTasks(requestDetail, false);
                    if (task != null) {
                        task.addSSEEvents(event);

                        List<CtripHTTPSSETask> tasks = task.getOnRoadTasks();
                        if (tasks != null && !tasks.isEmpty()) {

                            for (CtripHTTPSSETask ctripHTTPSSETask : tasks) {
                                if (ctripHTTPSSETask != null) {
                                    if (ctripHTTPSSETask.getHttpSSEListener() != null) {
                                        ctripHTTPSSETask.getHttpSSEListener().onEvent(new CtripHTTPSSEResponse.Builder()
                                                .responseId(sseId)
                                                .responseType(sseEventName)
                                                .responseData(sseEventData)
                                                .loadType(CtripHTTPSSELoadType.onroad)
                                                .build());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                super.onFailure(eventSource, t, response);
                // -1 stands for failures with no HTTP response, such as connection errors or
                // cancels.
                int responseCode = response != null ? response.code() : -1;
                // Responses with 429, 430, 431 and 432 are passed to the anti-bot handler before
                // the normal failure handling.
                if (responseCode == 431
                        || responseCode == 432
                        || responseCode == 430
                        || responseCode == 429) {
                    //Anti-robot intercept

                    CtripHTTPUtils.getInstance().httpHandleAnitBot("" + responseCode, response);
                }

                // The caller is only told when the tag is still live. After cancelRequest or a
                // timeout removed the tag, the cancel-induced failure is neither logged nor
                // reported, which avoids a second failure callback.
                boolean inMapping = requestIsInMapping(retTag);
                if (inMapping) {
                    if (sseMetricModel != null) {

                        sseMetricModel.requestStatus = CTHTTPRequestStatus.fail;
                        sseMetricModel.sseStatus = CtripHTTPSSEStatus.fail;
                        sseMetricModel.statusCode = String.valueOf(responseCode);
                        sseMetricModel.errorCode = String.valueOf(responseCode);
                        String errorMsg = "sse onFailure:";
                        if (t != null) {
                            errorMsg = "sse onFailure:" + t.getMessage();
                            if (Env.isTestEnv()) {
                                t.printStackTrace();
                            }
                        }
                        sseMetricModel.errorReason = errorMsg;

                        logSSERequestMetrics(sseMetricModel, okhttpRequest);
                    }
                    try {
                        if (listener != null) {
                            listener.onFailure(new CtripHTTPSSEResponse.Builder()
                                    .eventSource(eventSource)
                                    .throwable(t)
                                    .response(response)
                                    .statusCode(responseCode)
                                    .loadType(CtripHTTPSSELoadType.network)
                                    .build());
                        }
                    } catch (Exception e) {
                        CtripHTTPUtils.logHttpException("sse", "getEventSourceListener_onFailure", e.getMessage(), null);
                        e.printStackTrace();
                    }
                }

                //Any exception that happens here must not affect the business flow.
                onFailureOnRoadHandle(t, response, sseMetricModel, requestDetail, responseCode, okhttpRequest);
                //Remove the network request mapping relationship managed in mem
                removeSSERequestByTag(retTag);

            }

            @Override
            public void onOpen(EventSource eventSource, Response response) {
                super.onOpen(eventSource, response);
                int responseCode = -1;
                if (response != null) {
                    responseCode = response.code();
                    // The HTTP status and open time are recorded now, so later success or failure
                    // metrics carry them and the open time can be logged.
                    sseMetricModel.statusCode = String.valueOf(responseCode);
                    sseMetricModel.sseOpenTs = System.currentTimeMillis();
                    // Trace and gateway response headers are merged into the metric's extInfo, and
                    // all later logs for this request include them.
                    addResponseHeaderInfoInLog(response, sseMetricModel);
                }

                try {
                    if (listener != null) {
                        listener.onOpen(new CtripHTTPSSEResponse.Builder()
                                .eventSource(eventSource)
                                .response(response)
                                .statusCode(responseCode)
                                .loadType(CtripHTTPSSELoadType.network)
                                .build());
                    }
                } catch (Exception e) {
                    CtripHTTPUtils.logHttpException("sse", "getEventSourceListener_onOpen", e.getMessage(), null);
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Fails every subscriber of the request's on-road task. Each gets onFailure with the on-road
     * load type, and its metric copies the error code, reason and status from the main metric, or
     * empty strings when that metric is null. Exceptions are swallowed so the caller's flow goes
     * on.
     */
    private void onFailureOnRoadHandle(Throwable t, Response response, CTHTTPMetricModel metricModel, CTHTTPClient.RequestDetail requestDetail, int responseCode, Request request) {
        try {
            // Fetched with true, as in onClosed, because both paths end the on-road task.
            CtripHTTPSSETask task = sseOnLoadHandler.getOnRoadTasks(requestDetail, true);
            if (task != null) {
                List<CtripHTTPSSETask> tasks = task.getOnRoadTasks();
                if (tasks == null || tasks.isEmpty()) {
                    return;
                }

                for (CtripHTTPSSETask ctripHTTPSSETask : tasks) {

                    if (ctripHTTPSSETask != null) {

                        if (ctripHTTPSSETask.getHttpSSEListener() != null) {
                            ctripHTTPSSETask.getHttpSSEListener().onFailure(new CtripHTTPSSEResponse.Builder()
                                    .throwable(t)
                                    .response(response)
                                    .statusCode(responseCode)
                                    .loadType(CtripHTTPSSELoadType.onroad)
                                    .build());
                        }

                        // Subscriber metrics are written without a null check. An exception is
                        // caught by the outer handler and stops the loop.
                        ctripHTTPSSETask.getSseMetricModel().sseStatus = CtripHTTPSSEStatus.fail;

                        ctripHTTPSSETask.getSseMetricModel().errorCode = metricModel == null ? "" : metricModel.errorCode;
                        ctripHTTPSSETask.getSseMetricModel().errorReason = metricModel == null ? "" : metricModel.errorReason;
                        ctripHTTPSSETask.getSseMetricModel().statusCode = metricModel == null ? "" : metricModel.statusCode;

                        logSSERequestMetrics(ctripHTTPSSETask.getSseMetricModel(), request);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms the per-request timeout for a call seen by the interceptor. If the tag is still in the
     * map after requestDetail.timeout milliseconds, the request fails and its call is cancelled.
     */
    private void requestCheckTimeOut(final Request request, final Call call) {
        if (request == null) return;
        // A request without a plain tag turns into the text "null", which is normally not a key in
        // the map, so no timer is armed.
        final String requestTag = String.valueOf(request.tag());
        if (TextUtils.isEmpty(requestTag)) return;

        try {
            final boolean isContainsRequestTag = sseRequestMapping != null && sseRequestMapping.containsKey(requestTag);
            if (isContainsRequestTag) {
                final CtripHTTPSSERequestModel requestModel = sseRequestMapping.get(requestTag);
                if (requestModel == null) {
                    return;
                }
                final CTHTTPClient.RequestDetail requestDetail = requestModel.requestDetail;
                if (requestDetail == null) {
                    return;
                }

                //network request timeout settings
                long timeOutValue = requestDetail.timeout;
                // For example, with a timeout of 15000 the runnable fires 15 s after the
                // interceptor ran. The stream is failed then if it has not closed or failed, even
                // if events are still arriving.
                SSETimerHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The tag is checked again at fire time. Close, failure and cancel all
                        // remove it, so a finished request's timer returns here without effect.
                        boolean isContainsRequestTag = sseRequestMapping != null && sseRequestMapping.containsKey(requestTag);
                        if (!isContainsRequestTag) {
                            return;
                        }

                        final CtripHTTPSSERequestModel requestModel = sseRequestMapping.get(requestTag);
                        if (requestModel == null) {
                            return;
                        }

                        //statistics of timeout request data
                        if (requestModel.metricModel != null) {
                            requestModel.metricModel.requestStatus = CTHTTPRequestStatus.fail;
                            requestModel.metricModel.sseStatus = CtripHTTPSSEStatus.fail;
                            requestModel.metricModel.statusCode = String.valueOf(-1);
                            requestModel.metricModel.errorCode = "-109";
                            requestModel.metricModel.errorReason = "网络请求超时,超过设定timeout(-110)";
                            logSSERequestMetrics(requestModel.metricModel, request);
                        }

                        Throwable throwable = new IOException("网络请求超时,超过设定timeout(-110)",
                                new CTHTTPException(-109,
                                        "网络请求超时,超过设定timeout(-110)", null));
                        // The caller is told first, then on-road subscribers. The listener gets an
                        // IOException whose cause carries code -109.
                        try {
                            if (requestModel.listener != null) {
                                //timeout part of the request exception callback
                                requestModel.listener.onFailure(new CtripHTTPSSEResponse.Builder()
                                        .eventSource(null)
                                        .throwable(throwable)
                                        .response(null)
                                        .statusCode(-1)
                                        .loadType(CtripHTTPSSELoadType.network)
                                        .build());
                            }
                        } catch (Exception e) {
                            CtripHTTPUtils.logHttpException("sse", "requestCheckTimeOut_onFailure", e.getMessage(), null);
                            e.printStackTrace();
                        }

                        //Any exception that happens here must not affect the business flow.
                        onFailureOnRoadHandle(throwable, null, requestModel.metricModel, requestModel.requestDetail, -1, request);
                        //timeout request memory management data and network request cancellation
                        try {
                            // The tag is removed before cancel. The onFailure caused by the cancel
                            // then finds no entry and does not notify the caller a second time.
                            removeSSERequestByTag(requestTag);
                            if (call != null) {
                                call.cancel();
                            }
                        } catch (Exception e) {

                        }
                    }
                }, timeOutValue);
            }
        } catch (Exception e) {
            CtripHTTPUtils.logHttpException("sse", "requestCheckTimeOut", e.getMessage(), null);
        }

    }


    /**
     * Cancels by tag in three steps. The map entry is removed first, so pending sends and late
     * callbacks stay silent. Matching OkHttp calls are cancelled on a background thread, and then
     * on-road state for the tag is cancelled.
     */
    public void cancelRequest(final String tag) {
        //Remove local in-memory data
        removeSSERequestByTag(tag);
        // An empty tag still goes through the map removal and on-road cancel, but no call lookup
        // is made.
        if (!TextUtils.isEmpty(tag)) {
            if (okClient != null) {
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelCallsWithTag(tag);
                    }
                });
            }
        }
        sseOnLoadHandler.cancelOnLoad(tag);
    }


    /**
     * Sends a GET request to the given host to set up a connection ahead of SSE requests.
     * */
    public void preConnectWithHost(final String host) {
        // An empty host is ignored, with no request and no log.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        sseSendPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String getUrl = host;
                if (!getUrl.startsWith("http")){
                    getUrl = "https://"+host;
                }

                // Warms okClient's connection pool so a following SSE request to this host can
                // reuse the connection. The request has no tag, so no timeout is armed, and the
                // response is only logged and closed, which returns the connection to the pool.
                Request.Builder builder = new Request.Builder().url(getUrl).get();
                try {
                    String duidString = FoundationLibConfig.getBaseInfoProvider().getDUID();
                    if (!TextUtils.isEmpty(duidString)) {
                        builder.header("DUID", duidString);
                    }

                    String udl = FoundationLibConfig.getBaseInfoProvider().getUDL();
                    if (!TextUtils.isEmpty(udl)) {
                        builder.header("udl", udl);
                    }

                    builder.header("User-Agent", DeviceUtil.getUserAgent());
                    builder.header("x-trip-syscode", AppInfoConfig.getSystemCode());
                    builder.header("x-trip-clientAppId", AppInfoConfig.getAppId());
                    builder.header("User-Agent", DeviceUtil.getUserAgent());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String finalGetUrl = getUrl;
                // The call is asynchronous and its result only logged. The tag-less request arms
                // no timeout and does not touch the request map.
                okClient.newCall(builder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.d(tag, "sse preConnectWithHost onFailure url:"+ finalGetUrl);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        LogUtil.d(tag, "sse preConnectWithHost onResponse url:"+ finalGetUrl);
                        // Closing the body releases the connection back to the pool so a later SSE
                        // call can reuse it.
                        response.close();
                    }
                });

                try {
                    Map<String,String> tags = new HashMap<>();
                    tags.put("host", host);
                    tags.put("url",getUrl);
                    // A dev trace records each pre-connect with both the given host and the URL
                    // actually requested.
                    UBTLogUtil.logDevTrace("o_sse_pre_connect",tags);
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Reports whether the on-road handler is tracking the URL. An empty URL or a missing handler
     * gives false.
     */
    public boolean isOnRoad(String url){
        if (sseOnLoadHandler == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return sseOnLoadHandler.isOnLoad(url);
    }

    /**
     * get local cache data according to the cache key
     * @param cacheKey
     * @param cacheConfig
     * @return
     */
    public SSECacheResponse getCacheResponse(String cacheKey, CTHTTPClient.CacheConfig cacheConfig) {
        // Uses the client-wide default cache policy, not a request's own policy. Results that are
        // not SSE cache responses, like an empty key or a missing policy, give null.
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        ICTHTTPCachePolicy defaultCachePolicy = CTHTTPClient.getInstance().getDefaultHttpCachePolicy();

        if (defaultCachePolicy != null) {
            CTHTTPClient.CacheResponse cacheResponse = defaultCachePolicy.getCacheResponse(cacheKey,
                    cacheConfig);

            if (cacheResponse != null && cacheResponse instanceof SSECacheResponse) {

                return (SSECacheResponse) cacheResponse;

            }
        }

        return null;
    }

    /**
     * Pre-send SSE requests
     * @param request standard SSERequest object
     * @param sseListener standard listener object
     */
    public <M> void preloadSSERequestWithRequest(CTHTTPRequest<M> request, CtripHTTPSSEListener sseListener) {
        // Preload is a normal send with the request marked as preload. A null request is ignored
        // like in sendSSERequest.
        if (request == null) {
            return;
        }
        // mark it's preload
        request.isPreload = true;
        // send sse request
        sendSSERequest(request, sseListener);
    }


    /**
     * Cancels queued and running calls carrying the given tag.
     *
     * @param tag the request tag
     */
    private void cancelCallsWithTag(final Object tag) {
        // The tag must be a String when debug tools are enabled, because it is cast for the
        // network report below.
        if (tag == null) return;
        if (okClient == null) return;
        long startTime = System.currentTimeMillis();
        //msg flipper
        if (FlipperBusinessUtil.isTripToolsEnable() || FlipperBusinessUtil.isAppConsoleEnable()) {
            // When debug tools are on, the cancel is reported even if no matching call is found.
            Map<String, Object> extensionInfo = new HashMap<>();
            extensionInfo.put("isCancel", true);
            FlipperNetworkReportUtil.reportResponse((String) tag, "HTTP", null,
                    System.currentTimeMillis(), null, extensionInfo, null, null, null);
        }
        Request foundCallRequest = null;
        boolean cancel_inQueen = false;
        boolean cancel_inRunning = false;
        try {
            // Queued and running calls are scanned under one lock on the dispatcher's class
            // object, and every call whose plain tag equals the given tag is cancelled.
            synchronized (okClient.dispatcher().getClass()) {

                for (okhttp3.Call call : okClient.dispatcher().queuedCalls()) {
                    // Queued calls are checked first, then running calls. If both match, the last
                    // request found is the one logged.
                    if (tag.equals(call.request().tag())) {
                        foundCallRequest = call.request();
                        call.cancel();
                        cancel_inQueen = true;
                    }
                }

                for (okhttp3.Call call : okClient.dispatcher().runningCalls()) {
                    if (tag.equals(call.request().tag())) {
                        foundCallRequest = call.request();
                        call.cancel();
                        cancel_inRunning = true;
                    }
                }
            }
        } catch (Exception e) {

        }
        // A cancel metric is logged only when a call was found, with flags showing whether it was
        // queued, running or both.
        if (foundCallRequest != null) {
            String method = foundCallRequest.method();
            String url = foundCallRequest.url().toString();

            HashMap<String, String> extInfos = new HashMap<>();
            extInfos.put("CtripHttpCancelRequest", "1");
            extInfos.put("cancel_inQueen", cancel_inQueen ? "1" : "0");
            extInfos.put("cancel_inRunning", cancel_inRunning ? "1" : "0");

            logCancel(url, method, String.valueOf(tag), startTime, extInfos);
        }
    }


    /**
     * Builds a one-off metric with cancel status, error code -108 and the given extInfo, and logs
     * it without a request, so no net-event tags are added.
     */
    private void logCancel(String url, String method, String requestTag, long startTimeStamp, HashMap<String, String> extInfo) {
        CTHTTPMetricModel cancelMetricModel = new CTHTTPMetricModel(true, url);
        cancelMetricModel.startTimestamp = startTimeStamp;
        cancelMetricModel.sseStatus = CtripHTTPSSEStatus.cancel;
        cancelMetricModel.method = method;
        cancelMetricModel.errorCode = "-108";
        cancelMetricModel.errorReason = "ctrip sse cancel request";
        cancelMetricModel.requestTag = String.valueOf(requestTag);
        cancelMetricModel.extInfo = extInfo;
        logSSERequestMetrics(cancelMetricModel, null);
    }

    /**
     * Turns a metric model into tags and sends one monitor event chosen by its SSE status. Models
     * without a URL are dropped. Models not marked as SSE requests, or with any other status, add
     * no monitor event.
     */
    private void logSSERequestMetrics(CTHTTPMetricModel metricModel, Request okhttpRequest) {
        if (metricModel == null || TextUtils.isEmpty(metricModel.url)) {
            return;
        }

        HashMap<String, String> tags = new HashMap<>();
        try {
            // The path and host come from the URL. If parsing fails, the requestUrl tag is set to
            // empty and logging continues.
            String originUrl = metricModel.url;
            tags.put("originalUrl", originUrl);
            Uri uri = Uri.parse(originUrl);
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path) && path.contains("?")) {
                path = path.substring(0, path.indexOf("?"));
            }
            tags.put("requestUrl", path);
            tags.put("requestHost", uri.getHost());

            // Net-event timings and the gateway trace id are added only when the OkHttp request is
            // given. Cancel and pre-send failure logs pass null.
            HashMap<String, String> okhttpNetEventMap = getOkHttpNetEventData(okhttpRequest);
            if (okhttpNetEventMap != null && !okhttpNetEventMap.isEmpty()) {
                tags.putAll(okhttpNetEventMap);
            }

        } catch (Exception e) {
            e.printStackTrace();
            tags.put("requestUrl", "");
        }
        tags.put("method", metricModel.method);


        // A missing status code is logged as "Unknown", so every event carries a statusCode tag.
        if (!TextUtils.isEmpty(metricModel.statusCode)) {
            tags.put("statusCode", metricModel.statusCode);
        } else {
            tags.put("statusCode", "Unknown");
        }

        if (!TextUtils.isEmpty(metricModel.errorReason)) {
            tags.put("errorReason", metricModel.errorReason);
        }

        if (!TextUtils.isEmpty(metricModel.errorCode)) {
            tags.put("errorCode", metricModel.errorCode);
        }
        if (!TextUtils.isEmpty(metricModel.fromCode)) {
            tags.put("log_from", metricModel.fromCode.toLowerCase());
        }

        // SSE add loadType
        tags.put("loadType", metricModel.sseLoadType.toString());

        if (metricModel.extInfo != null) {
            tags.putAll(metricModel.extInfo);
        }
        // Service code and operation come from the SOA URL when it parses, with operation
        // lowercased. Otherwise they fall back to same-named extInfo values, or empty strings.
        Pair<String, String> soaCodeResult = SOAHTTPUtil.parseSOACode(metricModel.url);
        if (soaCodeResult != null) {
            tags.put("serviceCode", soaCodeResult.first);
            tags.put("operation", TextUtils.isEmpty(soaCodeResult.second) ? "" : soaCodeResult.second.toLowerCase());
        } else {
            tags.put("serviceCode", TextUtils.isEmpty(tags.get("serviceCode")) ? "" : tags.get("serviceCode"));
            tags.put("operation", TextUtils.isEmpty(tags.get("operation")) ? "" : tags.get("operation"));
        }

        // Delay is measured from request start, in milliseconds. For example, a stream that closes
        // 4500 ms after submit logs 4.5.
        long delayTimeStamp = System.currentTimeMillis() - metricModel.startTimestamp;
        // SSE 实时消息任务结束
        if (metricModel.sseStatus == CtripHTTPSSEStatus.event) {
            // For event logs the delay is measured from the previous event. Events at 3000 ms and
            // 3500 ms after the previous mark log 0.5 for the second, and the first event uses the
            // request start.
            long receiveInterval = metricModel.lastSSEEventReceiveTs;
            if (receiveInterval > 0) {
                delayTimeStamp = System.currentTimeMillis() - receiveInterval;
            }
        }

        float delayTime = delayTimeStamp / 1000f;
        tags.put("appOnForeground", FoundationContextHolder.isAppOnForeground() ? "1" : "0");
        tags.put("requestId", metricModel.requestTag);
        tags.put("isPreload", metricModel.isPreload ? "1" : "0");
        // The open time is logged only after onOpen ran. It is the gap in milliseconds from submit
        // to open.
        if (metricModel.sseOpenTs > 0) {
            tags.put("openTime", String.valueOf(metricModel.sseOpenTs - metricModel.startTimestamp));
        }
        if (metricModel.isSSERequest) {
            if (CtripHTTPSSEStatus.success == metricModel.sseStatus) {
                UBTLogPrivateUtil.logMonitor("o_sse_success", delayTime, tags);

                if (LogUtil.xlgEnabled()) {
                    String msg = "HTTPRequest->success" + "  url:" + metricModel.url;
                    LogUtil.d(msg);
                }

            } else if (CtripHTTPSSEStatus.fail == metricModel.sseStatus) {
                UBTLogPrivateUtil.logMonitor("o_sse_fail", delayTime, tags);
                if (LogUtil.xlgEnabled()) {
                    String errorMsg = metricModel.errorReason;
                    String msg = "HTTPRequest->error:" + errorMsg + " url:" + metricModel.url;
                    LogUtil.d(msg);
                }
            } else if (CtripHTTPSSEStatus.cancel == metricModel.sseStatus) {

                UBTLogPrivateUtil.logMonitor("o_sse_cancel", delayTime, tags);
            } else if (CtripHTTPSSEStatus.event == metricModel.sseStatus) {
                tags.put("eventId", metricModel.sseEventId);
                tags.put("eventName", metricModel.sseEventName);
                tags.put("eventLength", "" + metricModel.sseEventLength);
                tags.put("eventCount", "" + metricModel.sseEventCount);
                UBTLogPrivateUtil.logMonitor("o_sse_event_success", delayTime, tags);
            }
        }
    }

    /**
     * Reads the cached response for a request. It needs enableCache and returns null when the
     * entry is missing or not an SSE cache response. The key is derived from the whole request
     * detail by CacheKeyProvider.
     */
    private SSECacheResponse getCacheResponse(CTHTTPClient.RequestDetail requestDetail) {
        SSECacheResponse cacheResponse = null;
        if (requestDetail != null) {
            CTHTTPClient.CacheConfig cacheConfig = requestDetail.cacheConfig;
            if (cacheConfig != null && cacheConfig.enableCache) {
                // Uses the request's own cache policy rather than the default one. The key here
                // has to match the one cacheResponse writes with.
                CTHTTPClient.CacheResponse responseCache = requestDetail.cachePolicy.getCacheResponse(
                                CacheKeyProvider.getCacheKey(requestDetail),
                        cacheConfig);
                if (responseCache != null && responseCache instanceof SSECacheResponse) {
                    SSECacheResponse sseCompatCacheResponse = (SSECacheResponse) responseCache;
                    cacheResponse = sseCompatCacheResponse;
                }
            }
        }
        return cacheResponse;
    }

    /**
     * Stores a finished stream under the same key getCacheResponse reads. It is skipped when
     * caching is disabled, no policy is set, or the request was itself served from cache.
     */
    private void cacheResponse(CTHTTPClient.RequestDetail requestDetail,
                               SSECacheResponse cacheResponse) {
        if (requestDetail != null) {
            CTHTTPClient.CacheConfig cacheConfig = requestDetail.cacheConfig;
            if (cacheConfig != null && cacheConfig.enableCache && requestDetail.cachePolicy != null && !requestDetail.fromCache) {
                requestDetail.cachePolicy.cacheResponse(
                        CacheKeyProvider.getCacheKey(requestDetail),
                        cacheConfig, cacheResponse);
            }
        }
    }

    /**
     * Deletes a one-time cache entry after its events were read.
     */
    private void removeCacheIfNeed(CTHTTPClient.RequestDetail requestDetail) {
        if (requestDetail.cacheConfig.removeCacheWhenUsedOnce) {
            // The key for removal is built from the configured cacheKey with
            // CacheKeyProvider.cacheKeyWrap, not from the whole request detail as on reads.
            String cacheKey = CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey, null);
            requestDetail.cachePolicy.removeCache(cacheKey);
        }
    }

    /**
     * Parses a text status code, returning the fallback for empty or unparsable input. For
     * example, parseToInteger("abc", -1) logs the error and returns -1.
     */
    private Integer parseToInteger(String statusCode, int i) {
        Integer value = i;
        try {
            if (!TextUtils.isEmpty(statusCode)) {
                value = Integer.parseInt(statusCode);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "parseToInteger exception", e);
        }
        return value;
    }


    /**
     * Builds log tags from the request: the gateway trace header and, when a JSONObject tag is
     * attached, its timing fields with the netEvent_ prefix. A null request gives an empty map.
     */
    private HashMap<String, String> getOkHttpNetEventData(Request okhttpRequest) {
        HashMap<String, String> result = new HashMap<>();
        if (okhttpRequest == null) {
            return result;
        }

        try {

            if (okhttpRequest != null) {
                if (okhttpRequest.headers() != null) {
                    String traceIDForGateway = okhttpRequest.headers().get("x-traceID");
                    if (!TextUtils.isEmpty(traceIDForGateway)) {
                        result.put("traceIDForGateway", traceIDForGateway);
                    }
                }
            }

            // Only keys present in the JSON tag are copied, as strings. A key whose value cannot
            // be read as a string becomes "-1".
            JSONObject tag = okhttpRequest.tag(JSONObject.class);
            if (tag != null) {
                if (tag.has("queueWaitTime")) {
                    result.put("netEvent_queueWaitTime", tag.optString("queueWaitTime", "-1"));
                }
                if (tag.has("reusedConn")) {
                    result.put("netEvent_reusedConn", tag.optString("reusedConn", "-1"));
                }
                if (tag.has("dnsTime")) {
                    result.put("netEvent_dnsTime", tag.optString("dnsTime", "-1"));
                }
                if (tag.has("connectTime")) {
                    result.put("netEvent_connectTime", tag.optString("connectTime", "-1"));
                }
                if (tag.has("sslTime")) {
                    result.put("netEvent_sslTime", tag.optString("sslTime", "-1"));
                }
                if (tag.has("firstPackageTime")) {
                    result.put("netEvent_firstPackageTime", tag.optString("firstPackageTime", "-1"));
                }
                // The totalTime field is logged under the netEvent_netTime name.
                if (tag.has("totalTime")) {
                    result.put("netEvent_netTime", tag.optString("totalTime", "-1"));
                }

            }

        } catch (Exception e) {
            LogUtil.e(CtripHTTPSSEClient.tag, "getOkHttpNetEventData exception.", e);
        }
        return result;
    }

    /**
     * Tells whether a tag is still live. An empty tag, or an exception while checking, counts as
     * not live.
     */
    private boolean requestIsInMapping(String retTag) {
        if (TextUtils.isEmpty(retTag)) return false;
        try {
            return sseRequestMapping != null && sseRequestMapping.containsKey(retTag);
        } catch (Exception e) {
            e.printStackTrace();
            CtripHTTPUtils.logHttpException("sse", "requestIsInMapping", e.getMessage(), null);
        }
        return false;
    }

    /**
     * Removes a tag from the live map and reports whether it was there. Callers ignore the result,
     * so removing the same tag twice is harmless.
     */
    private boolean removeSSERequestByTag(String retTag) {
        if (TextUtils.isEmpty(retTag)) return false;
        try {
            if (sseRequestMapping != null && sseRequestMapping.containsKey(retTag)) {
                sseRequestMapping.remove(retTag);
                return true;
            }
        } catch (Exception e) {
            CtripHTTPUtils.logHttpException("sse", "removeSSERequestByTag", e.getMessage(), null);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies trace, message id, gateway time and region response headers into the metric's
     * extInfo. Only headers that are present are copied, and extInfo is created if needed.
     */
    private void addResponseHeaderInfoInLog(Response response, CTHTTPMetricModel metricModel) {
        if (response == null || metricModel == null) {
            return;
        }
        HashMap<String, String> response_extInfo = new HashMap<>();
        try {
            if (response != null) {
                if (response.headers() != null) {
                    String traceID = response.headers().get("CLOGGING_TRACE_ID");
                    String RootMessageId = response.headers().get("RootMessageId");
                    String gatewayTime = response.headers().get("x-service-call");
                    if (traceID != null)
                        response_extInfo.put("CLOGGING_TRACE_ID", traceID);
                    if (RootMessageId != null)
                        response_extInfo.put("RootMessageId", RootMessageId);
                    if (gatewayTime != null)
                        response_extInfo.put("gatewayTime", gatewayTime);

                    String gatewayRegion = response.headers().get("x-gate-region");
                    if (gatewayRegion != null) {
                        response_extInfo.put("gatewayRegion", gatewayRegion);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (metricModel.extInfo == null) {
                metricModel.extInfo = new HashMap<>();
            }
            if (!response_extInfo.isEmpty()) {
                metricModel.extInfo.putAll(response_extInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Chooses between the custom event source and OkHttp's RealEventSource. The NetworkSSEConfig
     * switch is read once, default true, and cached in the static field.
     */
    private boolean usingCustomerEventSource() {
        try {
            // After the first resolution the cached value is returned, so config changes during
            // the process's life are not seen.
            if (customerEventSource != null) {
                return customerEventSource;
            }

            //Read the switch from the mobile config, defaulting to true
            if (FoundationLibConfig.getBaseInfoProvider() != null) {
                JSONObject networkSSEConfig = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("NetworkSSEConfig");
                if (networkSSEConfig != null) {
                    customerEventSource = networkSSEConfig.optBoolean("customerEventSource", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no provider, no config category or a read error, the switch settles on true and is
        // cached that way too.
        if (customerEventSource == null) {
            customerEventSource = true;
        }

        return customerEventSource;
    }
}
