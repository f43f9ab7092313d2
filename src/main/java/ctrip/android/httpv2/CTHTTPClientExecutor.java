/*
 * Runs HTTP-style network requests asynchronously. sendRequest builds a RequestDetail on a pooled
 * worker thread, then does one of three things: delivers a cached reply, joins an identical
 * request already in flight, or sends over the HTTP or SOTP sender through a retry wrapper. Raw
 * replies come back through InnerHttpCallback and are deserialized by parseResponse, which also
 * writes successful network results to the cache. They finish in invokeSuccessCallback or
 * invokeFailedCallback, which also answer every waiter that joined the same in-flight request and
 * may post to the main thread. Senders, the default cache policy, the params policy and the server
 * time handler are injected through package-private setters; the HTTP sender and default cache
 * policy are dereferenced without checks when requests or cache lookups run.
 */
package ctrip.android.httpv2;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOAHTTPUtil;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.httpv2.CTHTTPClient.CacheResponse;
import ctrip.android.httpv2.CTHTTPClient.PipeType;
import ctrip.android.httpv2.CTHTTPClient.RequestDetail;
import ctrip.android.httpv2.CTHTTPClient.RetryConfig;
import ctrip.android.httpv2.cache.CacheKeyProvider;
import ctrip.android.httpv2.cache.ICTHTTPCachePolicy;
import ctrip.android.httpv2.control.CTNetworkControlExecutor;
import ctrip.android.httpv2.converter.ICTHTTPResponseDeserializePolicy;
import ctrip.android.httpv2.health.HttpHealthCheck;
import ctrip.android.httpv2.onroad.CTHTTPOnLoadHandler;
import ctrip.android.httpv2.params.ICTHTTPParamsPolicy;
import ctrip.android.httpv2.triptools.NetworkProxyManager;
import ctrip.flipper.bean.NetworkProxyRule;
import ctrip.flipper.bean.NetworkProxyRuleType;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.flipper.business.FlipperNetworkReportUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One instance holds the pool, senders and policies, and every request shares them. The on-road
 * handler is what links concurrent requests that CTHTTPOnLoadHandler judges to be identical.
 */
public class CTHTTPClientExecutor {

    /**
     * Written by setNeedProxyRequest from any thread and read at every retry decision. It is
     * volatile so a change is seen by the pool and sender threads without locking. When true,
     * retries switch to SOTP with a fixed 10000 ms budget instead of HTTP.
     */
    private static volatile boolean sNeedProxyRequest;

    /**
     * Runs the body of every sendRequest off the caller's thread; created in the constructor.
     */
    private ThreadPoolExecutor sendPoolExecutor;
    private CTHTTPEventManager httpEventManager;

    private ITripNetworkSender httpSender;
    private ITripNetworkSender sotpSender;
    private ICTHTTPCachePolicy defaultCachePolicy;
    private ICTHTTPParamsPolicy paramsParser;

    private CTHTTPOnLoadHandler onLoadHandler;
    private CacheKeyProvider cacheEngine;

    /**
     * Loaded lazily from remote config by tcpSuccessHttpFailNoRetryConfig. Null means not read
     * yet; once set, it stays fixed for this executor's lifetime.
     */
    private Boolean tcpSuccessHttpFailNoRetry = null;

    CTHTTPClientExecutor(){

         // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only starts threads up to the
         // core size. So at most 8 send tasks run at once, further ones wait in the queue, and the
         // maximum of Integer.MAX_VALUE is not reached.
         sendPoolExecutor = new ThreadPoolExecutor(8, Integer.MAX_VALUE, 500, TimeUnit.MILLISECONDS,
                 new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
             @Override
             public Thread newThread(Runnable r) {
                 return new Thread(r, "CTHTTPClientExecutor sendPoolExecutor");
             }
         });
        // Lets even the 8 core threads exit after 500 ms idle, so a quiet period keeps no send
        // threads alive.
        sendPoolExecutor.allowCoreThreadTimeOut(true);
        httpEventManager = new CTHTTPEventManager();
        onLoadHandler = new CTHTTPOnLoadHandler();
        cacheEngine = new CacheKeyProvider();
    }


    void addEventListener(CTHTTPEventManager.CTHTTPEventListener listener){
        if(listener != null){
            httpEventManager.addCTHTTPEventListener(listener);
        }
    }


    void cancelRequest(CTHTTPRequest request) {
        if(request == null){
            return;
        }
        cancelRequest(request.requestTag);
    }

    void cancelRequest(final String requestTag) {
        if(TextUtils.isEmpty(requestTag)){
            return;
        }
        // Cancels the tag on both senders and drops on-road waiters for it. Any exception here,
        // such as from an unset httpSender, is swallowed so the health-check removal and log below
        // still run.
        try {
            if (sotpSender != null) {
                sotpSender.cancel(requestTag);
            }
            httpSender.cancel(requestTag);
            onLoadHandler.cancelOnLoad(requestTag);
        } catch (Exception e) {
        }

        // Runs even when sender cancellation failed, so the health check stops tracking the tag
        // either way.
        HttpHealthCheck.getInstance().removeRequest(requestTag);

        CTHttpUtils.logOnRoadCancelRequest("cancelRequest", requestTag, null);
    }


    /**
     * Removes from the default cache policy only; entries under a request-specific cachePolicy are
     * not touched here. The key is the tag wrapped by CacheKeyProvider.cacheKeyWrap, the same form
     * hasCache and getCache use.
     */
    void removeCache(String requestTag){
        if(TextUtils.isEmpty(requestTag)){
            return;
        }
        defaultCachePolicy.removeCache(CacheKeyProvider.cacheKeyWrap(requestTag,null));
    }


    /**
     * True while the on-road handler holds an entry under the wrapped form of this tag.
     */
    boolean idOnRoad(String requestTag){
        return onLoadHandler.isOnLoad(CacheKeyProvider.cacheKeyWrap(requestTag,null));
    }

    /**
     * send a http request
     * @param request
     * @param callback
     * @param <V>
     */
    <V> void sendRequest(final CTHTTPRequest request, final CTHTTPCallback<V> callback){

        // The test step markers ("4", "5", "5.1" and so on) trace how far a request got and are
        // added only for a non-null request.
        if(request != null){
            request.addTestStep("4");
        }

        // startTime is stamped on the caller's thread before queuing, and startExecuteTime when a
        // pool thread picks the task up. The gap between them is time spent waiting in the pool
        // queue.
        final RequestDetail requestDetail = new RequestDetail();
        requestDetail.startTime = System.currentTimeMillis();
        httpEventManager.performRequestStart(request);

        // Has the form traceIDV2$requestTag, e.g. "abc$tag1", and is empty for a null request.
        final String logTraceId = request != null ? request.traceIDV2 + "$" + request.requestTag : "";
        if(request != null){
            CTHttpUtils.logHttpRequestInfoForHotelRoomList(request.url, "request_native_sendPool_before", logTraceId);
        }

        sendPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Listener errors in the start notification are swallowed so they cannot stop the
                // send.
                try {
                    if(request != null){
                        request.addTestStep("5");
                    }
                    requestDetail.startExecuteTime = System.currentTimeMillis();
                    httpEventManager.performRequestStartExecute(request);
                }catch (Throwable t){
                    // ignore
                }

                // Any Throwable from here on lands in the catch at the end and becomes a failure
                // callback with status -1. That includes a deserialize error while replaying a
                // cached reply.
                try {
                    //generate request
                    requestDetail.serializeStartTime = System.currentTimeMillis();

                    //generate url
                    requestDetail.url = CtripHTTPUtils.getInstance().generateUrl(
                            request.getUrl(),
                            null,
                            request.getMethod(),
                            request.isPCIRequest);
                    // A request counts as SOA when flagged or when its generated URL passes
                    // SOAHTTPUtil.isSOAUrl. The result is passed to generateRequestDetail and
                    // generateInnerHttpCallback.
                    boolean isSOA = (request != null && (request.isSOA || SOAHTTPUtil.isSOAUrl(requestDetail.url)));

                    CTHttpUtils.logHttpRequestInfoForHotelRoomList(requestDetail.url, "request_native_sendPool_begin",
                            request != null ? request.traceIDV2 + "$" + request.requestTag : "");

                    if(request != null){
                        request.addTestStep("5.1");
                    }
                    // After this call, the steps below read cacheConfig, pipeType, method,
                    // headers, body and timeouts from requestDetail, not from request.
                    CTHTTPClient.getInstance().generateRequestDetail(request,requestDetail,isSOA);

                    if(request != null){
                        request.addTestStep("5.2");
                    }

                    requestDetail.serializeEndTime = System.currentTimeMillis();
                    // The serialize event carries both serialize timestamps, so listeners can
                    // derive how long URL and body generation took.
                    httpEventManager.performRequestSerialize(requestDetail);

                    //check cache
                    boolean  readCache = (requestDetail.cacheConfig != null && requestDetail.cacheConfig.readCache);
                    // proxy rules and request reporting for the debugging tools
                    if (FlipperBusinessUtil.isTripToolsEnable() || FlipperBusinessUtil.isAppConsoleEnable()) {
                        // path becomes "first/second" from the parsed SOA code, e.g. a pair (a, b)
                        // gives "a/b". It stays null when parseSOACode returns null.
                        Pair<String, String> pair = SOAHTTPUtil.parseSOACode(requestDetail.url);
                        String path = pair != null ? pair.first + "/" + pair.second : null;

                        // A matching proxy rule can redirect or capture the request. Map-remote
                        // from the app rewrites the URL and continues normally. Map-remote from
                        // the desktop and map-local hand the request, callback and detail to
                        // NetworkProxyManager and return, so nothing is sent from here and any
                        // reply depends on that manager.
                        NetworkProxyRule networkProxyRule = NetworkProxyManager.getInstance().getNetworkProxyRule(requestDetail.url);
                        if (networkProxyRule != null) {
                            String sourceFrom;
                            switch (NetworkProxyRuleType.generateNetworkProxyRuleType(networkProxyRule.getType())) {
                                case TYPE_MAP_REMOTE:
                                    sourceFrom = networkProxyRule.getSourceFrom();
                                    if ("app".equalsIgnoreCase(sourceFrom)) {
                                        String redirectUrl = networkProxyRule.getRedirectUrl();
                                        // An empty redirect URL leaves the original URL in place.
                                        if (!TextUtils.isEmpty(redirectUrl)) {
                                            requestDetail.url = redirectUrl;
                                        }
                                    } else if ("desktop".equalsIgnoreCase(sourceFrom)) {
                                        NetworkProxyManager.getInstance().addInterceptRequest(requestDetail.requestTag, "HTTP", requestDetail.url, request, callback, requestDetail);
                                        FlipperNetworkReportUtil.reportRequestImmediately(requestDetail.requestTag, "HTTP",
                                                path, requestDetail.startExecuteTime, requestDetail.httpHeaders, requestDetail.method.toString(), requestDetail.url, requestDetail.bodyBytes);
                                        return;
                                    }
                                    break;
                                case TYPE_MAP_LOCAL:
                                    NetworkProxyManager.getInstance().addInterceptRequest(requestDetail.requestTag, "HTTP", requestDetail.url, request, callback, requestDetail);
                                    FlipperNetworkReportUtil.reportRequestImmediately(requestDetail.requestTag, "HTTP",
                                            path, requestDetail.startExecuteTime, requestDetail.httpHeaders, requestDetail.method.toString(), requestDetail.url, requestDetail.bodyBytes);
                                    return;
                                default:
                                    break;
                            }


                        }

                        // Reported only when the request's extInfo does not ask to intercept the
                        // report; captured requests were already reported above.
                        if (!FlipperNetworkReportUtil.needInterceptHttpDataReport(request.extInfo)) {
                            FlipperNetworkReportUtil.reportRequest(requestDetail.requestTag, "HTTP",
                                    path, requestDetail.startExecuteTime, requestDetail.httpHeaders, requestDetail.method.toString(), requestDetail.url, requestDetail.bodyBytes);

                        }
                    }

                    // A cache hit short-circuits the network. getCacheResponse parses the stored
                    // bytes with this request's deserializer, and the result is delivered at once.
                    if(readCache) {
                        CTHTTPResponse cacheResponse = getCacheResponse(requestDetail);
                        if (cacheResponse != null) {
                            if (request != null) {
                                request.addTestStep("5.3");
                            }
                            CTHttpUtils.logHttpRequestInfoForHotelRoomList(requestDetail.url, "request_native_cache_hit", requestDetail.traceIDV2);
                            // getCacheResponse only returns a response when enableCache is set,
                            // and it fills in cachePolicy, so on a hit this check passes. It
                            // guards clean-up and delivery together.
                            if (requestDetail.cacheConfig != null
                                    && requestDetail.cachePolicy != null
                                    && requestDetail.cacheConfig.enableCache) {
                                //remove cache if need
                                removeCacheIfNeed(requestDetail);

                                if (LogUtil.toastLgEnable()) {
                                    ThreadUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Alert the use of cached data.
                                            Toast.makeText(FoundationContextHolder.getContext(),
                                                    requestDetail.url + "使用缓存", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                // Assignment, not OR: a cache hit is recorded as bit 3 alone
                                // (value 8), replacing whatever requestPath held.
                                requestDetail.requestPath = 1 << 3;
                                if (request != null) {
                                    request.addTestStep("5.4");
                                }
                                // Passes null extInfo. Waiters registered for the same request are
                                // also answered inside invokeSuccessCallback.
                                invokeSuccessCallback(requestDetail, callback, request, cacheResponse, null);
                                return;
                            }
                        }
                    }

                    // When an identical request is already in flight, this one is registered as a
                    // waiter and not sent. It gets its result when the first one finishes, through
                    // the on-road fan-out in invokeSuccessCallback or invokeFailedCallback.
                    if (onLoadHandler.requestOnLoad(requestDetail, callback)) {
                        if (request != null) {
                            request.addTestStep("5.4");
                        }
                        requestDetail.fromOnRoad = true;
                        // This detail never reaches a sender, so its network control task is
                        // cancelled here.
                        if (requestDetail.controlTask != null) {
                            CTNetworkControlExecutor.getInstance().cancelTask(requestDetail.controlTask);
                        }
                        CTHttpUtils.logHttpRequestInfoForHotelRoomList(requestDetail.url, "request_native_onroad_nocallback", requestDetail.traceIDV2);
                        return;
                    }

                    //request net
                    InnerHttpCallback innerHttpCallback = generateInnerHttpCallback(request,requestDetail,isSOA,callback);
                    if(request != null){
                        request.addTestStep("5.4");
                    }
                    // Returns once the sender has taken the request. The callback chain, retry
                    // wrapper first and generated callback second, runs whenever the sender
                    // reports back.
                    doRequestWithRetry(requestDetail,innerHttpCallback);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // The message is prefixed with the trace id, e.g. "traceId$message".
                    // requestDetail is never null here, since it is created before submit.
                    String logReason = t.getMessage();
                    if (requestDetail != null) {
                        logReason = requestDetail.traceIDV2 + "$" + logReason;
                    }
                    CTHttpUtils.logHttpRequestInfoForHotelRoomList(requestDetail.url, "request_native_send_exception", logReason);
                    // Status -1 means no HTTP status, so invokeFailedCallback leaves
                    // error.statusCode at its default.
                    invokeFailedCallback(requestDetail, callback, t, -1, null);
                }

            }


        });
    }


    /**
     * Deletes the entry under the wrapped cacheConfig.cacheKey when the config asks for single-use
     * cache. cacheConfig and cachePolicy are dereferenced without checks.
     */
    private void removeCacheIfNeed(RequestDetail requestDetail) {
        if(requestDetail.cacheConfig.removeCacheWhenUsedOnce) {
            requestDetail.cachePolicy.removeCache(CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey,null));
        }
    }


    /**
     * Looks up the wrapped key in the default policy only, with no cache config passed.
     */
    boolean hasCache(String key){
        return defaultCachePolicy.getCacheResponse(CacheKeyProvider.cacheKeyWrap(key,null)) != null;
    }

    <V> CTHTTPResponse<V> getCache(String key, ICTHTTPResponseDeserializePolicy deserializePolicy, Class<V> responseClass){
        // Reads straight from the default policy and deserializes with the caller's policy. No
        // event is fired and no cache config is consulted.
        CacheResponse cacheResponse = defaultCachePolicy.getCacheResponse(CacheKeyProvider.cacheKeyWrap(key,null));
        if(cacheResponse == null){
            return null;
        }

        CTHTTPResponse<V> cthttpResponse = new CTHTTPResponse<V>();
        cthttpResponse.headers = cacheResponse.headers;
        cthttpResponse.fromCache = true;
        cthttpResponse.statusCode = cacheResponse.statusCode;
        cthttpResponse.headers = cacheResponse.headers;
        cthttpResponse.originData = cacheResponse.data;
        cthttpResponse.saveCacheTimestamp = cacheResponse.saveCacheTime;
        // Age in ms is computed from the save time, e.g. saved at 10000 and read at 14000 gives
        // 4000.
        cthttpResponse.cachedTime = System.currentTimeMillis() - cacheResponse.saveCacheTime;

        try {
            // A deserialize failure is logged, and the method returns the same null as a cache
            // miss.
            cthttpResponse.responseBean = (V) deserializePolicy.deserializeResponse(cacheResponse.data, cacheResponse.headers, responseClass).first;
            return cthttpResponse;
        }catch (Exception e){
            LogUtil.e("CTHTTPClient", "error when deserializeResponse for cache", e);
        }

        return null;
    }


    /**
     * Wraps the generated callback in one stateful retry callback. The same wrapper instance is
     * passed to every resend, so retryCount accumulates across all attempts of this request.
     */
    private String doRequestWithRetry(final RequestDetail requestDetail, final InnerHttpCallback innerHttpCallback){
        // A default RetryConfig is installed so maxRetryCount and increaseTimeOut can be read
        // below without null checks.
        if(requestDetail.retryConfig == null){
            requestDetail.retryConfig = new RetryConfig();
        }


        return doRequest(requestDetail, new InnerHttpCallback(){
            private int retryCount = 0;
            @Override
            public void onError(Throwable throwable, Map<String, String> extInfo) {
                // Decision order matters. disableDefaultRetry passes every error through, and
                // error code 7001 resends at once without counting. Otherwise the attempt is
                // counted, and the error is passed on for code 7003 when the config flag is on,
                // for disableRetry, or once the count exceeds maxRetryCount.
                if (requestDetail.disableDefaultRetry) {
                    innerHttpCallback.onError(throwable, extInfo);
                } else if (checkTCPRetry(throwable)) {
                    // With the proxy flag set, the resend goes over SOTP with a fixed 10000 ms;
                    // otherwise over HTTP with the original timeout. The OR keeps earlier path
                    // bits, e.g. SOTP (2) then HTTP (4) leaves requestPath at 6.
                    if (sNeedProxyRequest) {
                        requestDetail.pipeType = PipeType.SOTP;
                        requestDetail.requestPath |= 1 << 1;
                        requestDetail.remainTimeout = 10000L;
                    } else {
                        requestDetail.pipeType = PipeType.HTTP;
                        requestDetail.requestPath |= 1 << 2;
                        requestDetail.remainTimeout = requestDetail.timeout;
                    }

                    doRequest(requestDetail,this);
                }else{
                    // Worked case with maxRetryCount 1: the first error makes retryCount 1, which
                    // is not above 1, so a resend happens. A second error makes it 2, and the
                    // error is passed on.
                    retryCount++;
                    RetryConfig retryConfig = requestDetail.retryConfig;
                    if(tcpSuccessHttpFailNoRetry(throwable)){
                        innerHttpCallback.onError(throwable,extInfo);
                    }else if(!checkHTTPRetry(requestDetail) || retryCount > retryConfig.maxRetryCount){
                        innerHttpCallback.onError(throwable,extInfo);
                    }else{
                        try {
                            //adjustTimeout
                            if (sNeedProxyRequest) {
                                requestDetail.pipeType = PipeType.SOTP;
                                requestDetail.requestPath |= 1 << 1;
                                requestDetail.remainTimeout = 10000L;
                            } else {
                                requestDetail.pipeType = PipeType.HTTP;
                                requestDetail.requestPath |= 1 << 2;
                                // Each HTTP retry gets the base timeout plus increaseTimeOut, not
                                // a growing sum, e.g. 15000 + 5000 gives 20000 on every retry.
                                requestDetail.remainTimeout = requestDetail.timeout + retryConfig.increaseTimeOut;
                            }
                            //timeout over, deny retry
                            if(requestDetail.remainTimeout > 0){
                                doRequest(requestDetail,this);
                            }else{
                                innerHttpCallback.onError(throwable,extInfo);
                            }
                        } catch (Exception e) {
                            innerHttpCallback.onError(throwable,extInfo);
                        }
                    }
                }
            }

            @Override
            public void onResponse(Map<String,String> headers, boolean isSuccessful, int statusCode, String message,byte[] data, Map<String, String> extInfo) {
                innerHttpCallback.onResponse(headers, isSuccessful, statusCode, message,data, extInfo);
            }
        });
    }

    /**
     * Dispatches by pipeType and ORs in the matching requestPath bit (2 for SOTP, 4 for HTTP). It
     * returns the sender's result, or an empty string if pipeType is neither.
     */
    private String doRequest(RequestDetail requestDetail, InnerHttpCallback innerHttpCallback) {

        if (requestDetail!= null) {
            String logReason = requestDetail.pipeType.name()+ "_" + requestDetail.traceIDV2;
            CTHttpUtils.logHttpRequestInfoForHotelRoomList(requestDetail.url, "request_native_sotp_http", logReason);
        }

        if (requestDetail.pipeType == PipeType.HTTP) {
            requestDetail.requestPath |= 1 << 2;
            return httpSender.send(requestDetail,innerHttpCallback);
        } else if(requestDetail.pipeType == PipeType.SOTP) {
            // SOTP is used only when a SOTP sender is set and accepts this detail. Otherwise
            // pipeType is switched to HTTP, so later retries and logs see HTTP.
            if (sotpSender != null && sotpSender.checkSupported(requestDetail)) {
                requestDetail.requestPath |= 1 << 1;
                return sotpSender.send(requestDetail,innerHttpCallback);
            } else {
                requestDetail.pipeType = PipeType.HTTP;
                requestDetail.requestPath |= 1 << 2;
                return httpSender.send(requestDetail,innerHttpCallback);
            }
        }
        return "";
    }

    /**
     * Static, so it affects all instances. The retry wrapper reads it at its next error decision.
     */
    public static void setNeedProxyRequest(boolean val) {
        sNeedProxyRequest = val;
    }
    private int formatHttpStatusErrorCode(Exception exception) {
        int errorCode=-1;
        try {
            if(exception!=null && exception instanceof SOAIOExceptionV2) {
                Response response = ((SOAIOExceptionV2)(exception)).response;
                if(response!=null) {
                    errorCode = response.code();
                }
            }
        }catch (Exception e) {
            LogUtil.e("CTHTTPClientExecutor", "formatHttpStatusErrorCode exception", e);
        }
        if(errorCode==-1) {
            errorCode = CTHTTPException.parseHTTPExceptionToCode(exception);
        }
        return errorCode;
    }

    private void addTraceIDForHttpRequest(RequestDetail requestDetail) {
        if(requestDetail==null || TextUtils.isEmpty(requestDetail.traceIDV2)) {
            return;
        }
        try {
            Map<String, String>httpHeaders=requestDetail.httpHeaders==null?new HashMap<String, String>():requestDetail.httpHeaders;
            httpHeaders.put("x-traceID",requestDetail.traceIDV2);
            requestDetail.httpHeaders=httpHeaders;
        }catch (Throwable e) {
            LogUtil.e("CTHTTPClientExecutor", "addTraceIDForHttpRequest exception", e);
        }
    }
    private String doOKHttpRequest(final RequestDetail requestDetail, final InnerHttpCallback innerHttpCallback) {
        CtripHTTPCallbackV2 okCallback = new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                if (innerHttpCallback != null) {
                    Exception exception = failure == null ? null : failure.getException();
                    if(exception == null) {
                        exception = new Exception("Empty Exception");
                    }
                    CTHTTPException cthttpException = new CTHTTPException(CTHTTPClientExecutor.this.formatHttpStatusErrorCode(exception), exception.getMessage(), exception);
                    cthttpException.setResponseRawBodyData(failure != null ? failure.getResponseRawBodyData() : null);
                    innerHttpCallback.onError(cthttpException, failure != null ? failure.getExtInfo() : null);
                }
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                if (innerHttpCallback == null) {
                    return;
                }
                try {
                    if (ctripHttpResponse.getResponse() != null) {
                        Response response = ctripHttpResponse.getResponse();
                        byte[] originData = SOAHTTPUtil.decryptResponseIfNeed(response);
                        Headers headers = response.headers();
                        Map<String, String> headerMap = new HashMap<>();
                        if (headers != null) {
                            for (String headerName : headers.names()) {
                                headerMap.put(headerName, headers.get(headerName));
                            }
                        }
                        innerHttpCallback.onResponse(headerMap, response.isSuccessful(), response.code(), response.message(), originData, ctripHttpResponse.getExtInfo());
                    } else {
                        innerHttpCallback.onError(new Exception("Empty Response"), ctripHttpResponse != null ? ctripHttpResponse.getExtInfo() : null);
                    }
                } catch (Exception e) {
                    innerHttpCallback.onError(e, ctripHttpResponse != null ? ctripHttpResponse.getExtInfo() : null);
                    return;
                }
            }
        };
        addTraceIDForHttpRequest(requestDetail);
        switch (requestDetail.method) {
        case POST:
            CtripHTTPClientV2.getInstance().asyncPostWithTimeout(requestDetail.
                    url, requestDetail.bodyBytes, requestDetail.mediaType, okCallback, (int) requestDetail.remainTimeout, requestDetail.httpHeaders, requestDetail.requestTag, false, requestDetail.enableEncrypt, false, requestDetail.skipAutoSetCookie);
            break;
        case GET:
            CtripHTTPClientV2.getInstance().asyncGetWithTimeout(requestDetail.
                    url, (Map) null, okCallback, (int) requestDetail.remainTimeout, requestDetail.httpHeaders, requestDetail.requestTag, false, false);
            break;
        default:
            break;
        }
        return requestDetail.requestTag;
    }

    /**
     * Builds the last callback of the send chain. Errors are mapped to a status code and sent to
     * invokeFailedCallback; responses are parsed and sent to invokeSuccessCallback. It sits behind
     * the retry wrapper, so it only sees errors that were not retried.
     */
    private InnerHttpCallback generateInnerHttpCallback(CTHTTPRequest request, final RequestDetail requestDetail, final boolean isSOA, final CTHTTPCallback callback) {
        return new InnerHttpCallback() {
            // Held per callback, so one sendRequest gets at most one 404 resend. The resend passes
            // this callback, not the retry wrapper, so errors on that attempt are not retried.
            private boolean resentOn404 = false;
            @Override
            public void onError(Throwable throwable, Map<String, String> extInfo) {
                httpEventManager.performRequestError(requestDetail,throwable);

                // An SOAIOExceptionV2, directly or as the cause, gives its response code. A
                // CTHTTPOverTcpException then replaces it with its own status; for any other
                // throwable, a quic_dns_error key in extInfo replaces it with -111. With none of
                // these it stays -1.
                int errorCode = -1;
                try {
                    if (throwable != null) {
                        if (throwable instanceof SOAIOExceptionV2) {
                            Response response2 = ((SOAIOExceptionV2) (throwable)).response;
                            if (response2 != null) {
                                errorCode = response2.code();
                            }
                        } else if ((throwable.getCause() != null) && (throwable.getCause() instanceof SOAIOExceptionV2)) {
                            Response response3 = ((SOAIOExceptionV2) (throwable.getCause())).response;
                            if (response3 != null) {
                                errorCode = response3.code();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (throwable != null && throwable instanceof CTHTTPOverTcpException) {//如果是TCP异常
                    errorCode = ((CTHTTPOverTcpException) throwable).getHttpStatusCode();
                } else if (extInfo != null && extInfo.containsKey("quic_dns_error")) {
                    errorCode = -111;
                }
                invokeFailedCallback(requestDetail,callback,throwable,errorCode,extInfo);
            }
            @Override
            public void onResponse(Map<String,String> headers, boolean isSuccessful, int statusCode, String message,byte[] data, Map<String, String> extInfo) {
                // The first 404 is not reported. The same detail is resent once over SOTP with this
                // same callback, and doRequest falls back to HTTP when SOTP is not available.
                if (404 == statusCode && !resentOn404) {
                    resentOn404 = true;
                    requestDetail.pipeType = PipeType.SOTP;
                    doRequest(requestDetail, this);
                    return;
                }
                // Arrival is reported as success before parsing. parseResponse may still throw for
                // a non-successful status, a failed SOA ACK or a deserialize error, so listeners
                // can see both a success and an error event for one response.
                httpEventManager.performRequestSuccess(requestDetail,isSuccessful,statusCode,message,data);
                // With no callback, nothing is parsed, so nothing is written to the cache on this
                // path.
                if(callback != null){
                    try {
                        CTHTTPResponse httpResponse = parseResponse(requestDetail,headers,isSuccessful,statusCode,message,data);
                        httpResponse.fromCache = false;

                        invokeSuccessCallback(requestDetail,callback,request,httpResponse,extInfo);
                    }catch (Throwable t){
                        httpEventManager.performRequestError(requestDetail,t);
                        invokeFailedCallback(requestDetail, callback, t, statusCode, extInfo);
                        return;
                    }
                }
            }
        };
    }

    /**
     * Deserializes the body with the detail's serialize policy, then either returns a response
     * (and caches it) or throws CTHTTPException. Codes are -106 when deserializing fails or yields
     * no bean on a successful status, -9002 when the SOA ACK fails, and 0 when the status was not
     * successful.
     */
    CTHTTPResponse parseResponse(RequestDetail requestDetail, Map<String,String> headers, boolean isSuccessful, int statusCode, String message, byte[] data) throws Throwable{

        //deserialize
        requestDetail.deserializeStartTime = System.currentTimeMillis();
        CTHTTPException cthttpException = null;
        Pair<?,CTSOAReponseBean> deserializeRet = null;
        String errorMsg = message;
        int errorCode = -106;
        RuntimeException cause = null;
        try{
            // The policy first picks a deserializer for this body and headers, which then returns
            // a pair of response bean and SOA header bean. The code below treats a null header
            // bean as nothing to check.
            deserializeRet = requestDetail.serializePolicy.deserializer(data, headers, requestDetail.responseClass).deserializeResponse(data,headers,requestDetail.responseClass);
            requestDetail.deserializeEndTime = System.currentTimeMillis();
            httpEventManager.performResponseDeserializeEnd(requestDetail,deserializeRet.first,deserializeRet.second);
        }catch (SOAHTTPUtil.OrgJsonException orgjsonException){

            // report data problems found while parsing
            HashMap<String,String> metricsExtra = new HashMap<>();
            // This error is only reported to monitoring, not rethrown. deserializeRet stays null,
            // so a successful status ends with code -106 and "Response Bean is null", and an
            // unsuccessful one with code 0.
            metricsExtra.put("message", orgjsonException.getMessage());
            metricsExtra.put("url",requestDetail.url);
            // The body is decoded with the platform default charset for the report.
            metricsExtra.put("data",new String(data));
            LogUtil.e("o_http_orgjson_parse_error:" + requestDetail.url);
            UBTLogPrivateUtil.logMonitor("o_http_orgjson_parse_error", 0f, metricsExtra);

        }catch (Throwable t){
            // Any other deserializer failure is rethrown at once with code -106 and the raw body
            // attached, skipping everything below, including server time.
            cthttpException = new CTHTTPException(-106,"Deserialize Error,"+t.getMessage(),t);
            cthttpException.setResponseRawBodyData(data);
            throw cthttpException;
        }

        // Server time comes from the SOA header whenever one was parsed, before status and ACK are
        // checked, so failed replies update it too.
        if(deserializeRet != null && deserializeRet.second != null && timeHandler != null) {
            timeHandler.handleServerTime(deserializeRet.second.Timestamp);
        }

        if(isSuccessful){
            if(deserializeRet != null && deserializeRet.first != null){
                // A null SOA header bean counts as success; with one present, isSOASuccess must
                // hold.
                if(deserializeRet.second == null || deserializeRet.second.isSOASuccess()){

                    if(deserializeRet.second != null && paramsParser != null){
                        paramsParser.updateSAuth(deserializeRet.second.getSAuth());
                    }

                    // Only this path writes to the cache, and cacheResponse skips details that
                    // were replayed from the cache.
                    CTHTTPResponse response = new CTHTTPResponse();
                    response.statusCode = statusCode;
                    response.headers = headers;
                    response.originData = data;
                    response.responseBean = deserializeRet.first;

                    //write to cache
                    cacheResponse(requestDetail,headers, data, statusCode);

                    return response;
                }
                errorMsg = "SOA ACK Failure";
                cause = new SOAACKException(errorMsg,deserializeRet.second);
                httpEventManager.performSOAAckFail(requestDetail,deserializeRet.second);
                errorCode = -9002;
            }else{
                errorMsg = "Deserialize Error, Response Bean is null";
                cause = new NullPointerException(errorMsg);
            }
        }else{
            // Non-successful statuses keep the original message and a null cause. The raw body is
            // still attached so callers can inspect an error body.
            errorCode = 0;
        }

        cthttpException = new CTHTTPException(errorCode,errorMsg,cause);
        cthttpException.setResponseRawBodyData(data);
        throw cthttpException;
    }

    /**
     * Returns null on a miss or when caching is off. Details without a policy get the default one
     * here, which cacheResponse and removeCacheIfNeed later use.
     */
    private CTHTTPResponse getCacheResponse(RequestDetail detail) throws Throwable{
        if(detail == null || detail.cacheConfig == null || !detail.cacheConfig.enableCache){
            return null;
        }
        if(detail.cachePolicy == null){
            detail.cachePolicy = defaultCachePolicy;
        }

        CacheResponse cacheResponse = detail.cachePolicy.getCacheResponse(CacheKeyProvider.getCacheKey(detail),detail.cacheConfig);
        if(cacheResponse != null){

            detail.fromDisk = cacheResponse.fromDisk;
            // fromCache is set before parseResponse so the parse does not store the same data
            // again.
            detail.fromCache = true;
            httpEventManager.performCacheFetched(detail,cacheResponse);

            // The stored status and headers are replayed as a successful response with message
            // "OK". A deserialize problem throws out to sendRequest's catch.
            CTHTTPResponse httpResponse = parseResponse(detail,cacheResponse.headers,true,cacheResponse.statusCode,"OK",cacheResponse.data);
            httpResponse.fromCache = true;
            httpResponse.isCacheFromDisk = cacheResponse.fromDisk;
            httpResponse.saveCacheTimestamp = cacheResponse.saveCacheTime;
            // cachedTime is taken from the policy here, unlike getCache, which computes it from
            // the save time.
            httpResponse.cachedTime = cacheResponse.cachedTime;

            httpEventManager.performRequestSuccess(detail,true,cacheResponse.statusCode,"OK",cacheResponse.data);
            return httpResponse;
        }else{
            return null;
        }
    }

    /**
     * Stores the raw bytes, not the parsed bean, so each reader deserializes them again with its
     * own response class.
     */
    private void cacheResponse(final RequestDetail detail, final Map<String,String> headers, final byte[] data, final int statusCode){

        if(!detail.cacheConfig.enableCache || detail.cachePolicy == null){
            // 没有缓存策略或者当前策略不需要存数据
            return;
        }

        if (!detail.fromCache) { // 非缓存的请求才会存
            CacheResponse cacheResponse = new CacheResponse();
            cacheResponse.data = data;
            HashMap<String, String> hashMap = new HashMap<>();
            // Keeps the replay trace header value with the entry, or the literal string "null"
            // when the request had none.
            hashMap.put("replayCacheTraceId", detail.httpHeaders.containsKey("x-ctx-replaytraceid") ? detail.httpHeaders.get("x-ctx-replaytraceid") : "null");
            hashMap.put("replayCacheSeqTraceId", detail.traceIDV2);
            hashMap.put("replayCacheUrl", detail.url);
            cacheResponse.replayExtras = hashMap;
            cacheResponse.headers = headers;
            cacheResponse.statusCode = statusCode;
            cacheResponse.saveCacheTime = System.currentTimeMillis();

            // The key comes from CacheKeyProvider.getCacheKey(detail), the same call
            // getCacheResponse uses, so reads and writes for one detail match.
            detail.cachePolicy.cacheResponse(CacheKeyProvider.getCacheKey(detail), detail.cacheConfig, cacheResponse);
        }

    }

    /**
     * Answers this request and, unless this detail is itself a waiter, every waiter registered on
     * the same on-road entry. Each gets the same throwable and status but its own copy of extInfo.
     * Waiters are marked ignoreOnRoadCallback before the recursive call, which keeps the fan-out
     * one level deep.
     */
    void invokeFailedCallback(RequestDetail requestDetail, CTHTTPCallback callback, Throwable t, int httpStatusCode, Map<String,String> extInfo){

        if(!requestDetail.ignoreOnRoadCallback){
            List<CTHTTPOnLoadHandler.OnLoadData> onRoadLoadDatas = onLoadHandler.getOnLoadCallbacks(requestDetail);

            if(onRoadLoadDatas != null){
                for(CTHTTPOnLoadHandler.OnLoadData onLoadData: onRoadLoadDatas){
                    // The caller's own callback is skipped here because it is answered below.
                    if(onLoadData.callback != null && onLoadData.callback != callback){
                        Map<String, String> onRoadExtInfo = extInfo != null ? new HashMap<String, String>(extInfo) : new HashMap<String, String>();
                        onLoadData.requestDetail.fromOnRoad = true;
                        onLoadData.requestDetail.ignoreOnRoadCallback = true;
                        onLoadData.requestDetail.requestPath = 1 << 4; // onRoad
                        invokeFailedCallback(onLoadData.requestDetail,onLoadData.callback,t,httpStatusCode,onRoadExtInfo);
                    }
                }
            }
        }

        final CTHTTPError error = new CTHTTPError();
        error.fromOnRoad = requestDetail.fromOnRoad;
        error.exception = parseException(t);
        // -1 means no status is known, so error.statusCode keeps its default.
        if(httpStatusCode != -1){
            error.statusCode = httpStatusCode;
        }
        // The stack trace is attached to extInfo before the finish event, so listeners see it.
        extInfo = getExceptionStackTrace(extInfo, t);
        // The finish event fires even when disableCallback is set or callback is null.
        httpEventManager.performRequestFinish(requestDetail,false,httpStatusCode,null,error,extInfo);

        if(callback != null && !requestDetail.disableCallback){
            // request finish
            HttpHealthCheck.getInstance().removeRequest(requestDetail.requestTag);

            // Delivered on the main thread via ThreadUtils.runOnUiThread only when asked for and
            // not already there; otherwise onError runs synchronously on the current thread.
            if(requestDetail.callbackToMainThread && Looper.myLooper() != Looper.getMainLooper()){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }else {
                callback.onError(error);
            }
        }
    }

    /**
     * Adds the stack trace under exceptionStackTrace, creating the map when it is null. Throwables
     * whose message contains "SOA ACK Failure", the text parseResponse uses for ACK failures, are
     * left out. A null throwable returns extInfo unchanged.
     */
    Map<String, String> getExceptionStackTrace(Map<String, String> extInfo, Throwable t) {
        if (t == null) {
            return extInfo;
        }
        try {
            if (extInfo == null) {
                extInfo = new HashMap<>();
            }
            if (t == null || TextUtils.isEmpty(t.getMessage()) || !t.getMessage().contains("SOA ACK Failure")) {
                extInfo.put("exceptionStackTrace", Log.getStackTraceString(t));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extInfo;
    }


    /**
     * Mirrors invokeFailedCallback for success, but each waiter's detail reparses the shared raw
     * bytes with its own deserializer and response class. Waiters expecting different types each
     * get their own bean, and a parse failure for one waiter goes only to that waiter's failure
     * callback.
     */
    void invokeSuccessCallback(final RequestDetail requestDetail,final CTHTTPCallback callback,CTHTTPRequest request,final CTHTTPResponse success,final Map<String,String> extInfo){


        if(!requestDetail.ignoreOnRoadCallback){
            List<CTHTTPOnLoadHandler.OnLoadData> onRoadLoadDatas = onLoadHandler.getOnLoadCallbacks(requestDetail);
            if(onRoadLoadDatas != null && !onRoadLoadDatas.isEmpty()){
                // Single-use cache entries are removed once when waiters share this result.
                removeCacheIfNeed(requestDetail);
                for(CTHTTPOnLoadHandler.OnLoadData onLoadData: onRoadLoadDatas){
                    if(onLoadData.callback != null && onLoadData.callback != callback){
                        onLoadData.requestDetail.ignoreOnRoadCallback = true;
                        onLoadData.requestDetail.requestPath = 1 << 4; // onRoad
                        Map<String, String> onRoadExtInfo = extInfo != null ? new HashMap<String, String>(extInfo) : new HashMap<String, String>();
                        try {
                            CTHTTPResponse httpResponse = parseResponse(onLoadData.requestDetail,success.headers,true,success.statusCode,"OK",success.originData);
                            httpResponse.fromOnRoad = true;
                            invokeSuccessCallback(onLoadData.requestDetail,onLoadData.callback,request,httpResponse,onRoadExtInfo);
                        }catch (Throwable t){
                            invokeFailedCallback(onLoadData.requestDetail,onLoadData.callback,t,success.statusCode,onRoadExtInfo);
                        }

                    }
                }
            }
        }

        // The finish event fires before the user callback and regardless of disableCallback.
        httpEventManager.performRequestFinish(requestDetail,true, success.statusCode,success,null,extInfo);

        if(callback != null && !requestDetail.disableCallback){

            // Exceptions from the user's onResponse are logged and reported, not propagated, so
            // they cannot turn a delivered success into a failure.
            final Runnable invokeCallback = new Runnable() {
                @Override
                public void run() {
                    try{
                        callback.onResponse(success);
                    }catch (Exception ex){
                        LogUtil.e("error when invoke http success callback:" + ex.getMessage(), ex);
                        UBTLogUtil.logCustomError("NetworkResponseError", "error when invoke http success callback:" + ex.getMessage(),
                                "56", ThreadUtils.getStackTraceString(ex.getStackTrace()), null);
                    }
                }
            };
            // request finish
            HttpHealthCheck.getInstance().removeRequest(requestDetail.requestTag);
            // Uses the same thread choice as invokeFailedCallback.
            if(requestDetail.callbackToMainThread
                    && Looper.myLooper() != Looper.getMainLooper()){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invokeCallback.run();
                    }
                });
            }else {
                invokeCallback.run();
            }
        }
    }


    /**
     * Normalizes any throwable to CTHTTPException. Null gives code -120, and an existing
     * CTHTTPException is returned as is. Anything else gets a code from parseHTTPExceptionToCode
     * and a message like "java.net.SocketTimeoutException:timeout".
     */
    private CTHTTPException parseException(Throwable throwable){
        if(throwable == null){
            return new CTHTTPException(-120, "parseException throwable is null",null);
        }
        if(throwable instanceof CTHTTPException){
            return (CTHTTPException)throwable;
        }

        return new CTHTTPException(CTHTTPException.parseHTTPExceptionToCode(throwable),throwable.getClass().getName()+":"+throwable.getMessage(),throwable);
    }



    /**
     * Error code 7001 triggers the immediate, uncounted resend in doRequestWithRetry.
     */
    private boolean checkTCPRetry(Throwable t) {
        return t != null
                && t instanceof CTHTTPException
                && ((CTHTTPException) t).errorCode == 7001;
    }

    /**
     * Separate from disableDefaultRetry: this flag stops only counted retries, while 7001 resends
     * still happen.
     */
    private boolean checkHTTPRetry(RequestDetail requestDetail) {
        return !requestDetail.disableRetry;
    }

    /**
     * Code 7003 ends retrying when the remote flag is on, which is also its default.
     */
    private boolean tcpSuccessHttpFailNoRetry(Throwable t) {
        return tcpSuccessHttpFailNoRetryConfig()
                && t != null
                && t instanceof CTHTTPException
                && ((CTHTTPException) t).errorCode == 7003;
    }

    //sotp的http请求失败的时候，不给使用HTTP去重试。
    private boolean tcpSuccessHttpFailNoRetryConfig() {
        // The result is cached in the field after the first read.
        if (tcpSuccessHttpFailNoRetry != null) {
            return tcpSuccessHttpFailNoRetry;
        }
        if (FoundationLibConfig.getBaseInfoProvider() != null) {
            // Reads the NetworkSOTPConfig category; a missing httpFailNoRetry key defaults to true
            // through optBoolean.
            JSONObject mobileConfigJsonObject = FoundationLibConfig.getBaseInfoProvider().getMobileConfigModelByCategory("NetworkSOTPConfig");
            if (mobileConfigJsonObject != null) {
                this.tcpSuccessHttpFailNoRetry = mobileConfigJsonObject.optBoolean("httpFailNoRetry", true);
            }
        }
        // No base info provider or no config object also yields true, and that is cached too, so a
        // config that appears later is not picked up.
        if (tcpSuccessHttpFailNoRetry == null) {
            tcpSuccessHttpFailNoRetry = true;
        }
        return tcpSuccessHttpFailNoRetry;
    }

    //================================= use to adjust field =================================

    void setDefaultCachePolicy(ICTHTTPCachePolicy cachePolicy){
        // Used by removeCache, hasCache and getCache, and by getCacheResponse for details without
        // their own policy.
        defaultCachePolicy = cachePolicy;
    }

    void setDefaultHTTPSender(ITripNetworkSender sender){
        // doRequest sends all HTTP traffic and every SOTP fallback through this sender, and it is
        // dereferenced without a null check.
        httpSender = sender;
    }

    void setDefaultSOTPSender(ITripNetworkSender sender){
        // May stay null: SOTP requests then fall back to HTTP, and cancellation skips it.
        sotpSender = sender;
    }


    void setHTTPParamsPolicy(ICTHTTPParamsPolicy policy){
        // Receives the SAuth value from each successful SOA response in parseResponse.
        paramsParser = policy;
    }

    /**
     * May stay null; server timestamps from SOA headers are then ignored.
     */
    private HttpConfig.ServerTimeHandler timeHandler;

    void setServerTimeHandler(HttpConfig.ServerTimeHandler timeHandler) {
        this.timeHandler = timeHandler;
    }
}
