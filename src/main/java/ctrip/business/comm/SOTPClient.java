/*
 * Sends SOTP business requests asynchronously through one shared client. A request may be answered
 * at once by an interceptor, parked in a block queue, or routed to the v3 path (optionally gated
 * by the network control executor) or the v2 path, chosen by a config flag on each call. Both
 * paths do their work on sendService: they build a Task, report to debugging tools, try the cache,
 * arm a timeout on timeoutService and then start an async socket call. The timeout, the socket
 * finish callback, a cache hit and an on-load handler all deliver through the same
 * WrapSOTPCallback, which lets only the first of them reach the business callback. cancelTask
 * reaches both the send layer and the control executor with the request token.
 */
package ctrip.business.comm;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.control.CTNetworkControlConfig;
import ctrip.android.httpv2.control.CTNetworkControlExecutor;
import ctrip.android.httpv2.control.CTNetworkControlWrapper;
import ctrip.android.httpv2.control.RequestControlPriority;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ErrorCodeFromServerEnum;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.cache.CacheConfig;
import ctrip.business.handle.ObjectSerializer;
import ctrip.business.ipstrategyv2.IPPoolManager;
import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.business.ipstrategyv2.TimeZoneIPManager;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.flipper.business.FlipperNetworkReportUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SOTP请求客户端，负责请求发送、超时处理与回调分发。
 */
public class SOTPClient {
    /**
     * Consulted only in sendSOTPRequest and only outside MCD release packages; a non-null mock
     * skips every later step, including token creation, events, cache and timeout.
     */
    private SOTPIntercept sotpIntercept;
    /**
     * Two threads fire the per-request timeout runnables; each thread's name carries this client's
     * toString so pools from different instances can be told apart in thread dumps.
     */
    private ScheduledExecutorService timeoutService = java.util.concurrent.Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SOTPClient ScheduledExecutorService:" + SOTPClient.this);
        }
    });
    /**
     * With an unbounded LinkedBlockingQueue a ThreadPoolExecutor never grows past its core size,
     * so the maximum of Integer.MAX_VALUE has no effect: one thread runs every send task in
     * submission order, and a slow step in one task delays all later requests.
     */
    private ExecutorService sendService = new ThreadPoolExecutor(1, Integer.MAX_VALUE,
            3L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "SOTPClient sendService:" + SOTPClient.this);
                }
            });

    /**
     * Fixed at 10 threads with an unbounded queue, so v2 response handling beyond 10 concurrent
     * responses waits in the queue; the constructor lets these core threads exit after 10 seconds
     * idle.
     */
    private ExecutorService responseCallbackService = new ThreadPoolExecutor(10, 10,
            10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "SOTPClient responseCallbackService:" + SOTPClient.this);
                }
            });
    /**
     * A SynchronousQueue holds no tasks, so each v3 submit is handed to an idle thread or starts a
     * new one; response handling never queues, and extra threads exit after 3 seconds idle,
     * leaving one core thread.
     */
    private ExecutorService responseCallbackServiceV3 = new ThreadPoolExecutor(1, Integer.MAX_VALUE,
            3L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "SOTPClient responseCallbackServiceV3:" + SOTPClient.this);
                }
            });

    public static final int MAX_POOL_SIZE = 10;
    /**
     * When true, every send task calls Executors.refreshClientIDIfNeed before creating its Task;
     * it is read on the sendService thread when each task starts.
     */
    private boolean refreshClientId = false;
    /**
     * Tracks sendService, which both the v2 and v3 paths share; its queue-version label is
     * overwritten with "v2" or "v3" after every submit, so it shows the path of the latest request
     * only.
     */
    private ThreadPoolEvent sendServiceV1PoolStatus = new ThreadPoolEvent(sendService, ThreadPoolTypeEnum.SOTP_SEND_NEW);
    /**
     * Status wrappers for the two response pools; the matching one records each response runnable
     * as running and logs pool status after each timeout or finish submit.
     */
    private ThreadPoolEvent responseServicePoolStatus = new ThreadPoolEvent(responseCallbackService, ThreadPoolTypeEnum.SOTP_RESPONSE_HANDLE);
    private ThreadPoolEvent responseServiceV3PoolStatus = new ThreadPoolEvent(responseCallbackServiceV3, ThreadPoolTypeEnum.SOTP_RESPONSE_HANDLE_v3);

    /**
     * Private so that the holder below creates the only instance.
     */
    private SOTPClient() {
        // Without allowCoreThreadTimeOut the 10 core threads of this pool would stay alive forever
        // once started; with it the pool can shrink to zero threads when idle.
        if (responseCallbackService != null) {//空闲超时后核心线程也销毁
            ((ThreadPoolExecutor) responseCallbackService).allowCoreThreadTimeOut(true);
        }
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so every caller
     * shares the one instance built then.
     */
    private static class InstanceHolder {
        public static final SOTPClient instance = new SOTPClient();
    }

    public static SOTPClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 传入请求信息和回调,异步向服务器发送请求
     *
     * @param entity
     * @param callback
     * @return 请求唯一标识token
     */
    public String sendSOTPRequest(final BusinessRequestEntity entity, final SOTPCallback callback) {
        //请求拦截，非MCD包使用
        if (sotpIntercept != null && !ctrip.android.basebusiness.env.Package.isMCDReleasePackage()) {
            // The mock is delivered on the caller's thread with a null error, whatever state the
            // mocked entity carries.
            BusinessResponseEntity sotpResponse = sotpIntercept.mockSotpResponse(entity);
            if (sotpResponse != null) {
                callback.onResponse(sotpResponse, null);
                // The empty token makes a later cancelTask on it return at once, since cancelTask
                // ignores empty tokens.
                return "";
            }
        }

        //需要暂停的业务请求放入阻塞队列
        if (SOTPRequestBlockQueue.getInstance().needBlock(entity)) {
            // Parked requests also return an empty token; no token is generated and no
            // request-start event fires for them here.
            SOTPRequestBlockQueue.getInstance().putIntoBlockQueue(entity, callback);
            return "";
        }
        // The flag is read per call, so flipping it affects only later requests; requests already
        // sent finish on the pools of the path they took.
        if (CommConfig.getSotpQueueV3Enable()) {
            // Only the response-pool status of the chosen path is labelled;
            // sendServiceV1PoolStatus gets its label after the submit inside each path.
            responseServiceV3PoolStatus.setSendServiceQueueVersion("v3");
            return sendSOTPRequestInnerV3(entity, callback);
        }
        responseServicePoolStatus.setSendServiceQueueVersion("v2");
        return sendSOTPRequestInnerV2(entity, callback);
    }

    /**
     * V3队列版本，支持网络并发控制
     */
    private String sendSOTPRequestInnerV3(final BusinessRequestEntity requestEntity, final SOTPCallback sotpCallback) {
        //sotp开始请求时，通知其他模块
        SOTPEventManager.INSTANCE().performRequestStart(requestEntity);

        // A token is needed before anything is queued, because the caller gets it back at once and
        // cancelTask, the control wrapper's request tag and ThreadStateManager all key on it.
        String token = requestEntity.getToken();
        //如果传进来的参数没有填token，则自动生成
        if (TextUtils.isEmpty(token)) {
            // Format is "SOTP_<current millis>_<nanoTime>"; the nanoTime part keeps two requests
            // made in the same millisecond apart. It is written back to the entity so the Task
            // built later carries the same token.
            token = "SOTP_" + System.currentTimeMillis() + "_" + System.nanoTime();
            requestEntity.setToken(token);
        }
        // This state is removed in WrapSOTPCallback.invokeCallback, either for a canceled task or
        // after the business callback when the task has no serialized request body.
        ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);

        // Stamped before any network-control wait, so the queue time later copied to the Task
        // covers the control wait as well as the sendService queue.
        requestEntity.setInQueueTimeMills(System.currentTimeMillis());
        // An entity that already carries a control task is sent straight through, so a control
        // wrapper is made at most once per entity.
        if (requestEntity.getControlTask() == null) {
            if (CTNetworkControlConfig.getInstance().isEnable()) {
                // The control executor calls onControlPass when it lets this request run; the
                // queue time the wrapper measured is saved as "enqueueWaitInterval" before the
                // real send starts.
                CTNetworkControlWrapper wrapper = CTNetworkControlWrapper.create(new CTNetworkControlWrapper.CTControlCallback() {
                    @Override
                    public void onControlPass(final CTNetworkControlWrapper runnable) {
                        requestEntity.putExtInfo("enqueueWaitInterval", String.valueOf(runnable.getQueueTime()));
                        // The inner callback marks the wrapper finished with NORMAL before passing
                        // the response on, so every delivery that goes through the wrapper first
                        // closes the control task.
                        _sendSOTPRequestInnerV3(requestEntity, new SOTPCallback() {
                            @Override
                            public void onResponse(BusinessResponseEntity responseEntity, SOTPError error) {
                                runnable.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
                                sotpCallback.onResponse(responseEntity, error);
                            }
                        });
                    }
                });
                //预加载请求使用普通优先级
                wrapper.setPriority(requestEntity.isPreLoad ? RequestControlPriority.NORMAL : RequestControlPriority.HIGH);
                // The control URL prefers the HTTP operation and falls back to the bean's real
                // service code; with neither, no URL is set on the wrapper.
                String httpOperation = requestEntity.getHttpOperation();
                if (!TextUtils.isEmpty(httpOperation)) {
                    wrapper.setNetworkUrl(httpOperation);
                } else if (requestEntity.getRequestBean() != null) {
                    wrapper.setNetworkUrl(requestEntity.getRequestBean().getRealServiceCode());
                }
                // Tagging with the token lets cancelTask pass the same string to
                // CTNetworkControlExecutor.cancelTask and reach a request still waiting for
                // control.
                wrapper.setRequestTag(token);
                // "isUnderControl" records in the ext info whether the send was gated: "1" here,
                // "0" when control is disabled.
                requestEntity.putExtInfo("isUnderControl", "1");
                requestEntity.setControlTask(wrapper);
                CTNetworkControlExecutor.getInstance().execute(wrapper);
            } else {
                requestEntity.putExtInfo("isUnderControl", "0");
                _sendSOTPRequestInnerV3(requestEntity, sotpCallback);
            }
        } else {
            _sendSOTPRequestInnerV3(requestEntity, sotpCallback);
        }
        // Returned as soon as the request is handed off; the send, and with control enabled even
        // the submit to sendService, happen later.
        return token;
    }

    /**
     * Runs either on the caller's thread or on the thread that calls onControlPass; it fills in
     * request options and then hands all remaining work to the single sendService thread.
     */
    private void _sendSOTPRequestInnerV3(final BusinessRequestEntity requestEntity, final SOTPCallback sotpCallback) {
        CacheConfig cacheConfig = requestEntity.getCacheConfig();
        // A cache key the caller set is kept; only a blank key is derived from the request bean,
        // and without a bean the key stays blank.
        if (cacheConfig != null && TextUtils.isEmpty(cacheConfig.cacheKey) && requestEntity.getRequestBean() != null) {
            cacheConfig.cacheKey = requestEntity.getRequestBean().cacheKey();
        }
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null
                && CommConfig.getInstance().getSOTPSwitchProvider().useHeadV6()) {
            // When the switch provider asks for head v6, the request is marked as supporting the
            // extension; this is set before the task is built from the entity.
            requestEntity.setSupportExtention(true);
        }
        // Everything inside runs on the one sendService thread, so cache lookups, JSON
        // serialization for tools and on-load checks here add to the wait of every queued request.
        sendService.submit(new Runnable() {
            @Override
            public void run() {
                //sotp进入请求事件调用链
                sendServiceV1PoolStatus.setBlockedService(requestEntity);
                // The execute-start event fires when the task leaves the send queue, while
                // performRequestStart fired earlier when the request was accepted.
                SOTPEventManager.INSTANCE().performRequestStartExecute(requestEntity);
                if (refreshClientId) {//需要时刷新clientId
                    Executors.refreshClientIDIfNeed();
                }
                // Start time is taken when the send thread picks the request up; the in-queue time
                // comes from the entity so the two can be subtracted to get queue wait.
                final Task task = Executors.createTask(requestEntity);
                task.setStartTimeMills(System.currentTimeMillis());
                task.setInQueueTimeMills(requestEntity.getInQueueTimeMills());
                task.setApiVersion("v2");

                logRequest(requestEntity.getRequestBean(), requestEntity);
                // Request reporting to the debugging tools runs only when one of them is on; any
                // exception is printed and swallowed, so reporting never stops the send.
                if (FlipperBusinessUtil.isTripToolsEnable() || FlipperBusinessUtil.isAppConsoleEnable()) {//工具开启才执行
                    try {
                        // Requests forwarded from HTTP are skipped here, since they are not
                        // reported from this point.
                        if (!requestEntity.isFromHttp()) {//非http转发在这里通知flipper
                            byte[] requestBytes = null;
                            // The body prefers requestJsonString as given; otherwise the request
                            // bean is serialized with fastjson; with neither, null bytes are
                            // reported.
                            if (!StringUtil.emptyOrNull(requestEntity.requestJsonString)) {//优先使用requestJsonString
                                requestBytes = requestEntity.requestJsonString.getBytes();
                            } else if (requestEntity.getRequestBean() != null) {//否则序列化请求bean
                                requestBytes = JSON.toJSONString(requestEntity.getRequestBean()).getBytes();
                            }
                            String url = requestEntity.getRequestBean() != null ? requestEntity.getRequestBean().getRealServiceCode() : null;

                            Map<String, String> reqHeaderMap = new HashMap<>();
                            try {
                                // If the header extension is missing or not parseable JSON, the
                                // exception is ignored and the empty map is reported instead.
                                reqHeaderMap = JsonUtils.toSimpleMap(
                                        requestEntity.getLogExtInfo().get("requestHeadExtension"));
                            } catch (Exception e) {
                                //nothing to do
                            }

                            FlipperNetworkReportUtil.reportRequest(
                                    requestEntity.getToken(),
                                    "SOTP",
                                    url,
                                    requestEntity.getInQueueTimeMills(),
                                    reqHeaderMap, null, null, requestBytes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A task that was not created successfully or is already canceled stops here,
                // before any timer is armed; the business callback is not called on this path.
                if (!task.isSuccess() || task.isCanceled()) {
                    return;
                }
                // One wrapper per request is shared by the cache hit, timeout, on-load handler and
                // socket finish paths, so only the first of them delivers a response.
                final WrapSOTPCallback wrapSOTPCallback = new WrapSOTPCallback(sotpCallback);
                // Preload requests skip the cache read and always go to the network.
                if (!requestEntity.isPreLoad) {
                    BusinessResponseEntity responseEntity = CommConfig.getInstance().getCacheHandler().getCache(task, requestEntity);
                    // A cached response is used only when a business callback exists; with a null
                    // callback the request goes to the network even when cached.
                    if (responseEntity != null && sotpCallback != null) {
                        task.setResponseLength(responseEntity.getResponseLength());
                        wrapSOTPCallback.invokeCallback(task, responseEntity, requestEntity);
                        if (LogUtil.toastLgEnable()) {
                            // Toast must be shown on the main thread, so it is posted there; it
                            // runs only when log toasts are enabled.
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FoundationContextHolder.getContext(),
                                            requestEntity.getRequestBean().getRealServiceCode() + "use cache"
                                            , Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Returning before the schedule below means a cache hit never arms a
                        // timeout or opens a socket.
                        return;
                    }
                }
                // The interval is in milliseconds and counts from this point, after the send-queue
                // wait and cache check, not from when sendSOTPRequest was called.
                long timeoutInterval = requestEntity.getTimeoutInterval();
                final ScheduledFuture<?> scheduledFuture = timeoutService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // A canceled task gets no timeout delivery; the check runs on the timer
                        // thread before anything is submitted.
                        if (task.isCanceled()) {
                            return;
                        }
                        // Stamped when the timeout work is handed to the response pool; the
                        // runnable then computes queue wait, for example a stamp of 1000 and a
                        // start at 1040 gives 40 ms.
                        task.setResponseHandleTime(System.currentTimeMillis());
                        responseCallbackServiceV3.submit(new Runnable() {
                            @Override
                            public void run() {
                                // The check skips the queue time when no hand-off stamp was set.
                                if (task.getResponseHandleTime() > 0) {
                                    task.setResponseCallbackQueueTime(System.currentTimeMillis() - task.getResponseHandleTime());
                                }
                                responseServiceV3PoolStatus.addRunningService(requestEntity);

                                CommLogUtil.e("SOTPConnection", "timeout:" + task.getBusinessCode());
                                // A timeout is recorded as TIMEOUT_FAIL, the connection is flagged
                                // as having a timed-out task, the IP strategy gets the failure for
                                // the task's IP and port, and the connection may be reset before
                                // the failed response is assembled.
                                task.setFailType(TaskFailEnum.TIMEOUT_FAIL);
                                if (task.getConnection() != null) {
                                    task.getConnection().setHasTimeoutTask(true);
                                }
                                IPStrategyDispatcher.getDefaultServerIPStrategy().reportTaskResult(task.getIpForLog(), task.getPortForLog(), task.getFailType());
                                AsyncExecutors.resetConnectionIfNeed(task);
                                BusinessResponseEntity businessResponse = assembleResponse(task, requestEntity);
                                // If the socket finish already delivered through the wrapper, this
                                // call returns without effect.
                                wrapSOTPCallback.invokeCallback(task, businessResponse, requestEntity);
                            }
                        });
                        responseServiceV3PoolStatus.logSendServiceStatus();
                    }
                }, timeoutInterval, TimeUnit.MILLISECONDS);
                // An on-load handler that returns true takes over delivery with the shared
                // wrapper; the timeout stays armed, so if the handler never delivers, the timeout
                // response still reaches the business.
                if (CommConfig.getInstance().getOnLoadHandler() != null) {
                    if(CommConfig.getInstance().getOnLoadHandler().requestOnLoad(task, requestEntity, wrapSOTPCallback)) {
                        // The control task is canceled because no socket finish will follow to
                        // mark the wrapper finished through the inner callback.
                        CTNetworkControlExecutor.getInstance().cancelTask(requestEntity.getControlTask());
                        return;
                    }
                }
                // TimeZoneIPManager may pin a specific server IP for this task before the socket
                // call starts.
                task.setSpecificIP(TimeZoneIPManager.INSTANCE().getSpecIPIfNeed(task));
                AsyncExecutors.doServiceWithAsyncSocketAsync(task, new Task.OnTaskFinishCallback() {
                    @Override
                    public void onFinish() {
                        // cancel(false) does not interrupt a timeout that is already running; if
                        // both run, the wrapper lets only the first one deliver.
                        scheduledFuture.cancel(false);
                        responseCallbackServiceV3.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (task.getResponseHandleTime() > 0) {
                                    task.setResponseCallbackQueueTime(System.currentTimeMillis() - task.getResponseHandleTime());
                                }
                                responseServiceV3PoolStatus.addRunningService(requestEntity);

                                // The response is assembled from the task state left by the socket
                                // call, using the entity's response class.
                                BusinessResponseEntity businessResponse = assembleResponse(task, requestEntity);
                                wrapSOTPCallback.invokeCallback(task, businessResponse, requestEntity);

                                //加塞逻辑，加塞——回调（2）
                                // 这一步是借着SOTP请求结束的回调上去处理异步缓存加塞——回调（2）
                                if (CommConfig.getInstance().getOnLoadHandler() != null) {
                                    // On-load callbacks run after the business callback and get
                                    // the same response object and task.
                                    CommConfig.getInstance().getOnLoadHandler().invokeOnLoadCallbacks(requestEntity, businessResponse, task);
                                }
                            }
                        });
                        responseServiceV3PoolStatus.logSendServiceStatus();
                    }
                });
            }
        });
        // These run on the thread that called this method, right after the submit, so the logged
        // status includes the task just queued.
        sendServiceV1PoolStatus.setSendServiceQueueVersion("v3");
        sendServiceV1PoolStatus.logSendServiceStatus();
    }

    /**
     * V2队列版本
     */
    private String sendSOTPRequestInnerV2(final BusinessRequestEntity requestEntity, final SOTPCallback sotpCallback) {
        //sotp开始请求时，通知其他模块
        SOTPEventManager.INSTANCE().performRequestStart(requestEntity);
        // The v2 path repeats the v3 steps with three differences: there is no network control,
        // cache key and extension flag are set on the caller's thread before the submit, and
        // response work goes to the fixed 10-thread pool.
        String token = requestEntity.getToken();
        //如果传进来的参数没有填token，则自动生成
        if (TextUtils.isEmpty(token)) {
            token = "SOTP_" + System.currentTimeMillis() + "_" + System.nanoTime();
            requestEntity.setToken(token);
        }
        // The state is cleared later in WrapSOTPCallback.invokeCallback, as in the v3 path.
        ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);
        requestEntity.setInQueueTimeMills(System.currentTimeMillis());
        CacheConfig cacheConfig = requestEntity.getCacheConfig();
        if (cacheConfig != null && TextUtils.isEmpty(cacheConfig.cacheKey) && requestEntity.getRequestBean() != null) {
            cacheConfig.cacheKey = requestEntity.getRequestBean().cacheKey();
        }
        if (CommConfig.getInstance().getSOTPSwitchProvider() != null
                && CommConfig.getInstance().getSOTPSwitchProvider().useHeadV6()) {
            requestEntity.setSupportExtention(true);
        }
        // As in v3, everything inside runs on the single sendService thread in submission order.
        sendService.submit(new Runnable() {
            @Override
            public void run() {
                //sotp进入请求事件调用链
                sendServiceV1PoolStatus.setBlockedService(requestEntity);
                SOTPEventManager.INSTANCE().performRequestStartExecute(requestEntity);

                if (refreshClientId) {//需要时刷新clientId
                    Executors.refreshClientIDIfNeed();
                }
                final Task task = Executors.createTask(requestEntity);
                task.setStartTimeMills(System.currentTimeMillis());
                task.setInQueueTimeMills(requestEntity.getInQueueTimeMills());
                task.setApiVersion("v2");

                logRequest(requestEntity.getRequestBean(), requestEntity);
                if (FlipperBusinessUtil.isTripToolsEnable() || FlipperBusinessUtil.isAppConsoleEnable()) {//工具开启才执行
                    try {
                        if (!requestEntity.isFromHttp()) {//非http转发在这里通知flipper
                            byte[] requestBytes = null;
                            if (!StringUtil.emptyOrNull(requestEntity.requestJsonString)) {//优先使用requestJsonString
                                requestBytes = requestEntity.requestJsonString.getBytes();
                            } else if (requestEntity.getRequestBean() != null) {//否则序列化请求bean
                                requestBytes = JSON.toJSONString(requestEntity.getRequestBean()).getBytes();
                            }
                            String url = requestEntity.getRequestBean() != null ? requestEntity.getRequestBean().getRealServiceCode() : null;

                            Map<String, String> reqHeaderMap = new HashMap<>();
                            try {
                                reqHeaderMap = JsonUtils.toSimpleMap(
                                        requestEntity.getLogExtInfo().get("requestHeadExtension"));
                            } catch (Exception e) {
                                //nothing to do
                            }

                            FlipperNetworkReportUtil.reportRequest(
                                    requestEntity.getToken(),
                                    "SOTP",
                                    url,
                                    requestEntity.getInQueueTimeMills(),
                                    reqHeaderMap, null, null, requestBytes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // A failed or already canceled task ends here with no timer armed and no business
                // callback.
                if (!task.isSuccess() || task.isCanceled()) {
                    return;
                }

                // Shared by the cache, timeout, on-load and finish paths; only the first caller
                // delivers.
                final WrapSOTPCallback wrapSOTPCallback = new WrapSOTPCallback(sotpCallback);
                if (!requestEntity.isPreLoad) {
                    // Preload requests skip this cache read; a hit is used only when a business
                    // callback exists.
                    BusinessResponseEntity responseEntity = CommConfig.getInstance().getCacheHandler().getCache(task, requestEntity);
                    if (responseEntity != null && sotpCallback != null) {
                        task.setResponseLength(responseEntity.getResponseLength());
                        wrapSOTPCallback.invokeCallback(task, responseEntity, requestEntity);
                        if (LogUtil.toastLgEnable()) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FoundationContextHolder.getContext(),
                                            requestEntity.getRequestBean().getRealServiceCode() + "使用缓存"
                                            , Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Returning here means a cache hit arms no timeout and opens no socket.
                        return;
                    }
                }
                long timeoutInterval = requestEntity.getTimeoutInterval();
                // The timer counts in milliseconds from this point on the send thread.
                final ScheduledFuture<?> scheduledFuture = timeoutService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (task.isCanceled()) {
                            return;
                        }
                        task.setResponseHandleTime(System.currentTimeMillis());
                        // Timeout handling goes to the fixed pool, so with all 10 threads busy it
                        // waits in the queue behind earlier responses.
                        responseCallbackService.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (task.getResponseHandleTime() > 0) {
                                    task.setResponseCallbackQueueTime(System.currentTimeMillis() - task.getResponseHandleTime());
                                }
                                responseServicePoolStatus.addRunningService(requestEntity);

                                CommLogUtil.e("SOTPConnection", "timeout:" + task.getBusinessCode());
                                // Same failure bookkeeping as v3: fail type, connection flag, IP
                                // strategy report and possible connection reset before the failed
                                // response is built.
                                task.setFailType(TaskFailEnum.TIMEOUT_FAIL);
                                if (task.getConnection() != null) {
                                    task.getConnection().setHasTimeoutTask(true);
                                }
                                IPStrategyDispatcher.getDefaultServerIPStrategy().reportTaskResult(task.getIpForLog(), task.getPortForLog(), task.getFailType());
                                AsyncExecutors.resetConnectionIfNeed(task);
                                BusinessResponseEntity businessResponse = assembleResponse(task, requestEntity);
                                wrapSOTPCallback.invokeCallback(task, businessResponse, requestEntity);
                            }
                        });
                        responseServicePoolStatus.logSendServiceStatus();
                    }
                }, timeoutInterval, TimeUnit.MILLISECONDS);
                if (CommConfig.getInstance().getOnLoadHandler() != null) {
                    // The handler takes over delivery with the shared wrapper; the armed timeout
                    // remains as the fallback. There is no control task to cancel on this path.
                    if(CommConfig.getInstance().getOnLoadHandler().requestOnLoad(task, requestEntity, wrapSOTPCallback)){
                        return;
                    }
                }
                task.setSpecificIP(TimeZoneIPManager.INSTANCE().getSpecIPIfNeed(task));
                AsyncExecutors.doServiceWithAsyncSocketAsync(task, new Task.OnTaskFinishCallback() {
                    @Override
                    public void onFinish() {
                        // cancel(false) leaves a running timeout alone; the wrapper drops
                        // whichever of the two arrives second.
                        scheduledFuture.cancel(false);
                        responseCallbackService.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (task.getResponseHandleTime() > 0) {
                                    task.setResponseCallbackQueueTime(System.currentTimeMillis() - task.getResponseHandleTime());
                                }
                                responseServicePoolStatus.addRunningService(requestEntity);

                                BusinessResponseEntity businessResponse = assembleResponse(task, requestEntity);
                                wrapSOTPCallback.invokeCallback(task, businessResponse, requestEntity);

                                //加塞逻辑，加塞——回调（2）
                                //这一步是借着SOTP请求结束的回调上去处理异步缓存加塞——回调（2）
                                if (CommConfig.getInstance().getOnLoadHandler() != null) {
                                    // On-load callbacks follow the business callback with the same
                                    // response and task.
                                    CommConfig.getInstance().getOnLoadHandler().invokeOnLoadCallbacks(requestEntity, businessResponse, task);
                                }
                            }
                        });
                        responseServicePoolStatus.logSendServiceStatus();
                    }
                });
            }
        });
        sendServiceV1PoolStatus.setSendServiceQueueVersion("v2");
        sendServiceV1PoolStatus.logSendServiceStatus();
        // The token is returned right after the submit, before the send thread runs the task.
        return token;
    }

    /**
     * 预加载请求，结果由CacheHandler缓存，回调为空实现。
     */
    public String preLoadRequest(final BusinessRequestEntity entity) {
        // The flag is set on the caller's entity itself; it makes the send skip the cache read
        // and, with network control on, gives the request NORMAL instead of HIGH priority.
        entity.isPreLoad = true;
        // The callback ignores its arguments, so only side effects of the send, such as cache
        // handler or on-load work, remain.
        return sendSOTPRequest(entity, new SOTPCallback() {
            @Override
            public void onResponse(BusinessResponseEntity response, SOTPError error) {
            }
        });
    }

    /**
     * 根据cacheKey获取缓存
     *
     * @return BusinessResponseEntity
     */
    public BusinessResponseEntity getCacheFromKey(String cacheKey) {
        // Delegates to the configured cache handler; it reads by key without sending any request.
        return CommConfig.getInstance().getCacheHandler().getCacheFromKey(cacheKey);
    }

    /**
     * 根据缓存key删除缓存
     *
     * @param cacheKey
     */
    public void removeCache(String cacheKey) {
        // Delegates to the configured cache handler; requests already sent are not affected by
        // this call.
        CommConfig.getInstance().getCacheHandler().removeCache(cacheKey);
    }

    /**
     * 根据请求唯一标识token取消该请求
     *
     * @param reqToken
     */
    public void cancelTask(final String reqToken) {
        //空token直接忽略
        if (TextUtils.isEmpty(reqToken)) {
            // This also covers the empty strings returned for mocked and parked requests, so those
            // cannot be canceled here.
            return;
        }

        // The cancel is logged only outside the product environment.
        if (!CommLogUtil.isProductEnv()) {
            CommLogUtil.e("SOTPClient-cancel:", reqToken);
        }

        //工具开启才执行
        if (FlipperBusinessUtil.isTripToolsEnable() || FlipperBusinessUtil.isAppConsoleEnable()) {
            Map<String, Object> extensionMap = new HashMap<>();
            // The tools receive a response record with only an "isCancel" flag and the current
            // time, so the canceled request shows as closed there.
            extensionMap.put("isCancel", true);

            FlipperNetworkReportUtil.reportResponse(
                    reqToken,
                    "SOTP"
                    , null
                    , System.currentTimeMillis()
                    , null
                    , extensionMap
                    , null
                    , null
                    , null);
        }

        // Cancels by token in the send layer and in the control executor; the control wrappers
        // were tagged with this same token, so a request still waiting for control is reached too.
        Executors.cancelService(reqToken);
        CTNetworkControlExecutor.getInstance().cancelTask(reqToken);
    }

    public int getCurrentResponsePoolThreadCount() {
        // Reads the flag at call time, so after a flip this reports the new path's pool even while
        // the old pool still handles requests.
        if (CommConfig.getSotpQueueV3Enable()) {
            return responseServiceV3PoolStatus.getThreadPoolThreadCount();
        }

        return responseServicePoolStatus.getThreadPoolThreadCount();
    }

    private BusinessResponseEntity assembleResponse(Task task, BusinessRequestEntity requestEntity) {
        // Used by both the timeout and finish paths; the response class comes from the entity, and
        // the result may be null, which invokeCallback turns into CREATE_RESPONSE_ERROR.
        return Executors.createResponse(task, requestEntity, requestEntity.getResponseClass());
    }

    private static void logRequest(CtripBusinessBean request, BusinessRequestEntity entity) {
        // Outside production with a bean present, the full request bean is dumped with service
        // code, HTTP service code, token and time; otherwise only a one-line log is written.
        if (!CommLogUtil.isProductEnv() && request != null) {
            String dateTime = DateUtil.getCurrentTime();
            ObjectSerializer.dump("\n--SOTPClient request message--[" + request.getRealServiceCode() + "_" + entity.getHttpServiceCode() + "]:" + entity.getToken() + "," + dateTime + "--请求报文--", request);
        } else {
            CommLogUtil.e("SOTPConnection", "send request:" + (request != null ? request.getRealServiceCode() : null) + "_" + entity.getHttpServiceCode());
        }
    }

    private static void logResponse(Task task, CtripBusinessBean request, BusinessResponseEntity response, BusinessRequestEntity entity) {
        // Full dumps need a non-production environment and both a bean and a response; the dump
        // includes cache and on-load origin, server IP and cache times.
        if (!CommLogUtil.isProductEnv() && request != null && response != null) {
            String dateTime = DateUtil.getCurrentTime();
            ObjectSerializer.dump("\n--SOTPClient return message--[" + request.getRealServiceCode() + "_" + entity.getHttpServiceCode() + "]:" + entity.getToken() + "," + dateTime + ",,whether from cache：" + response.isFromCache() + ",whether from onload：" + task.isOnLoad() + ",IP：" + task.getIpForLog() + ",cache time：" + response.getCachedTime() + ",cache timestamp：" + response.getSaveCacheTimestamp() + "--return message----", response.getResponseBean());
            CommLogUtil.e("AsyncConnection-Response", task.getSerialNumberString() + ":" + task.getFailTypeCode());
        } else {
            CommLogUtil.e("SOTPConnection", "请求结束:" + (request != null ? request.getRealServiceCode() : null) + "_" + entity.getHttpServiceCode());
        }
    }

    public void enableRefreshClientId(boolean refreshClientId) {
        // Read by each send task when it starts, so the new value applies to tasks that begin
        // after this write.
        this.refreshClientId = refreshClientId;
    }

    public void setSotpIntercept(SOTPIntercept sotpIntercept) {
        // Passing null turns mocking off; a non-null interceptor is still ignored in MCD release
        // packages.
        this.sotpIntercept = sotpIntercept;
    }

    public interface SOTPCallback {
        /**
         * On success the error is null; otherwise it carries a local code, such as
         * CREATE_RESPONSE_ERROR when no response could be built, or the response's own code and
         * info. The response may be null.
         */
        void onResponse(BusinessResponseEntity response, SOTPError error);
    }

    /**
     * request switch for mock data.
     */
    public interface SOTPIntercept {
        /**
         * 可以通过该方法来拦截SOTPClient,返回自定义的数据，业务中需要自行反序列化数据
         * 注意：此方法不适合在MCD打包使用，方法内不会根据 businessResponseEntity 的状态做出对应的处理，请知悉
         *
         * @param requestEntity
         */
        BusinessResponseEntity mockSotpResponse(BusinessRequestEntity requestEntity);
    }

    /**
     * ProguardKeep keeps the public fields and their names for code that reads them by name.
     * failDetail is filled from the response's fail type whenever a response exists;
     * errorCodeFromServer starts as NULL.
     */
    @ProguardKeep
    public static class SOTPError {
        public static final int CREATE_RESPONSE_ERROR = 2300001;
        public static final int PARSE_RESPONSE_ERROR = 2300002;
        public int errorCode;
        public String errorInfo;
        public ErrorCodeFromServerEnum errorCodeFromServer = ErrorCodeFromServerEnum.NULL;
        public TaskFailEnum failDetail;

        public SOTPError(int errorCode, String errorInfo) {
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
        }

        @Override
        public String toString() {
            return "SOTPError{" +
                    "errorCode=" + errorCode +
                    ", errorInfo='" + errorInfo + '\'' +
                    ", errorCodeFromServer=" + errorCodeFromServer +
                    ", failDetail=" + failDetail +
                    '}';
        }
    }

    /**
     * Lets only the first of several racing deliveries for a request proceed; the later ones
     * return before any logging or reporting.
     */
    public static class WrapSOTPCallback {
        private SOTPCallback sotpCallback;
        volatile boolean invokedCallback;

        public WrapSOTPCallback(SOTPCallback sotpCallback) {
            this.sotpCallback = sotpCallback;
        }

        public void invokeCallback(final Task task, final BusinessResponseEntity responseEntity, final BusinessRequestEntity requestEntity) {
            // The check and set happen under the same lock, so two threads cannot both see false;
            // for example a timeout and a socket finish racing on different pool threads give
            // exactly one delivery.
            synchronized (this) {
                if (invokedCallback) {
                    return;
                }
                invokedCallback = true;
            }
            // Task logging runs before the cancel check, so canceled tasks are still logged once.
            Executors.logTask(task, requestEntity, responseEntity);

            // A canceled task only has its thread state removed: no success report, no finish
            // event and no business callback.
            if (task.isCanceled()) {
                ThreadStateManager.removeThreadState(task.getToken());
                return;
            }
            // Success needs a successful, non-canceled task, a non-null response and a passing
            // response-state check; the flag is computed once and reused by the runnable below.
            final boolean businessSuccessTmp = task.isSuccess() && !task.isCanceled() && responseEntity != null && responseEntity.getResponseState() == "0";
            if (businessSuccessTmp) {
                responseEntity.setFromRoad(task.isOnLoad());
            }

            //上报请求成功状态
            HttpServiceProxyClient.getInstance().markSotpRequestStatus(businessSuccessTmp, System.currentTimeMillis());
            IPPoolManager.INSTANCE().markSotpRequestStatus(businessSuccessTmp);

            //最终回调给业务
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Error choice: a null response gives CREATE_RESPONSE_ERROR (2300001); an
                    // unsuccessful one copies the response's error code and info; a successful one
                    // leaves the error null.
                    SOTPError sotpError = null;
                    if (responseEntity == null) {
                        sotpError = new SOTPError(SOTPError.CREATE_RESPONSE_ERROR, "create Response fail");
                    } else if (!businessSuccessTmp) {
                        sotpError = new SOTPError(responseEntity.getErrorCode(), responseEntity.getErrorInfo());
                    }
                    if (responseEntity != null && sotpError != null) {
                        sotpError.failDetail = responseEntity.getFailType();
                    }
                    logResponse(task, requestEntity.getRequestBean(), responseEntity, requestEntity);
                    // The finish event fires before the business callback and even when the task's
                    // callback flag blocks the business call.
                    SOTPEventManager.INSTANCE().performRequestFinish(requestEntity, responseEntity, sotpError);
                    // The task-level flag is set after the call, so a second wrapper built for the
                    // same task cannot call the business callback again once this one has run.
                    if (sotpCallback != null && !task.isHasCallbackResponse()) {
                        sotpCallback.onResponse(responseEntity, sotpError);
                    }
                    // When the task has a serialized request body its thread state is kept past
                    // this point; otherwise the token's state is removed here.
                    if (task.getSerializedRequestBodyData() == null) {
                        ThreadStateManager.removeThreadState(task.getToken());
                    }
                    task.setHasCallbackResponse(true);
                }
            };

            // Otherwise the runnable runs on the current thread: a response pool thread for
            // timeouts and finishes, or the sendService thread for cache hits.
            if (requestEntity.callbackToMainThread) {
                ThreadUtils.runOnUiThread(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
