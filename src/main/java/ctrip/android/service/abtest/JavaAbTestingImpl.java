/*
 * Fetches A/B test results from a remote service, caches them in memory and in key-value storage,
 * and answers lookups by experiment code. sendGetABTestModels posts one request at a time. Each
 * handled response is parsed into abTestMap and persisted, listeners are told, and the next poll
 * is scheduled, so polling repeats on its own. Lookups check an optional filter, then locally
 * pinned "keep" items, then the remote cache in memory and storage. They log each hit once, and
 * can report null when the IBU cache is stale. Static maps and timestamps are shared by the
 * singleton and its background and timer threads.
 */
package ctrip.android.service.abtest;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.service.ServiceLog;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.ubt.CollectFoundationDataManager;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@ProguardKeep
public class JavaAbTestingImpl extends CtripABTestingManager {
    /**
     * Checked before any cache in lookups; a non-null model it returns is used as is, with no
     * logging or expiry check. Set through init.
     */
    private static ABTestFilter abTestFilter;
    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms, the age after which cachedABTestIsExpired treats the
     * last successful response as stale.
     */
    private static final long DefaultExpireTime = 7 * 24 * 3600 * 1000L; // 7day
    /**
     * 300,000 ms delay before the next poll after a handled response, and the threshold in
     * isValidTimeInterval.
     */
    private static final long intervalTime = 5 * 60 * 1000L;
    /**
     * Pinned "keep" items that override remote results. Created lazily by getLocalAbTestMap, but
     * the lookup reads this field directly, so it stays null there until something has called that
     * getter.
     */
    private static ConcurrentHashMap<String, CtripABTestResultModel> localAbTestMap;
    private static volatile JavaAbTestingImpl abTestingManager;
    /**
     * Experiment codes already logged as o_abtest_expresult, so each code is traced at most once
     * per process.
     */
    private static Set ubtCached = Collections.synchronizedSet(new HashSet<>());
    /**
     * Per-code count of o_abtest_success traces while IBU reduce mode is on; cacheUBTLogForIBU
     * stops logging once a code reaches 3.
     */
    private static ConcurrentHashMap<String, Integer> ibuLogCached = new ConcurrentHashMap<>();
    /**
     * Remote results in memory keyed by expCode. Filled by parseResponse, setAbtestResultList and
     * the storage read paths.
     */
    private static ConcurrentHashMap<String, CtripABTestResultModel> abTestMap =
        new ConcurrentHashMap<String, CtripABTestResultModel>();
    /**
     * Codes looked up with no result anywhere; the whole set is persisted as a JSON array under
     * __abCachedSub__.
     */
    private static Set supplementSet = Collections.synchronizedSet(new HashSet<>());
    /**
     * Stays -1 until the first response is handled; addABTestResultCallback uses that to decide
     * between calling now and queueing.
     */
    private static long lastReqTimeStamp = -1;
    //just for ibu
    private static long lastSuccessResponseTimeStamp = -1;
    /**
     * Guards against overlapping requests from sendGetABTestModels; cleared on both success and
     * error.
     */
    private static boolean isSended = false;
    /**
     * Listeners told after every parsed response. Copy-on-write lets parseResponse iterate while
     * other threads add or remove.
     */
    private List<OnABResultCallback> onABResultCallbacks = new CopyOnWriteArrayList<OnABResultCallback>();
    /**
     * Consecutive failures, held between 0 and 3, that scale the retry delay.
     */
    private int requestFailCount = 0;
    private int requestFailRetryIntervalTime = 5000;

    /**
     * Mutable box so the lookup's Runnable can replace the model, since captured locals must be
     * effectively final.
     */
    static class GetABTestHolder {
        CtripABTestResultModel model;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static JavaAbTestingImpl getInstanceImpl() {
        if (abTestingManager == null) {
            synchronized (JavaAbTestingImpl.class) {
                if (abTestingManager == null) {
                    abTestingManager = new JavaAbTestingImpl();
                }
            }
        }
        return abTestingManager;
    }

    @Override
    @Deprecated
    public void sendGetABTestModelsWithCallBack(CtripABTestCallBack ctripABTestCallBack) {
        // Unlike sendGetABTestModels, this skips the client id check, the in-flight guard and the
        // failure backoff. Either way it joins the five-minute poll loop.
        long starttime = SystemClock.elapsedRealtime();
        // Outside the main process no request is made and the callback gets false at once.
        if (!AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            if (ctripABTestCallBack != null) {
                ctripABTestCallBack.abTestCallback(false);
            }
            return;
        }
        final GetABTestRequest request = new GetABTestRequest();
        CTHTTPRequest ctHttpRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(), request,
                GetABTestResponse.class);
        ctHttpRequest.setBadNetworkConfig(new BadNetworkConfig(false));
        CTHTTPClient.getInstance().sendRequest(ctHttpRequest.timeout(45 * 1000), new CTHTTPCallback<GetABTestResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<GetABTestResponse> ctHttpRespons) {
                // Parsing and storage writes run on a background thread rather than the HTTP
                // callback thread.
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before parsing, so callbacks registered from now on run at once
                        // instead of waiting for the next response.
                        lastReqTimeStamp = System.currentTimeMillis();
                        // Must run before parseResponse, which calls saveLastCver. After a version
                        // change this wipes the old remote results, and the new ones are then
                        // written into the empty domain.
                        removeLocalABInAppUpgrade();
                        parseResponse(ctHttpRespons.responseBean);
                        sendABTestFinishMsg();
                        if (ctripABTestCallBack != null) {
                            ctripABTestCallBack.abTestCallback(true);
                        }
                        // Schedules the next poll five minutes after this one completes.
                        ThreadUtils.runOnTimerThread(new Runnable() {
                            @Override
                            public void run() {
                                sendGetABTestModels();
                            }
                        }, intervalTime);
                    }
                });
            }

            @Override
            public void onError(CTHTTPError error) {
                // On failure the finish broadcast and the false callback still fire, and the next
                // poll is scheduled after the same five minutes.
                sendABTestFinishMsg();
                if (ctripABTestCallBack != null) {
                    ctripABTestCallBack.abTestCallback(false);
                }
                ThreadUtils.runOnTimerThread(new Runnable() {
                    @Override
                    public void run() {
                        sendGetABTestModels();
                    }
                }, intervalTime);
            }
        });
        // Measures only the time to build and hand off the request, not the network round trip.
        ServiceLog.e("timeClock_ab", "ab send abtest:" + (SystemClock.elapsedRealtime() - starttime));
    }

    @Override
    public void sendGetABTestModels() {
        super.sendGetABTestModels();
        long starttime = SystemClock.elapsedRealtime();
        // With no usable client id nothing is sent and no retry is scheduled, so polling stops
        // until someone calls this again.
        if (!isValidClientID()) {
            return;
        }
        // Only the main process requests, and only when no request is in flight; later calls
        // during a request are dropped.
        if (!isSended && AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            isSended = true;
            // After an app version change the stored update time is dropped before the request is
            // built. The full remote domain is wiped in the response handler.
            if (needClearAllLocalABInAppUpgrade()) {
                CTKVStorage.getInstance().remove("BaseABTesingStorageSP", "__abCachedUpdateTime__");
            }

            final GetABTestRequest request = new GetABTestRequest();
            CTHTTPRequest ctHttpRequest = CTHTTPRequest.buildHTTPRequest(request.getPath(), request,
                    GetABTestResponse.class);
            ctHttpRequest.setBadNetworkConfig(new BadNetworkConfig(false));
            CTHTTPClient.getInstance().sendRequest(ctHttpRequest.timeout(45 * 1000), new CTHTTPCallback<GetABTestResponse>() {
                @Override
                public void onResponse(CTHTTPResponse<GetABTestResponse> ctHttpRespons) {
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            lastReqTimeStamp = System.currentTimeMillis();
                            removeLocalABInAppUpgrade();
                            parseResponse(ctHttpRespons.responseBean);
                            // Cleared only after parsing, so a poll that fires meanwhile is still
                            // dropped.
                            isSended = false;
                            sendABTestFinishMsg();
                            // A response without a body does not reset the backoff, though
                            // parseResponse still ran and logged the error.
                            if (ctHttpRespons != null && ctHttpRespons.responseBean != null) {
                                requestFailCount = 0;
                            }
                            ThreadUtils.runOnTimerThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendGetABTestModels();
                                }
                            }, intervalTime);
                        }
                    });
                }

                @Override
                public void onError(CTHTTPError error) {
                    // Clearing the flag first lets the scheduled retry actually send.
                    isSended = false;
                    // 5s 10s 15s
                    requestFailCount += 1;
                    // The count is capped, so failures 1, 2, 3, 4 wait 5000, 10000, 15000 and
                    // 15000 ms.
                    if (requestFailCount >= 3) {
                        requestFailCount = 3;
                    }
                    sendABTestFinishMsg();
                    int times = requestFailRetryIntervalTime * requestFailCount;
                    ThreadUtils.runOnTimerThread(new Runnable() {
                        @Override
                        public void run() {
                            sendGetABTestModels();
                        }
                    }, times);
                }
            });
            // isSended here is normally still true, since the request has only been queued.
            LogUtil.d("CtripABTestingManager", "ab send abtest:" + (SystemClock.elapsedRealtime() - starttime) + ";isSended:" + isSended + ";requestFailCount:" + requestFailCount);
        }
    }

    private void parseResponse(GetABTestResponse getABTestResponse) {
        try {
            // A null response bean throws here. The catch only logs it, so listeners, the success
            // timestamp and the stored version are all skipped.
            String result = getABTestResponse.result;
            // Capitalized boolean literals are rewritten to lowercase before parsing. This also
            // touches any other occurrence of these words in the text.
            result = StringUtil.replaceStr(result, "True", "true");
            result = StringUtil.replaceStr(result, "False", "false");
            List<CtripABTestResultModel> abTestModelArray = JSON.parseArray(result, CtripABTestResultModel.class);

            // Models without an expCode are skipped. An empty list leaves the stored results and
            // update time as they were, but still counts as a success below.
            if (abTestModelArray != null && abTestModelArray.size() > 0) {
                for (int i = 0; i < abTestModelArray.size(); i++) {
                    CtripABTestResultModel ctripABTestModel = abTestModelArray.get(i);
                    if (!TextUtils.isEmpty(ctripABTestModel.expCode)) {
                        abTestMap.put(ctripABTestModel.expCode, ctripABTestModel);
                        CTKVStorage.getInstance().setString("BaseABTesingStorageSP", ctripABTestModel.expCode, JSON.toJSONString(ctripABTestModel));
                    }
                }
                // Stored only when at least one model came back.
                CTKVStorage.getInstance().setString("BaseABTesingStorageSP", "__abCachedUpdateTime__", getABTestResponse.lastUpdateTime);
            }
            // Recording the version here is what makes needClearAllLocalABInAppUpgrade return
            // false until the next upgrade.
            saveLastSuccessResponseTS();
            saveLastCver();
            // Each listener has its own try block, so one that throws cannot stop the rest.
            for (OnABResultCallback resulrCallback : onABResultCallbacks) {
                try {
                    resulrCallback.onResult();
                } catch (Exception e) {
                    ServiceLog.e("abtest", e.getMessage());
                }
            }
            Map<String, Object> traceMap = new HashMap<String, Object>();
            // increaseCnt counts this response's models; totalCnt is the whole in-memory map,
            // including earlier responses.
            long numInc = abTestModelArray != null ? abTestModelArray.size() : 0;
            long numTotal = abTestMap != null ? abTestMap.size() : 0;
            traceMap.put("increaseCnt", "" + numInc);
            traceMap.put("totalCnt", "" + numTotal);
            UBTLogUtil.logDevTrace("o_abtest_req_success", traceMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            ServiceLog.e("CtripABTestingManager", "ABTest onFinish error:" + ex);
        }
    }

    private void saveLastCver() {
        CTKVStorage.getInstance().setString("BaseABTesingStorageSP", "lastCver", DeviceUtil.getAppVersion());
    }

    /**
     * Compares the version saved by saveLastCver with the running app version; any difference
     * triggers the upgrade clears.
     */
    private static boolean needClearAllLocalABInAppUpgrade() {
        String lastCver = CTKVStorage.getInstance().getString("BaseABTesingStorageSP", "lastCver", "");
        String curCver = DeviceUtil.getAppVersion();
        return !lastCver.equals(curCver);
    }

    private void saveLastSuccessResponseTS() {
        lastSuccessResponseTimeStamp = System.currentTimeMillis();
        CTKVStorage.getInstance().setLong("BaseABTesingStorageSP", "__lastResponseTs__", lastSuccessResponseTimeStamp);
    }

    /**
     * Reads storage only while the field is -1 and caches the result. It stays -1 when nothing has
     * been saved.
     */
    private long getLastSuccessResponseTS() {
        if (lastSuccessResponseTimeStamp == -1) {
            lastSuccessResponseTimeStamp = CTKVStorage.getInstance().getLong("BaseABTesingStorageSP", "__lastResponseTs__", -1);
        }

        return lastSuccessResponseTimeStamp;
    }

    /**
     * Lazily creates the keep-item map without locking.
     */
    public static ConcurrentHashMap<String, CtripABTestResultModel> getLocalAbTestMap() {
        if (localAbTestMap == null) {
            localAbTestMap = new ConcurrentHashMap<String, CtripABTestResultModel>();
        }
        return localAbTestMap;
    }

    @Override
    public synchronized ArrayList<CtripABTestResultModel> getCachedABTestExpArray() {
        Map<String, ?> CtripABTestingDomainSPMap = null;
        if (CTKVStorage.getInstance().isMMKVContainsDomain("BaseABTesingStorageSP")) {
            CtripABTestingDomainSPMap = CTKVStorage.getInstance().getAllStringValueFromMMKV("BaseABTesingStorageSP");
        } else {
            CtripABTestingDomainSPMap = CTKVStorage.getInstance().getSharedPreferencesAllKV("BaseABTesingStorageSP");
        }
        ArrayList<CtripABTestResultModel> abTestModelArray = new ArrayList<CtripABTestResultModel>();
        if (CtripABTestingDomainSPMap != null && !CtripABTestingDomainSPMap.isEmpty()) {
            Iterator<?> it = CtripABTestingDomainSPMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() != null && !((String) entry.getKey()).startsWith("__")) {
                    String value = CTKVStorage.getInstance().getString("BaseABTesingStorageSP", (String) entry.getKey(), "");
                    if (!TextUtils.isEmpty(value)) {
                        CtripABTestResultModel model = parseModelFromJson(value);
                        if (model != null) {
                            abTestMap.put((String) entry.getKey(), model);
                            abTestModelArray.add(model);
                        }
                    }
                }
            }
        }
        return abTestModelArray;
    }

    @Override
    public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> extendParam) {
        // Synchronous form with logging on; null when not found, filtered out or expired.
        return getABTestResultModelByExpCodeInner(expCode, extendParam, null,true);
    }

    @Override
    public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> extendParam,boolean enableLog) {
        return getABTestResultModelByExpCodeInner(expCode, extendParam, null,enableLog);
    }

    @Override
    public void getABTestResultModelByExpCode(String expCode,
                                              Map<String, Object> extendParam,
                                              AsyncABResultCallback callback) {
        // Without a callback or an experiment code nothing runs and the callback is never invoked.
        if(callback != null && expCode != null){
            getABTestResultModelByExpCodeInner(expCode, extendParam, callback,true);
        }
    }
    /**
     * Feeds the experiment code and version to the data collector only while the base info
     * provider reports replay collecting.
     */
    private void acceptABResult(CtripABTestResultModel model) {
        if (model == null) {
            return;
        }
        BaseInfoProvider infoProvider = FoundationLibConfig.getBaseInfoProvider();
        if(infoProvider != null) {
            if (infoProvider.replayCollecting()) {
                Map<String, Object> eventLogs = new HashMap<>( 3);
                eventLogs.put("type", "abTest");
                eventLogs.put("code", model.expCode);
                eventLogs.put("version", model.expVersion);
                CollectFoundationDataManager.INSTANCE.accept(eventLogs);

            }
        }
    }

    @Override
    public void getABTestResultModelByExpCode(String expCode, Map<String, Object> params, AsyncABResultCallback callback, boolean enableLog) {
        if (callback != null && expCode != null) {
            getABTestResultModelByExpCodeInner(expCode, params, callback,enableLog);
        }
    }

    private CtripABTestResultModel getABTestResultModelByExpCodeInner(final String expCode, final Map<String, Object> params, final AsyncABResultCallback callback, final boolean enableLog) {
        final long start = SystemClock.elapsedRealtime();
        if (!isValidClientID()) {
             return null;
        }

        // An empty or null code returns null before any cache or logging.
        if (StringUtil.emptyOrNull(expCode)) {
            return null;
        }
        CtripABTestResultModel model = null;

        if (abTestFilter != null) {
            model = abTestFilter.extABTestfilter(expCode, params);
            if (model != null) {
                acceptABResult(model);
                return model;
            }
        }

        // A pinned keep item wins outright. When its key is present, the remote cache and storage
        // are not consulted, even if the stored value is null.
        Map<String, CtripABTestResultModel> localMap = localAbTestMap;
        if (localMap != null && localMap.containsKey(expCode)) {
            model = localMap.get(expCode);
        } else {
            // Keep-item storage is read here only when xlg logging is on or the package is not an
            // MCD release. Otherwise a pinned item not yet in memory is found later by
            // getABTestingResultFromSP.
            if (LogUtil.xlgEnabled() || !ctrip.android.basebusiness.env.Package.isMCDReleasePackage()) {
                model = getABTestingResultFromLocalSP(expCode);
            }
            if (model == null) {
                model = abTestMap.get(expCode);
            }
        }
        final GetABTestHolder holder = new GetABTestHolder();
        holder.model = model;
        // The slower half of the lookup: the storage fallback, supplement recording, tracing and
        // replay collection. It runs on the caller's thread for synchronous calls and on a
        // background thread for async ones.
        final Runnable remain = new Runnable() {
            @Override
            public void run() {
                if (holder.model == null) {
                    holder.model = getABTestingResultFromSP(expCode);
                }
                if (holder.model == null) {
                    // Codes still unresolved are added to the supplement set, persisted for later
                    // use.
                    addIntoSupplement(expCode);
                } else {
                    if (enableLog) {
                        Map<String, Object> ubtParams = new HashMap<>();
                        if (params != null) {
                            for (Map.Entry<String, Object> entity : params.entrySet()) {
                                ubtParams.put(entity.getKey(), entity.getValue());
                            }
                        }
                        ubtParams.put("ExpCode", holder.model.expCode);
                        ubtParams.put("ExpResult", holder.model.expResult);
                        ubtParams.put("AppId", AppInfoConfig.getAppId());
                        ubtParams.put("SystemCode", AppInfoConfig.getSystemCode());
                        ubtParams.put("ClientVersion", AppInfoConfig.getAppInnerVersionCode());
                        ubtParams.put("SourceID", AppInfoConfig.getSourceId());
                        ubtParams.put("UserID", AppInfoConfig.getUserId());
                        ubtParams.put("ClientCode", AppInfoConfig.getClientId());
                        // o_abtest_expresult is logged only the first time a code resolves in this
                        // process. The IBU trace below has its own limit.
                        if (!TextUtils.isEmpty(holder.model.expCode) && !ubtCached.contains(holder.model.expCode)) {
                            ubtCached.add(holder.model.expCode);
                            UBTLogUtil.logTrace("o_abtest_expresult", ubtParams);
                        }
                        if (isInIBUApp()) {
                            if (reduceABTestSuccessForIBU()) {
                                cacheUBTLogForIBU(holder.model.expCode, ubtParams);
                            } else {
                                UBTLogUtil.logDevTrace("o_abtest_success", ubtParams);
                            }
                        }
                    }
                }
                ServiceLog.e("timeClock_ab", "ab get from sp cost:" + (SystemClock.elapsedRealtime() - start));
                acceptABResult(holder.model);
            }
        };
        // Synchronous calls return null when the cache is expired, even though the hit was already
        // logged above. Async calls always return null here and deliver through the callback.
        if(callback == null) {
            remain.run();

            if (cachedABTestIsExpired()) {
                return null;
            }
            return holder.model;
        } else {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    remain.run();
                    ServiceLog.e("timeClock_ab", "ab get key async cost:" + (SystemClock.elapsedRealtime() - start));
                    if (cachedABTestIsExpired()) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(holder.model);
                    }
                }
            });
            ServiceLog.e("timeClock_ab", "ab get key cost:" + (SystemClock.elapsedRealtime() - start));
            return null;
        }
    }

    /**
     * With reduce mode on, each code's o_abtest_success trace is sent for the first three lookups,
     * with counts 1, 2, 3; the fourth returns early. A counting error is only logged, and the
     * trace is still sent.
     */
    private void cacheUBTLogForIBU(String expCode, Map<String, Object> ubtParams) {
        if(TextUtils.isEmpty(expCode)) {
            return;
        }

        try {
            if (ibuLogCached.get(expCode) != null) {
                int count = ibuLogCached.get(expCode);
                if (count < 3) {
                    ibuLogCached.put(expCode, count + 1);
                } else {
                    return;
                }
            } else {
                ibuLogCached.put(expCode, 1);
            }
        } catch (Exception e) {
            LogUtil.e("CtripABTestingManager", "cacheUBTLogForIBU exception", e);
        }

        UBTLogUtil.logDevTrace("o_abtest_success", ubtParams);
    }

    /**
     * Reads remote then keep storage. A remote model goes into abTestMap, while a keep model
     * replaces it as the return value and goes into the keep map.
     */
    private CtripABTestResultModel getABTestingResultFromSP(String expCode) {
        if (expCode == null) {
            return null;
        }
        String localStringItem = CTKVStorage.getInstance().getString("BaseABTestingLocalStorageSP", expCode, "");
        String remoteStringItem = CTKVStorage.getInstance().getString("BaseABTesingStorageSP", expCode, "");
        CtripABTestResultModel model = null;

        if (!TextUtils.isEmpty(remoteStringItem)) {
            model = parseModelFromJson(remoteStringItem);
            if (model != null) {
                abTestMap.put(expCode, model);
            }
        }
        if (!TextUtils.isEmpty(localStringItem)) {
            model = parseModelFromJson(localStringItem);
            if (getLocalAbTestMap() != null && model != null) {
                getLocalAbTestMap().put(expCode, model);
            }
        }
        return model;
    }

    @Override
    public CtripABTestResultModel getABTestingResultFromLocalSP(String expCode) {
        String localStringItem = CTKVStorage.getInstance().getString("BaseABTestingLocalStorageSP", expCode, "");
        CtripABTestResultModel model = null;

        if (!TextUtils.isEmpty(localStringItem)) {
            model = parseModelFromJson(localStringItem);
            if (getLocalAbTestMap() != null && model != null) {
                getLocalAbTestMap().put(expCode, model);
            }
        }
        return model;
    }

    /**
     * Malformed JSON is logged and turned into null, so callers treat it as a miss.
     */
    private CtripABTestResultModel parseModelFromJson(String modelStr) {
        try {
            return JSON.parseObject(modelStr, CtripABTestResultModel.class);
        } catch (Exception e) {
            ServiceLog.e("timeClock_ab", e.getMessage());
        }
        return null;
    }

    /**
     * The set only grows, and the whole set is reserialized and rewritten on every call.
     */
    private void addIntoSupplement(String expCode) {
        try {
            supplementSet.add(expCode);
            String value = JSON.toJSONString(supplementSet.toArray());
            CTKVStorage.getInstance().setString("BaseABTesingStorageSP", "__abCachedSub__", value);
        } catch (Exception e) {
            LogUtil.e("error when addIntoSupplement");
        }
    }

    @Override
    public ArrayList<CtripABTestResultModel> getAbtestResultList() {
        return getCachedABTestExpArray();
    }

    @Override
    public ArrayList<CtripABTestResultModel> getAbtestResultListMixLocal() {
        // Each remote result is swapped for a keep item with the same code. Keep items with no
        // remote counterpart are left out.
        ArrayList<CtripABTestResultModel> remoteModelList = getCachedABTestExpArray();
        ArrayList<CtripABTestResultModel> keepInModelList = new ArrayList<CtripABTestResultModel>();
        Map<String, CtripABTestResultModel> localABMap = getLocalAbTestMap();
        for (CtripABTestResultModel remoteModel : remoteModelList) {
            if (remoteModel == null) {
                continue;
            }
            if (localABMap.containsKey(remoteModel.expCode)) {
                CtripABTestResultModel keepInModel = localABMap.get(remoteModel.expCode);
                keepInModelList.add(keepInModel);
            } else {
                keepInModelList.add(remoteModel);
            }
        }
        return keepInModelList;
    }

    @Override
    public void setAbtestResultList(List<CtripABTestResultModel> sourceList) {
        // Updates memory only; nothing is written to storage, so these results are lost on
        // restart.
        if (sourceList != null && sourceList.size() > 0) {
            for (int i = 0; i < sourceList.size(); i++) {
                CtripABTestResultModel ctripABTestModel = sourceList.get(i);
                if (!TextUtils.isEmpty(ctripABTestModel.expCode)) {
                    abTestMap.put(ctripABTestModel.expCode, ctripABTestModel);
                }
            }
        }
    }

    @Override
    public void addKeepAbTestItem(CtripABTestResultModel model) {
        // Written to both memory and keep storage, so the pin survives restarts until removed.
        if (!StringUtil.isEmpty(model.expCode)) {
            if (getLocalAbTestMap() != null) {
                getLocalAbTestMap().put(model.expCode, model);
            }
            CTKVStorage.getInstance().setString("BaseABTestingLocalStorageSP", model.expCode, JSON.toJSONString(model));
        }
    }

    @Override
    public void addKeepAbTestItems(List<CtripABTestResultModel> modelList) {
        if (modelList != null && !modelList.isEmpty()) {
            for (CtripABTestResultModel model : modelList) {
                if (getLocalAbTestMap() != null) {
                    getLocalAbTestMap().put(model.expCode, model);
                }
                CTKVStorage.getInstance().setString("BaseABTestingLocalStorageSP", model.expCode, JSON.toJSONString(model));
            }
        }
    }

    @Override
    public void removeKeepAbTestItem(CtripABTestResultModel model) {
        // Removal happens only when the code is already in the in-memory keep map. A stored item
        // that was never loaded is not deleted.
        if (!StringUtil.isEmpty(model.expCode) && getLocalAbTestMap() != null && getLocalAbTestMap().containsKey(model.expCode)) {
            getLocalAbTestMap().remove(model.expCode);
            CTKVStorage.getInstance().remove("BaseABTestingLocalStorageSP", model.expCode);
        }
    }

    @Override
    public void removeLocalABInAppUpgrade() {
        // Removes every key in the remote domain on upgrade, including the update time, the
        // supplement list and the stored version.
        if (needClearAllLocalABInAppUpgrade()) {
            CTKVStorage.getInstance().removeAllKeysByDomain("BaseABTesingStorageSP");
        }
    }

    @Override
    public void removeAllLocalABTestItem() {
        // Clears keep storage only; the in-memory keep map keeps its entries.
        CTKVStorage.getInstance().removeAllKeysByDomain("BaseABTestingLocalStorageSP");
    }

    @Override
    public void addABTestResultCallback(OnABResultCallback resultCallback) {
        if (resultCallback == null) {
            return;
        }
        // a request has already come back: notify at once instead of queueing
        if (lastReqTimeStamp != -1) {
            resultCallback.onResult();
        } else {
            onABResultCallbacks.add(resultCallback);
        }

    }

    @Override
    public void removeABTestResultCallback(OnABResultCallback resultCallback) {
        onABResultCallbacks.remove(resultCallback);
    }

    //clientID 为空或者为00000000000000000000表示未初始化，向外部使用者返回false
    private boolean isValidClientID() {
        // Both the request and the lookup stop early on this check.
        String clientID = AppInfoConfig.getClientId();
        boolean result =
            !StringUtil.emptyOrNull(clientID) && !clientID.equals("00000000000000000000");
        return result;
    }

    private void sendABTestFinishMsg() {
        // Broadcast within the app after every request, on success and on failure.
        Intent intent = new Intent("ABTEST_REQ_FINISH");
        LocalBroadcastManager.getInstance(FoundationContextHolder.getContext()).sendBroadcast(intent);
    }

    /**
     * True before any response, or once five minutes have passed. The absolute value keeps a
     * backward clock change from blocking the check forever.
     */
    private static boolean isValidTimeInterval() {
        if (lastReqTimeStamp == -1) {
            return true;
        }
        long currentTimeStamp = System.currentTimeMillis();
        long difference = Math.abs(currentTimeStamp - lastReqTimeStamp);
        return difference >= intervalTime;
    }

    @Override
    public void logCustomerABTestInfo(String expcode, String expResult, Map<String, String> extraParam) {
        if (TextUtils.isEmpty(expcode)) {
            return;
        }
        Map<String, Object> ubtParams = new HashMap<>();
        if (extraParam != null && !extraParam.isEmpty()) {
            ubtParams.putAll(extraParam);
        }

        ubtParams.put("ExpCode", expcode);
        ubtParams.put("ExpResult", expResult);
        ubtParams.put("AppId", AppInfoConfig.getAppId());
        ubtParams.put("SystemCode", AppInfoConfig.getSystemCode());
        ubtParams.put("ClientVersion", AppInfoConfig.getAppInnerVersionCode());
        ubtParams.put("SourceID", AppInfoConfig.getSourceId());
        ubtParams.put("UserID", AppInfoConfig.getUserId());
        ubtParams.put("ClientCode", AppInfoConfig.getClientId());
        ubtParams.put("IsManual", "1");
        UBTLogUtil.logTrace("o_abtest_expresult", ubtParams);
        if (isInIBUApp()) {
            UBTLogUtil.logDevTrace("o_abtest_success", ubtParams);
        }
    }

    private boolean isInIBUApp() {
        return AppInfoUtil.isInIBUApp();
    }

    private boolean isIBUEnableCacheExpire() {
        return isInIBUApp();
    }

    /**
     * All four conditions must hold: IBU app, a success time recorded, expiry not disabled by
     * config, and an age over seven days. A response 8 days old gives 691,200,000 > 604,800,000,
     * so lookups report null.
     */
    private boolean cachedABTestIsExpired() {
        long cachedTS = getLastSuccessResponseTS();
        return isIBUEnableCacheExpire() && cachedTS > 0 && isEnableExpireCacheABTestForIBU() && System.currentTimeMillis() - cachedTS > DefaultExpireTime;
    }

    /**
     * Expiry stays on by default, and also when reading the config throws; only "disableExpire":
     * true in BaseABTestConfig turns it off.
     */
    private boolean isEnableExpireCacheABTestForIBU() {
        if (!isIBUEnableCacheExpire()) {
            return false;
        }

        boolean enable = true;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mcCfgModel = CtripMobileConfigManager.getMobileConfigModelByCategory("BaseABTestConfig");
            if (mcCfgModel != null && mcCfgModel.configJSON() != null) {
                enable = !mcCfgModel.configJSON().optBoolean("disableExpire", false);
            }
        } catch (Exception e) {
            LogUtil.e("CtripABTestingManager", "isEnableCacheABTestForIBU exception", e);
        }

        return enable;
    }

    /**
     * Off by default; only "reduceABSuccess": true in BaseABTestConfig switches on the per-code
     * trace cap.
     */
    private boolean reduceABTestSuccessForIBU() {
        boolean enable = false;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mcCfgModel = CtripMobileConfigManager.getMobileConfigModelByCategory("BaseABTestConfig");
            if (mcCfgModel != null && mcCfgModel.configJSON() != null) {
                enable = mcCfgModel.configJSON().optBoolean("reduceABSuccess", false);
            }
        } catch (Exception e) {
            LogUtil.e("CtripABTestingManager", "isEnableCacheABTestForIBU exception", e);
        }

        return enable;
    }

    @Override
    public void init(ABTestFilter abTestFilter) {
        // The filter is held in a static field, so it applies to every lookup in the process.
        this.abTestFilter = abTestFilter;
    }

}
