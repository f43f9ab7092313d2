package ctrip.android.reactnative.preloadv2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.annotations.UnstableReactNativeAPI;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.modules.core.TimingModule;
import com.facebook.react.modules.statusbar.StatusBarModule;
import com.facebook.react.runtime.BindingsInstaller;
import com.facebook.react.runtime.BridgelessReactContext;
import com.facebook.react.runtime.JSRuntimeFactory;
import com.facebook.react.runtime.ReactHostDelegate;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactSurfaceImpl;
import com.facebook.react.runtime.hermes.HermesInstance;
import com.trip.crn.components.CRNCoreComponentsRegistry;
import com.trip.crn.modules.CRNCoreTurboModuleManagerDelegate;

import ctrip.android.basebusiness.activity.ActivityIdentifyInterface;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageDownloadListener;
import ctrip.android.pkg.PackageError;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageDebugUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.android.reactnative.manager.CRNBundleManager;
import ctrip.android.reactnative.manager.CRNInitializer;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNJSExecutorManager;
import ctrip.android.reactnative.manager.CRNReactHostCacheManager;
import ctrip.android.reactnative.modules.NativePageModule;
import ctrip.android.reactnative.modules.NativeToastModule;
import ctrip.android.reactnative.modules.NativeUserBaseModule;
import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.android.reactnative.utils.FontUtils;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.crn.instance.CRNLoadLibrariesEntry;
import ctrip.crn.instance.CRNLoadReportListener;
import ctrip.crn.instance.CRNPageInfo;
import ctrip.crn.instance.CRNReactContextLoadedListener;
import ctrip.crn.instance.JSExecutorType;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.remote.RemotePackageEffectiveTraceManager;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton reached through getInstance, since the constructor is private. Per-page preload state
 * lives in the instance fields, while the locks, the trace-id map and the report listener below
 * are static and shared with the nested step classes.
 */
@ProguardKeep
public class CRNInstanceManagerV2 {
    private static final String TAG = "CRNReactNative";
    /**
     * JS device event that tells a running common instance which business module to load;
     * EmitRenderMessageOperation retries it once after 20 ms if the first emit fails.
     */
    private static final String TOGGLE_LOAD_MODULE = "ToggleLoadModule";
    /**
     * Event that passes the page URL, its parsed query and extra parameters to JS;
     * runCRNApplication also re-sends it when a finished preload is reused with new parameters.
     */
    private static final String PRELOAD_SEND_EVENT = "PreloadInstanceEvent";
    /**
     * Upper bound for each cost written to the preload-finish metric; a step that took 35000 ms is
     * logged as 20000.
     */
    private static final int MAX_COST_VALUE = 20*1000; // 20 seconds.
    /**
     * Serializes checks and installs of the rn_common package across all worker threads and the
     * warm-instance builder, so two of them never install it at the same time.
     */
    private static final Object mSyncCommmonObj = new Object();
    /**
     * Serializes install, delete and version checks of business packages across worker threads.
     */
    private static final Object mSyncBusinessObj = new Object();
    /**
     * Guards mCurrentBundleLoadingList, which is a plain ArrayList.
     */
    private static final Object mSyncBundleStateObj = new Object();
    /**
     * Guards compound operations on mReadyInstanceList such as find-then-remove and
     * check-then-add, which the copy-on-write list alone would not make atomic.
     */
    private static final Object mSyncPreloadCommonObj = new Object();
    /**
     * Makes business bundle loading into hosts happen one load at a time across all workers,
     * retries included.
     */
    private static final Object mSyncLoadBundleObj = new Object();
    /**
     * Guards compound operations on mPreloadInstanceMap such as remove-then-put and scans that
     * pick an entity.
     */
    private static final Object mSyncRunPreloadObj = new Object();
    /**
     * Per-product trace id: the first getTraceId call for a product stores the current time, and
     * every later call for that product returns the same value.
     */
    private static final ConcurrentHashMap<String, Long> mRemoteTraceIdMap = new ConcurrentHashMap<>();

    // 页面加载完成后的性能统计
    private static final CRNLoadReportListener mPerformanReportListener = new CRNLoadReportListener() {
        // Report listener attached to every host built here. When a page's component has loaded,
        // it turns the costs stored on the CRNInstanceInfo into a render time, logs and uploads
        // metrics, traces the remote package, tells JS and records the outcome on the UI watch
        // entry.
        @Override
        public void onLoadComponentTime(ReactHostImpl reactHost, long loadComponentTime, long delayAppearTime) {
            // The costs are read from the host's info, which SuccessCallbackOperation filled from
            // the entity; without that info nothing can be reported.
            CRNInstanceInfo crnInstanceInfo = reactHost.getCRNInstanceInfo();
            if (crnInstanceInfo == null) {
                return;
            }
            String productName = CRNURL.getProductName(crnInstanceInfo.businessURL);
            // Render time runs from entering the view to render done, in milliseconds.
            double renderTime = crnInstanceInfo.renderDoneTime - crnInstanceInfo.enterViewTime;
            // A positive appear delay is subtracted only when it is smaller than the render time:
            // render 1500 and delay 300 give 1200, while a delay of 2000 leaves 1500 unchanged.
            if (delayAppearTime > 0) {
                double delayTime = delayAppearTime;
                if (renderTime > delayTime) {
                    renderTime -= delayTime;
                }
            }
            // The console line is written only outside production or when extended logging is on;
            // all values are converted from milliseconds to seconds, e.g. 2350 ms prints as 2.35.
            if (!Env.isProductEnv() || LogUtil.xlgEnabled()) {
                String format = "[CRN Performance -" + crnInstanceInfo.jsExecutorType
                        + "]-%s:pkgLoadTime=[%.2f], loadCommonCostTime=[%.2f], getCommonCostTime=[%.2f], bizRenderTime=[%.2f], totalTime=[%.2f]";
                Double pkgLoadTime = (crnInstanceInfo.mInstallCommonPkgCost + crnInstanceInfo.mInstallBusinessPkgCost) / 1000.0;
                Double loadCommonCostTime = (crnInstanceInfo.mPrepareInstanceCost + crnInstanceInfo.mCreateCommonInstanceCost) / 1000.0;
                Double getCommonCostTime = crnInstanceInfo.mAllPreloadInstanceCost / 1000.0;
                Double bizRenderTime = renderTime / 1000.0;
                // The total adds the whole preload duration measured by
                // StartCRNApplicationOperation to the render time.
                Double totalTime = (crnInstanceInfo.mAllPreloadInstanceCost + renderTime) / 1000.0;
                LogUtil.e(String.format(format, productName, pkgLoadTime, loadCommonCostTime, getCommonCostTime,
                        bizRenderTime, totalTime));
            }
            // The uploaded metric carries the same figures in milliseconds, with the render time
            // as the metric's value.
            HashMap<String, Object> metaData = new HashMap<>();
            metaData.put("renderTime", renderTime);
            metaData.put("delayAppearTime", delayAppearTime);
            metaData.put("pkgLoadTime", crnInstanceInfo.mInstallCommonPkgCost + crnInstanceInfo.mInstallBusinessPkgCost);
            metaData.put("getInstanceTime", crnInstanceInfo.mAllPreloadInstanceCost);
            metaData.put("commonPreLoadTime",
                    crnInstanceInfo.mPrepareInstanceCost + crnInstanceInfo.mCreateCommonInstanceCost);
            metaData.put("totalTime", crnInstanceInfo.mAllPreloadInstanceCost + renderTime);
            metaData.put("from", "CRNBaseFragmentV2");
            CRNLogUtil.logCRNMetrics(reactHost, null, "o_crn_load_success", Double.valueOf(renderTime), metaData);
            // getTraceId returns the id first stored for this product, so the load-start and
            // success traces of one product share an id.
            RemotePackageEffectiveTraceManager.traceCRNRemotePackageEffectiveSuccess(CRNInstanceManagerV2.getTraceId(productName),
                    productName, crnInstanceInfo == null ? null : crnInstanceInfo.businessURL,
                    crnInstanceInfo != null ? crnInstanceInfo.inUseProductPkgId : null);
            WritableMap eventData = Arguments.createMap();
            eventData.putDouble("time", renderTime);
            // Lets the page's JS learn its render time through CRNLoadSuccessEvent.
            CRNInstanceManagerV2.getInstance().emitDeviceEventMessage(reactHost, "CRNLoadSuccessEvent", eventData);
            // Passes the render time in seconds as the first-content time.
            logLoadSuccessStep(reactHost, crnInstanceInfo, renderTime / 1000.0);
        }

        // Records the load outcome on the UI watch entry of the current foreground activity; it
        // returns when there is no activity, no entry or no info.
        private void logLoadSuccessStep(ReactHostImpl reactHost, CRNInstanceInfo crnInstanceInfo, double fcpTime) {
            Activity currentActivity = FoundationContextHolder.getCurrentActivity();
            if (currentActivity == null) {
                return;
            }
            WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(currentActivity);
            if (watchEntry == null || crnInstanceInfo == null) {
                return;
            }
            watchEntry.setCrnFCPTime(fcpTime);
            // Only a Dirty instance counts as success. EmitRenderMessageOperation sets Dirty once
            // the render message is delivered, so Ready, Loading and Error states are all reported
            // as a failed load.
            if (crnInstanceInfo.instanceState != CRNInstanceState.Dirty) {
                watchEntry.setCrnLoadStep("crn_load_fail");
            } else {
                watchEntry.setCrnLoadStep("crn_load_success");
            }
            // Adds the JS runtime name and a business type label: Hermes instances report "v6",
            // all others "v5".
            if (reactHost != null && reactHost.getCRNInstanceInfo() != null) {
                Map<String, String> extParams = new HashMap<>();
                extParams.put("jsRuntime", crnInstanceInfo.jsExecutorType.name());
                reactHost.isCombineBundleMode();
                if (crnInstanceInfo.jsExecutorType == JSExecutorType.HERMES) {
                    watchEntry.setCRNLoadBusinessType("v6");
                } else {
                    watchEntry.setCRNLoadBusinessType("v5");
                }
                watchEntry.setExtParams(extParams);
            }
        }

        // The bridge-based overload does nothing; only hosts of type ReactHostImpl report here.
        @Override
        public void onLoadComponentTime(ReactInstanceManager reactInstanceManager, long loadComponentTime, long delayAppearTime) {
        }
    };
    /**
     * Becomes true only after every component native library has loaded; if any load throws it
     * stays false, so the next instance build tries them all again.
     */
    private static boolean isLoaded = false;
    /**
     * Time of the last scheduled warm-instance build, used by preloadCommonReadyReactInstance to
     * drop non-direct requests that arrive within 500 ms; volatile because it is read and written
     * from different threads.
     */
    private volatile long mLastCreateReadyInstance = 0;

    /**
     * Callbacks waiting for a preload outcome, keyed by mark key; written by
     * registCRNReactInstanceCallback and read by the success and error steps on the UI thread.
     */
    private final HashMap<String, ICRNPreloadInstanceCallback> mCallbackMap;
    /**
     * Step observers keyed by mark key; in this class only LoadBusinessBundleOperation's
     * constructor reports to them.
     */
    private final ConcurrentHashMap<String, ICRNPreloadOptCallback> mOptCallbackMap;
    /**
     * Every preload entity by mark key, from registration in startCRNApplication until a callback
     * registration takes it out or it is released.
     */
    private final ConcurrentHashMap<String, CRNPreloadInstanceEntity> mPreloadInstanceMap;
    /**
     * Warm common hosts in Ready state. New ones go in at index 0, so a lookup takes the most
     * recently added first.
     */
    private final List<ReactHostImpl> mReadyInstanceList;
    /**
     * Names of products whose business bundle is being loaded right now;
     * PrepareBusinessPackageOperation reads it so it does not schedule a reinstall of a package
     * that is mid-load.
     */
    private final List<String> mCurrentBundleLoadingList;
    /**
     * Observers told when a preload is used; copy-on-write so notification can iterate while
     * others register.
     */
    private final List<ICRNPreloadUsageCallback> mPreloadUsageCallback;

    /**
     * Runs the one-time React Native initializer, builds the containers and registers an activity
     * lifecycle hook that only acts when an activity is destroyed.
     */
    private CRNInstanceManagerV2() {
        CRNInitializer.doInitializeOnce();

        mCallbackMap = new HashMap<>();
        mOptCallbackMap = new ConcurrentHashMap<>();
        mPreloadInstanceMap = new ConcurrentHashMap<>();

        // 预启动相关
        mReadyInstanceList = new CopyOnWriteArrayList<>();
        // Not thread-safe by itself; every access goes through the three bundle-loading methods,
        // which hold mSyncBundleStateObj.
        mCurrentBundleLoadingList = new ArrayList<>();

        mPreloadUsageCallback = new CopyOnWriteArrayList<>();

        // Registered once per process, because the singleton is built once.
        FoundationContextHolder.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only activities that expose an identify code can own preload entities.
                if (!(activity instanceof ActivityIdentifyInterface)) {
                    return;
                }
                String activityIdentifyCode = ((ActivityIdentifyInterface) activity).getActivityIdentifyCode();
                if (TextUtils.isEmpty(activityIdentifyCode)) {
                    return;
                }
                // Held so that no pipeline inserts or removes entities while this scan releases
                // them.
                synchronized (mSyncRunPreloadObj) {
                    try {
                        for (ConcurrentHashMap.Entry<String, CRNPreloadInstanceEntity> entry : mPreloadInstanceMap.entrySet()) {
                            // An entity is handled when it belongs to the destroyed activity, or
                            // when it is "rn_flight_list_dom_zelda" or "rn_flight_list" running in
                            // MIXED mode, which are handled on the destruction of any identified
                            // activity; everything else is skipped.
                            CRNPreloadInstanceEntity instanceEntity = entry.getValue();

                            // 针对2个特殊产品，CRN和Activity的生命周期绑定
                            if (instanceEntity == null
                                    || (!activityIdentifyCode.equals(instanceEntity.mActivityIdentifyCode)
                                    && ((!"rn_flight_list_dom_zelda".equals(instanceEntity.mProductName) && !"rn_flight_list".equals(instanceEntity.mProductName))
                                    || instanceEntity.mAssignJSExecutorType != JSExecutorType.MIXED))
                            ) {
                                continue;
                            }

                            // A pipeline that is still running cannot be torn down here; the flag
                            // makes SuccessCallbackOperation or ErrorCallbackOperation release the
                            // host instead of delivering it.
                            if (instanceEntity.mInstancePreloadStatus == CRNPreloadInstanceEntity.InstancePreloadStatus.PROCESSING) {
                                instanceEntity.isNotWorkingForBusiness = true;
                            } else {
                                // A finished entity is marked in its step trace, removed from the
                                // map, has its pre-rendered surface stopped and its host released.
                                // The two teardowns are guarded separately, so a failing surface
                                // stop still lets the host be released.
                                instanceEntity.mAllTaskStepDesc += "|releasedWithActivity1_" + System.currentTimeMillis();
                                CRNInstanceManagerV2.getInstance().unregistBusinessBundleProcessing(instanceEntity);
                                try {
                                    if (instanceEntity.mReactSurface != null) {
                                        instanceEntity.mReactSurface.stop();
                                    }
                                } catch (Throwable ignore) {
                                }
                                try {
                                    CRNReactHostCacheManager.releaseReactInstance(instanceEntity.mReactHost);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

    /**
     * Holder-class idiom: the instance is created on the first call, and the JVM's class
     * initialization runs that once.
     */
    @ProguardKeep
    public static CRNInstanceManagerV2 getInstance() {
        return CRNReactInstanceManagerHolder.mReactHost;
    }

    /**
     * Same as the four-argument form with no preload info, which means no pre-render and empty
     * page info.
     */
    @ProguardKeep
    public String runCRNApplication(ActivityIdentifyInterface activityIdentifyInterface, CRNURL crnurl,
                                    JSONObject paramsMapJson) {
        return runCRNApplication(activityIdentifyInterface, crnurl, paramsMapJson, null);
    }

    /**
     * 启动RN页面
     * @param activityIdentifyInterface 启动RN页面的Activity
     * @param crnurl schema
     * @param paramsMapJson 传给页面的参数
     * @param preloadInfo 预启动的信息
     * @return 如果有自己的预启动信息, 返回自己的预启动信息
     * 否则新建一个预启动任务并返回其标识
     */
    @ProguardKeep
    public String runCRNApplication(ActivityIdentifyInterface activityIdentifyInterface, CRNURL crnurl,
                                    JSONObject paramsMapJson, CRNPreloadInfo preloadInfo) {
        // Returns the mark key of the preload the caller should attach to, or "" when the request
        // is rejected. URLs that are empty or contain "../" are rejected before anything is
        // registered.
        if (TextUtils.isEmpty(crnurl.urlStr) || crnurl.urlStr.contains("../")) {
            return "";
        }

        // Stored on the entity and read later by doSendPreloadInstanceEvent.
        boolean isActivity = (activityIdentifyInterface instanceof Activity);
        String activityIdentifyCode = activityIdentifyInterface.getActivityIdentifyCode();
        // Entities are matched by activity code, so a caller without one cannot own a preload.
        if (TextUtils.isEmpty(activityIdentifyCode)) {
            return "";
        }

        // 标准化urlStr
        Intent targetIntent = new Intent();
        // The round trip through an Intent normalizes the URL the same way pages read it back, so
        // keys and product names match later lookups.
        RNUtils.fillIntentWithCRNURL(targetIntent, crnurl);
        crnurl = RNUtils.getCRNURLFromIntent(targetIntent);

        //  产品名称
        String productName;

        // Online http URLs are identified by module name and packaged ones by product name;
        // startCRNApplication uses the same rule, which keeps getPreloadInstanceEntity matches
        // consistent.
        if (CtripURLUtil.isOnlineHTTPURL(crnurl.urlStr)) {
            productName = crnurl.getModuleName();
        } else {
            productName = crnurl.getProductName();
        }

        if (TextUtils.isEmpty(productName)) {
            return "";
        }

        // 设置开始预启动RN的标志
        PackageManager.preloadBusinessLoadMap.put(productName, "");

        // 检查是否有可用的预启动数据
        CRNPreloadInstanceEntity preloadInstanceEntity = getPreloadInstanceEntity(activityIdentifyCode, productName);
        // The product is first marked as preload-started in the package manager; then the code
        // looks for an entity of the same activity and product that isPreloadInstanceExist still
        // accepts.
        if (preloadInstanceEntity != null) {
            // A finished, error-free preload with a host is reused as it is, and new parameters
            // are pushed into its running JS instead of starting over.
            if ((preloadInstanceEntity.mInstancePreloadStatus == CRNPreloadInstanceEntity.InstancePreloadStatus.SUCCESSED)
                    && (preloadInstanceEntity.mReactHost != null) && (preloadInstanceEntity.mErrorCode == 0)) {
                if (paramsMapJson != null) {
                    JSONObject sendEventParams = new JSONObject();
                    sendEventParams.put("crnurl", preloadInstanceEntity.mCRNURL.urlStr);
                    // The environment label is picked in the order FAT, UAT, BAOLEI, and otherwise
                    // PRD.
                    sendEventParams.put("envType", (Env.isFAT() ? "FAT" : (Env.isUAT() ? "UAT" : (Env.isBaolei() ? "BAOLEI" : "PRD"))));
                    sendEventParams.put("extra", paramsMapJson);
                    WritableNativeMap writableNativeMap = ReactNativeJson.convertJsonToMap(sendEventParams);
                    // The delivery result is only traced; the key is returned whether or not the
                    // event reached JS.
                    boolean result = emitDeviceEventMessage(preloadInstanceEntity.mReactHost, PRELOAD_SEND_EVENT, writableNativeMap);
                    Map<String, Object> traceMap = new HashMap<>();
                    traceMap.put("result", result);
                    traceMap.put("crnurl", preloadInstanceEntity.mCRNURL.urlStr);
                    traceMap.put("productName", preloadInstanceEntity.mProductName);
                    traceMap.put("type", "sendUpdatePreload");
                    UBTLogUtil.logDevTrace("o_crn_preload_transfer_data", traceMap);
                }
                return preloadInstanceEntity.mMarkInstanceKey;
            } else if (preloadInstanceEntity.mInstancePreloadStatus == CRNPreloadInstanceEntity.InstancePreloadStatus.PROCESSING) {
                preloadInstanceEntity.mUpdateParamsJSON = paramsMapJson;
                return preloadInstanceEntity.mMarkInstanceKey;
            }
        }

        // 不存在预启动实例，直接新建ReactInstance
        Map<String, Object> metrics = new HashMap<>();
        // This metric marks that a new preload had to be created.
        metrics.put("productName", productName);
        metrics.put("type", "create");
        UBTLogUtil.logMetric("o_crn_preload_info", 0, metrics);

        // Continues with no ready-notify callback.
        return startCRNApplication(activityIdentifyCode, crnurl, paramsMapJson, null, preloadInfo, isActivity);
    }

    /**
     * Overload that treats the caller as not being an activity.
     */
    protected String startCRNApplication(String activityIdentifyCode, CRNURL crnurl, JSONObject paramsMapJson,
                                         ICRNInstanceReadyNotify notify, CRNPreloadInfo preloadInfo) {
        return startCRNApplication(activityIdentifyCode, crnurl, paramsMapJson, notify, preloadInfo, false);
    }

    /**
     * Builds and registers the entity, starts its worker thread, blocks until that thread's Looper
     * is ready, then posts the first step. Returns the new key, or "" on rejection or failure.
     */
    protected String startCRNApplication(String activityIdentifyCode, CRNURL crnurl, JSONObject paramsMapJson,
                                         ICRNInstanceReadyNotify notify, CRNPreloadInfo preloadInfo,
                                         boolean isActivity) {
        // Checked here too, because this entry point can be reached without runCRNApplication's
        // checks.
        if (crnurl.urlStr.contains("../")) {
            return "";
        }

        // Created before the try block so the catch can unregister it.
        CRNPreloadInstanceEntity entity = new CRNPreloadInstanceEntity();
        Intent targetIntent = new Intent();
        RNUtils.fillIntentWithCRNURL(targetIntent, crnurl);
        crnurl = RNUtils.getCRNURLFromIntent(targetIntent);

        try {
            // 产生唯一标识码
            String markInstanceKey = UUID.randomUUID().toString();

            // Entity fields come from the caller and the preload info; null info means no page
            // info, no pre-render, no initial bundle and not restored.
            entity.isFromActivity = isActivity;
            // A code containing "_crn_base_reload_" marks a container that already exists, which
            // shortens the pre-render delay in EmitRenderMessageOperation from 50 ms to 5 ms.
            entity.isContainerExist = activityIdentifyCode.contains("_crn_base_reload_"); // 判断页面是否存在
            entity.mCRNPageInfo = preloadInfo != null ? preloadInfo.mCRNPageInfoId : ""; // 预启动的CRNPageID
            // Pre-render happens only when the caller asked for it through the preload info.
            entity.mNeedInitialView = preloadInfo != null && preloadInfo.mEnablePreRender; // 是否开启预渲染
            entity.mMarkInstanceKey = markInstanceKey;
            entity.mActivityIdentifyCode = activityIdentifyCode; // KEY
            // PROCESSING is set before the entity is registered, so lookups during the pipeline
            // treat it as live, and runCRNApplication attaches to it rather than starting another
            // preload.
            entity.mInstancePreloadStatus = CRNPreloadInstanceEntity.InstancePreloadStatus.PROCESSING; // 状态
            entity.mCRNURL = crnurl; // url
            entity.mInitParamsJSON = paramsMapJson; // init参数
            entity.mInitialArgsBundle = preloadInfo != null ? preloadInfo.mInitialBundle : null; // bundle参数
            entity.isFromRestoredAct = preloadInfo != null ? preloadInfo.isFromRestoredAct : false; // 是否保活
            // 在管理器里面注册一个正在工作中的预启动主线程数据
            CRNInstanceManagerV2.getInstance().registBusinessBundleProcessing(entity);
            // Online http URLs skip package preparation; the same test picks the product name and
            // the first step.
            boolean isOnlineURL = CtripURLUtil.isOnlineHTTPURL(crnurl.urlStr);

            // Hands the worker's Looper back to this thread.
            SimpleSettableFuture<Looper> simpleSettableFuture = new SimpleSettableFuture<>();

            // 产品名称
            if (isOnlineURL) {
                // Set after registration; until then the entity has no product name, so map scans
                // by product do not match it.
                entity.mProductName = crnurl.getModuleName();
            } else {
                entity.mProductName = crnurl.getProductName();
            }

            // 开启一个工作线程异步处理预启动任务
            new Thread(new StartCRNApplicationOperation(entity, simpleSettableFuture, notify)).start();

            // Blocks the caller until StartCRNApplicationOperation publishes its Looper.
            Looper runningLooper = simpleSettableFuture.getOrThrow();
            // Without a Looper no step can be posted.
            if (runningLooper == null) {
                return "";
            }
            // Every step posted from here on runs on the worker thread, one at a time, in posting
            // order.
            Handler handler = new Handler(runningLooper);
            // 开始预启动RN任务
            if (isOnlineURL) {
                // Online URLs take a single step that builds a host from the URL; the others start
                // with rn_common preparation in NORMAL mode.
                handler.post(new OnlineReactInstanceOperation(entity));
            } else {
                handler.post(new PrepareCommonPackageOperation(entity, LoadInstanceType.NORMAL));
            }
            // With this key the caller can register a callback through
            // registCRNReactInstanceCallback or check progress.
            return markInstanceKey;
        } catch (Exception e) {
            // 预启动管理器里面不在注册数据了
            CRNInstanceManagerV2.getInstance().unregistBusinessBundleProcessing(entity);
        }
        // Any exception in the block removes the entity from the map and returns "".
        return "";
    }

    /**
     * Body of each pipeline's worker thread. It prepares a Looper, arms the timeout check,
     * publishes the Looper and loops until a success or error step quits it; afterwards it logs
     * the finish metric with capped costs and calls the optional ready notifier.
     */
    private static class StartCRNApplicationOperation extends OperationRunnable {
        /**
         * Completed with the worker's Looper so startCRNApplication can post steps to it.
         */
        private final SimpleSettableFuture<Looper> mDataFuture;
        /**
         * Optional; called on the worker thread after the Looper has quit.
         */
        private final ICRNInstanceReadyNotify mInstanceNotify;
        /**
         * Built once and reused when the timeout is re-armed.
         */
        private Runnable mCheckTimtoutRun;
        /**
         * Set after the loop ends, so a timeout that fires late does nothing.
         */
        private boolean isTaskCompleted;

        /**
         * Schedules the timeout check on the UI thread after the given delay. The check fails the
         * preload with a timeout error if it has not reached SUCCESSED or FAILED by then.
         */
        private void runTimeoutCheckTask(final Looper looper, long timeoutMslSeconds) {
            if(mCheckTimtoutRun == null) {
                mCheckTimtoutRun = new Runnable() {
                    // Allows one extension per operation.
                    private boolean mHadRuned;
                    @Override
                    public void run() {
                        if(isTaskCompleted) return;
                        // If the package is still downloading at the first firing, the check
                        // re-arms itself once for 7000 ms instead of failing. With the default
                        // 9000 ms, a preload still downloading at 9 s fails at 16 s at the latest.
                        if (!mHadRuned && mInstanceEntity.isPackageDownloading) {
                            // 如果当前正在下载请求，重置Timer,防止下载完成之后未执行后续流程或者模块
                            mHadRuned = true;
                            // 扩大timer时间，给下载多一点时间
                            runTimeoutCheckTask(looper, 7000);
                            return;
                        }

                        // Only unfinished preloads are failed; one that already reached SUCCESSED
                        // or FAILED is left alone.
                        if(mInstanceEntity.mInstancePreloadStatus != CRNPreloadInstanceEntity.InstancePreloadStatus.SUCCESSED
                                && mInstanceEntity.mInstancePreloadStatus != CRNPreloadInstanceEntity.InstancePreloadStatus.FAILED) {
                            // The code is -404 if a package download was still in progress and
                            // -1001 otherwise.
                            if (mInstanceEntity.isPackageDownloading) {
                                mInstanceEntity.mErrorCode = -404; // 获取包超时
                            } else {
                                mInstanceEntity.mErrorCode = -1001;
                            }
                            mInstanceEntity.mErrorMessage = "Preload time-out error.";
                            mInstanceEntity.mErrorDetail = "The Preload-Task was not finished quickly enough(>10s).";
                            // Runs the error step on the UI thread with the worker Looper given
                            // explicitly and forceToRemove set, so the host is released whatever
                            // its state, and the worker Looper (not the main one) is quit.
                            UiThreadUtil.runOnUiThread(new ErrorCallbackOperation(looper, mInstanceEntity, true));
                        }
                    }
                };
            }
            // 在线包不做超时检查
            if (mInstanceEntity.mCRNURL.getRnSourceType() != CRNURL.SourceType.Online) {
                if(mCheckTimtoutRun != null) {
                    final long diff = timeoutMslSeconds;
                    // Posted with a delay on the UI thread, so the check runs even while the
                    // worker is busy inside a step.
                    UiThreadUtil.runOnUiThread(mCheckTimtoutRun, diff);
                }
            }
        }

        /**
         * Stores the future and the notifier; OperationRunnable records the step name
         * "StartCRNApplication" on the entity.
         */
        private StartCRNApplicationOperation(CRNPreloadInstanceEntity data, SimpleSettableFuture<Looper> simpleSettableFuture, ICRNInstanceReadyNotify mInstanceNotify) {
            super(data);
            mDataFuture = simpleSettableFuture;
            this.mInstanceNotify = mInstanceNotify;
            isTaskCompleted = false;
        }

        @Override
        public void run() {
            // Refuses to run on the UI thread, because Looper.loop below would block it;
            // startCRNApplication runs it on a new thread.
            if (UiThreadUtil.isOnUiThread()) {
                return;
            }

            // lock on current thread.

            long startedAt = System.currentTimeMillis();
            // A Looper is prepared only if this thread has none yet.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // The default timeout is 9000 ms, raised to 25000 ms in an automation package.
            long timeout = 9000;

            if (ctrip.android.basebusiness.env.Package.isAutomationPackage()) {
                timeout = 25000;
            }

            final Looper currentLooper = Looper.myLooper();

            // nest a thread check for preload instance process.
            runTimeoutCheckTask(currentLooper, timeout);

            // Published after the timer is armed, so the timeout covers every step from the first
            // post onward.
            mDataFuture.set(currentLooper);
            // Returns only when SuccessCallbackOperation or ErrorCallbackOperation quits this
            // Looper; all posted steps run inside this call.
            Looper.loop(); // doing task.

            // unlock on current thread.
            isTaskCompleted = true;

            long finishedAt = System.currentTimeMillis();

            // Whole preload duration from thread start to Looper quit; later copied onto the
            // host's info and used by the load-success report.
            mInstanceEntity.mAllPreloadInstanceCost = (finishedAt - startedAt) * 1.0;

            HashMap<String, Object> logInfo = new HashMap<>();
            logInfo.put("preloadSuccess", mInstanceEntity.mInstancePreloadStatus == CRNPreloadInstanceEntity.InstancePreloadStatus.SUCCESSED);
            logInfo.put("productName", mInstanceEntity.mProductName);
            logInfo.put("crnUrl", mInstanceEntity.mCRNURL.urlStr);
            // Each cost is clamped to MAX_COST_VALUE so outliers do not skew the metric.
            logInfo.put("commonPkgCost", Math.min(mInstanceEntity.mInstallCommonPkgCost, MAX_COST_VALUE));
            logInfo.put("bizPkgCost", Math.min(mInstanceEntity.mInstallBusinessPkgCost, MAX_COST_VALUE));
            logInfo.put("loadBundleCost", Math.min(mInstanceEntity.mLoadBusinessBundleCost, MAX_COST_VALUE));
            logInfo.put("emitRenderCost", Math.min(mInstanceEntity.mEmitRenderMessageCost, MAX_COST_VALUE));
            logInfo.put("instanceCost", Math.min(mInstanceEntity.mPrepareInstanceCost + mInstanceEntity.mCreateCommonInstanceCost, MAX_COST_VALUE));
            logInfo.put("allPreloadCost", Math.min(mInstanceEntity.mAllPreloadInstanceCost, MAX_COST_VALUE));
            logInfo.put("from", "CRNBaseFragmentV2");
            logInfo.put("preloadSteps", mInstanceEntity.mAllTaskStepDesc);
            try {
                // Current number of entities in the map; a failure here is ignored so logging
                // still happens.
                logInfo.put("preloadRNCount", CRNInstanceManagerV2.getInstance().mPreloadInstanceMap.size());
            }catch (Exception e) {

            }
            CRNLogUtil.logCRNMetrics(mInstanceEntity.mReactHost, null, "o_crn_preload_finish",
                    Double.valueOf(mInstanceEntity.mAllPreloadInstanceCost), logInfo);
            // Removes the pending timeout from the UI thread queue once the pipeline is over.
            if(mCheckTimtoutRun != null) {
                ThreadUtils.removeCallback(mCheckTimtoutRun);
            }
            // Called on the worker thread after the Looper has stopped, with the entity in its
            // final state.
            if (mInstanceNotify != null) {
                mInstanceNotify.onCRNInstanceReadyNotify(mInstanceEntity);
            }
        }
    }

    /**
     * 准备公共包工作目录
     */
    private static class PrepareCommonPackageOperation extends OperationRunnable {
        /**
         * True in PRELOAD mode, the warm-instance path. There the finish and error helpers return
         * without posting, because prepareReactInstanceIfNeed calls run directly and then checks
         * the package itself.
         */
        private final boolean mFromPreloadCommon;

        /**
         * PRELOAD marks the warm-instance path; any other type continues the page pipeline.
         */
        private PrepareCommonPackageOperation(CRNPreloadInstanceEntity data, LoadInstanceType type) {
            super(data);
            mFromPreloadCommon = (type == LoadInstanceType.PRELOAD);
        }

        /**
         * Makes sure rn_common is installed and not older than the copy built into the APK.
         * Without a work directory it first tries an install under the lock and, if that fails,
         * deletes the old directory and forces a reinstall; a newer built-in copy also forces one.
         */
        @Override
        public void run() {
            //标志预下载状态为准备工作目录
            markTaskDescription(1);
            // 1 means a reinstall is needed below.
            int state = 0;
            // Checked outside the lock and again inside it, since another worker may have
            // installed the package meanwhile.
            if (!PackageUtil.isExistWorkDirForProduct("rn_common")) {
                synchronized (mSyncCommmonObj) {
                    if (CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist()) { // 公共包已经下载并安装
                        finishToNextOperation();
                        return;
                    }
                    PackageInstallManager.installPackageForProduct("rn_common");
                    if (CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist()) { // 安装后公共包已存在
                        finishToNextOperation();
                        return;
                    }
                    // The install did not produce a usable package, so the old directory is
                    // removed and the download history updated before the retry below.
                    FileUtil.delDir(CRNURL.getRNBundleWorkPathByModuleName("rn_common"));// 删除之前的目录的包
                    PackageInstallManager.updateDownloadHistory("rn_common");
                    Map<String, Object> metaData = new HashMap<>();
                    metaData.put("from", "PreloadInstance");
                    metaData.put("productName", "rn_common");
                    UBTLogUtil.logMetric("o_crn_delete_package", 1, metaData);
                    state = 1;
                }
            }
            // 准备安装包
            markTaskDescription(2);
            // A built-in id newer than the installed one forces a reinstall, e.g. built-in 120
            // over installed 100; an equal or older built-in id leaves the state unchanged.
            String localPkgId = PackageUtil.inApkFullPkgIdForProduct("rn_common");
            PackageModel installedPkg = PackageUtil.getInUsePackageIfo("rn_common");
            // 内置包版本高于正在使用的版本时需要重新安装
            if (installedPkg != null && StringUtil.isNotEmpty(localPkgId) &&
                    StringUtil.toInt(localPkgId) > StringUtil.toInt(installedPkg.packageID)) {
                state = 1;
            }
            //创建工作目录成功标志
            markTaskDescription(3);
            // No reinstall is needed, so step 5 is recorded and the business step follows.
            if ((state != 1)) {
                markTaskDescription(5);
                finishToNextOperation();
                return;
            }
            synchronized (mSyncCommmonObj) {
                // 获取公共包的版本号
                String pkgIDForCommon = PackageUtil.inUsePkgIdForProduct("rn_common");
                mInstanceEntity.mCommonPackageId = pkgIDForCommon;
                int verIDForCommon = StringUtil.toInt(pkgIDForCommon);
                // Installs when the package is missing, the in-use id is not positive, or it is
                // not newer than the built-in id; e.g. in-use 120 with built-in 120 installs
                // again, while in-use 130 goes straight on.
                if (!CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist() || verIDForCommon <= 0 || (verIDForCommon <= StringUtil.toInt(localPkgId))) {
                    markTaskDescription(4);
                    PackageInstallManager.installPackageForProduct("rn_common");
                    if (CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist()) {
                        finishToNextOperation();
                    } else {
                        // If the package is still missing after the install, the preload ends with
                        // -1002.
                        doErrorCallbackOperation(-1002, "Fail to install rn_common package.");
                    }
                } else {
                    finishToNextOperation();
                }
            }
        }

        /**
         * Records the rn_common id and the cost of this step, then posts business package
         * preparation to the same worker Looper; in PRELOAD mode it does nothing.
         */
        private void finishToNextOperation() {
            if (mFromPreloadCommon) {
                return;
            }

            // 获取公共包的版本号
            mInstanceEntity.mCommonPackageId = PackageUtil.inUsePkgIdForProduct("rn_common");

            mFinishOperationTime = System.currentTimeMillis();
            mInstanceEntity.mInstallCommonPkgCost = (mFinishOperationTime - mEntryOperationTime) * 1.0;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new PrepareBusinessPackageOperation(mInstanceEntity));
        }

        /**
         * Clears the cost of this step and records the error before posting the error step; in
         * PRELOAD mode it does nothing.
         */
        private void doErrorCallbackOperation(int errorCode, String errorDetail) {
            if (mFromPreloadCommon) {
                return;
            }
            mFinishOperationTime = 0;
            mInstanceEntity.mInstallCommonPkgCost = 0.0;
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mErrorMessage = "Prepare rn_common failed.";
            mInstanceEntity.mErrorDetail = errorDetail;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }
    }

    /**
     * 准备业务包工作目录
     */
    private static class PrepareBusinessPackageOperation extends OperationRunnable {
        // 是否使用本地
        private volatile AtomicBoolean mUseBackupPkgStatus = new AtomicBoolean(false);
        // 是否使用下载
        private volatile AtomicBoolean mUseDownloadedPkgStatus = new AtomicBoolean(false);

        /**
         * Gets the business package into a work directory whose in-use id is at least the URL's
         * minimum. The routes, in order, are: the test build path, a package already in use, a
         * local-first cached response, a newer server package, a local install, and finally a
         * download with an 8-second local backup. The two atomic flags above decide whether the
         * download result or the backup finishes the step; each checks the other's flag before
         * acting.
         */
        private PrepareBusinessPackageOperation(CRNPreloadInstanceEntity instanceData) {
            super(instanceData);
        }

        @Override
        public void run() {
            // A timeout or an earlier error may already have ended the preload; then no further
            // step is posted.
            if (mInstanceEntity.hasErrorFinished) {
                Log.e(TAG, "Preload operation finished with error step1");
                return;
            }
            markTaskDescription(1);

            CRNURL crnurl = mInstanceEntity.mCRNURL;
            String productName = mInstanceEntity.mProductName;
            // When package download and install are disabled for the URL, a test package is
            // fetched by build id instead; its callbacks continue the chain, so this returns at
            // once.
            if (PackageManager.disablePackageDownloadAndInstall(crnurl.getUrl())) {
                installTestPackageByBuildId();
                return;
            }
            markTaskDescription(2);

            // Minimum usable package id from the URL; the in-use id is compared against it
            // throughout.
            int minUsePkgID = crnurl.minUseablePkgId();
            // 判断作目录是否存在以及版本是否正确
            boolean isExistWorkDirForProduct = PackageUtil.isExistWorkDirForProduct(productName);
            // A package that another instance is using is never replaced; the step finishes with
            // the current files.
            if (isExistWorkDirForProduct && CRNInstanceManager.isProductInUse(productName)) {
                markTaskDescription(12);
                // 如果当前包正在使用过程中直接返回
                finishToNextOperation(false, false);
                return;
            }

            // 工作目录存在但版本低于最低可用版本，且当前未在加载
            boolean isNeedDownloadAndInstall = isExistWorkDirForProduct
                    && minUsePkgID > StringUtil.toInt(PackageUtil.inUsePkgIdForProduct(productName))
                    && !CRNInstanceManagerV2.getInstance().isBusinessBundleLoading(productName);

            // isNeedDownloadAndInstall is true when the directory exists but its id is below the
            // minimum and no bundle load of the product is running, e.g. minimum 200, in-use 180,
            // not loading.
            markTaskDescription(3);
            // A cached server response allows two shortcuts. Local-first keeps the current
            // directory while downloading into the backup in the background; a server id above the
            // minimum goes straight to download.
            if (PackageManager.hasCachedResponsePackageModelFroProductName(productName)) {
                PackageModel packageModelFromServerResponse = PackageManager.packageModelFromServerResponse(productName); // 拿到包的信息
                boolean hasWorkDir = PackageUtil.isExistWorkDirForProduct(productName);
                boolean isLocalEnable = CRNConfig.enableLocalFirst();
                boolean isLocalFirst = packageModelFromServerResponse != null ? packageModelFromServerResponse.isLocalFirst() : false;
                traceDownloadStrategy(hasWorkDir, isLocalEnable, isLocalFirst, productName,isNeedDownloadAndInstall);
                // Local-first needs the config switch, the server flag, an existing directory and
                // a version that is not below the minimum.
                if (isLocalEnable && isLocalFirst && hasWorkDir && !isNeedDownloadAndInstall) {
                    // 本地优先，后台下载到备份目录
                    downloadBusinessToBak(productName);
                    markTaskDescription(11);
                    finishToNextOperation(false, false);
                    return;
                }

                // A server package id above the minimum means the local copy is out of date, so
                // the newest package is downloaded and installed, and this step waits for its
                // callback.
                if (packageModelFromServerResponse != null
                        && packageModelFromServerResponse.getPkgIdAsInter() > minUsePkgID) {
                    downloadAndInstallNewestPackage(productName);
                    return;
                }
            }

            markTaskDescription(4);
            // A directory counts as valid only if it exists and is not below the minimum.
            boolean isValidWorkDir = !isNeedDownloadAndInstall && PackageUtil.isExistWorkDirForProduct(productName);
            // 同步安装包
            synchronized (mSyncBusinessObj) {
                // Another worker may have installed a good version meanwhile; it is used if its id
                // now meets the minimum.
                if (!isValidWorkDir && PackageUtil.isExistWorkDirForProduct(productName) &&
                        StringUtil.toInt(PackageUtil.inUsePkgIdForProduct(productName)) >= minUsePkgID) {
                    finishToNextOperation(false, false);
                    return;
                }
                // The install result is passed on as isPkgInstalled only when the installed id
                // meets the minimum.
                boolean installSuccess = PackageInstallManager.installPackageForProduct(productName);
                if ((PackageUtil.isExistWorkDirForProduct(productName)) &&
                        (StringUtil.toInt(
                                PackageUtil.inUsePkgIdForProduct(productName)) >= minUsePkgID)) {
                    finishToNextOperation(false, installSuccess);
                    return;
                }
            }

            // No local route worked, so the step waits for a download.
            markTaskDescription(5);
            downloadAndInstallNewestPackage(productName);
        }

        /**
         * Logs the package strategy. It is "local" when a work directory exists and local-first is
         * both enabled and requested, otherwise "remote"; the below-minimum state is logged
         * separately as illegalPackage. Errors are ignored.
         */
        private void traceDownloadStrategy(boolean hasWorkDir, boolean isLocalEnable, boolean isLocalFirst, String productName, boolean isNeedDownloadAndInstall) {
            try {
                Map<String, Object> metaData = new HashMap<>();
                metaData.put("productName", productName);
                metaData.put("isExistPkg", hasWorkDir ? "1" : "0");
                metaData.put("enableLocalFirst", isLocalEnable ? "1" : "0");
                metaData.put("isLocalFirst", isLocalFirst ? "1" : "0");
                // 过期包，低于最低可用版本
                metaData.put("illegalPackage", isNeedDownloadAndInstall ? "1" : "0");
                metaData.put("strategy", hasWorkDir && isLocalEnable && isLocalFirst ? "local" : "remote"); // 优先加载本地
                UBTLogUtil.logMetric("o_crn_package_strategy", 0, metaData);
            } catch (Exception ignore) {

            }
        }

        /**
         * Test path driven by the URL's build id. If that build is already installed it is reused;
         * otherwise the work directory is deleted and the build downloaded and installed, with
         * fallbacks when the install reports an error.
         */
        private void installTestPackageByBuildId() {
            final CRNURL crnurl = mInstanceEntity.mCRNURL;
            final Context context = FoundationContextHolder.context;
            String buildid = PackageManager.getPkgBuildId(crnurl.getUrl());
            final String finalBuildid = buildid;
            PackageDebugUtil.fetchPkgInfoDatasByBuildId(finalBuildid, new PackageDebugUtil.FetchPackageDataCallBack() {
                @Override
                public void onFetchPkgInfoDatas(ArrayList<PackageDebugUtil.PackageDevModel> packageDevModels, String errorMsg) {
                    // Without package info for the build id the preload ends with -2001.
                    if (packageDevModels == null || packageDevModels.isEmpty() || packageDevModels.get(0) == null) {
                        finishToErrorCallbackOperation(-2001,
                                "Fetch test package error. url:" + crnurl.getUrl() + ";buildid:" + finalBuildid + ";errorMsg:" + errorMsg, false);
                        return;
                    }

                    // qa测试包
                    PackageDebugUtil.PackageDevModel packageDevModel = packageDevModels.get(0);
                    final String pkgName = packageDevModel.packageCode;
                    String installBuildID = PackageDebugUtil.getCurrentBuildId(pkgName);
                    // An installed build id of "null" means nothing has been installed yet.
                    if (!"null".equalsIgnoreCase(installBuildID) && packageDevModel.buildId.equals(installBuildID)) {
                        finishToNextOperation(true, false);
                        return;
                    }

                    // The old directory is removed before the test package is installed.
                    deleteWorkDirAndUploadDeleteMetrics(crnurl.getProductName(), "TestPackageByBuildIdV2");

                    // 下载测试包并安装
                    PackageDebugUtil.downloadPackageAndInstall(packageDevModel, new PackageDebugUtil.DownloadAndInstallPkgCallBack() {
                        @Override
                        public void onDownloadFailure(String message) {
                            finishToErrorCallbackOperation(-2002,"Fail to download test package. url:" + crnurl.getUrl() + ";buildid:" + finalBuildid, false);
                        }

                        @Override
                        public void onCompleteInstall(PackageError error, String message) {
                            boolean isInstalled = true;
                            // On an install error, a URL-based install is tried.
                            if (error != PackageError.None) {
                                isInstalled = PackageInstallManager.installPackagesForURL(context, crnurl.urlStr);
                            }
                            if (isInstalled) {
                                finishToNextOperation(true, true);
                            } else {
                                // If that also failed, a plain product install is tried when no
                                // directory exists. The result is accepted only when the in-use id
                                // equals the requested build id string.
                                String productName = crnurl.getProductName();
                                boolean isExistWorkDirForProduct = PackageUtil.isExistWorkDirForProduct(productName);
                                if (!isExistWorkDirForProduct) {
                                    boolean result = PackageInstallManager.installPackageForProduct(productName);
                                    isInstalled = result;
                                    isExistWorkDirForProduct = PackageUtil.isExistWorkDirForProduct(productName);
                                }
                                if (isExistWorkDirForProduct) {
                                    String pkgID = PackageUtil.inUsePkgIdForProduct(productName);
                                    Log.e("ReactNative", "Install test packageID:" + pkgID + ", needToInstallPkgID:" + finalBuildid);
                                    if (pkgID != null && pkgID.equalsIgnoreCase(finalBuildid)) {
                                        finishToNextOperation(true, isInstalled);
                                        return;
                                    }
                                }
                                // -2003 means the test package was downloaded but could not be
                                // used.
                                finishToErrorCallbackOperation(-2003,"Fail to download test package. url:" + crnurl.getUrl() + ";buildid:" + finalBuildid, true);
                            }
                        }
                    });
                }
            });
            return;
        }

        /**
         * Deletes the product's work directory under the business lock; the history update and
         * metric happen only if something was deleted.
         */
        private void deleteWorkDirAndUploadDeleteMetrics(String productName, String from) {
            boolean hasDeleted;
            synchronized (mSyncBusinessObj) {
                if (PackageUtil.isExistWorkDirForProduct(productName)) {
                    FileUtil.delDir(CRNURL.getRNBundleWorkPathByModuleName(productName));
                    hasDeleted = true;
                } else {
                    hasDeleted = false;
                }
            }
            if (hasDeleted) {
                PackageInstallManager.updateDownloadHistory(productName);
                Map<String, Object> metaData = new HashMap<>();
                metaData.put("from", from);
                metaData.put("productName", productName);
                UBTLogUtil.logMetric("o_crn_delete_package", 1, metaData);
            }
        }

        /**
         * Shorthand for success with no deleted package and resources not ignored.
         */
        private void finishToNextOperation(boolean isPkgDownloaded, boolean isPkgInstalled) {
            finishToNextOperation(isPkgDownloaded, isPkgInstalled, false, false);
        }

        /**
         * Single exit for a successful business step. It clears the downloading state so the
         * timeout no longer extends, records flags, costs and the in-use id, and posts dependency
         * preparation.
         */
        private void finishToNextOperation(boolean isPkgDownloaded, boolean isPkgInstalled, boolean hasDeletePkg, boolean ignoreRNRes) {
            mInstanceEntity.isPackageDownloading = false;
            // Bit 0 marks a download and bit 1 an install, so both together give 3.
            if (isPkgDownloaded) {
                mInstanceEntity.pkgInstallOrDownloadInfo |= (1 << 0);
            }
            if (isPkgInstalled) {
                mInstanceEntity.pkgInstallOrDownloadInfo |= (1 << 1);
            }

            mFinishOperationTime = System.currentTimeMillis();
            mInstanceEntity.businessPkgDownloadTime = mFinishOperationTime;
            mInstanceEntity.isPackageDownload = isPkgDownloaded;
            mInstanceEntity.isPackageInstalled = isPkgInstalled;
            // Measured from the construction of this step, so it includes any download wait.
            mInstanceEntity.mInstallBusinessPkgCost = mFinishOperationTime - mEntryOperationTime;
            mInstanceEntity.mBusinessPackageId = PackageUtil.inUsePkgIdForProduct(mInstanceEntity.mProductName);
            mInstanceEntity.hasDeletePkg = hasDeletePkg;
            mInstanceEntity.ignoreRNRes = ignoreRNRes;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new PrepareBusinessCommonPackageOperation(mInstanceEntity));
        }

        /**
         * Shorthand with sub-code 0.
         */
        private void finishToErrorCallbackOperation(int errorCode, String errorDetail, boolean isPackageDownload) {
            finishToErrorCallbackOperation(errorCode, errorDetail, isPackageDownload, 0);
        }

        /**
         * @param subCode           下载相关错误码，详见Error
         */
        private void finishToErrorCallbackOperation(int errorCode, String errorDetail, boolean isPackageDownload, int subCode) {
            // Records the error on the entity, clears the package flags and posts the error step
            // through getCurrentThreadHandler, so it runs on the Looper of the thread calling
            // this.
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mSubCode = subCode;
            mInstanceEntity.mErrorMessage = "Prepare rn_business.bundle failed.";
            mInstanceEntity.mErrorDetail = errorDetail;
            mInstanceEntity.isPackageDownload = isPackageDownload;
            mInstanceEntity.isPackageInstalled = false;
            mInstanceEntity.isPackageDownloading = false;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }

        /**
         * Background download of a newer package into the backup location while the current one
         * stays in use. The product is first added to PackageInstallManager's
         * ignore-direct-install set. The result is only logged, and an error with code 0 is logged
         * as -1011.
         */
        private void downloadBusinessToBak(String productName) {
            PackageInstallManager.addIgnoreInstallWorkDirectlyForProduct(productName);

            PackageManager.downloadNewestPackageForProduct(productName, true, mInstanceEntity.mCRNURL.minUseablePkgId(), new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(PackageModel packageModel, ctrip.android.pkg.Error e) {
                    super.onPackageDownloadCallback(packageModel, e);
                    Map<String,Object> map = new HashMap<>();
                    map.put("productName", mInstanceEntity.mProductName);
                    if (e != null) {
                        int errorCode = e.code == 0 ? -1011 : e.code;
                        map.put("errorCode", errorCode);
                        map.put("isSuccess", "0");
                    } else {
                        map.put("isSuccess", "1");
                    }
                    UBTLogUtil.logMetric("o_crn_download_delay", 0, map);
                }
            });
        }

        /**
         * Starts the download of the newest package and arms the backup. The listener hands its
         * result to the worker thread, where it is checked, installed if needed and turned into
         * either success or an error code.
         */
        private void downloadAndInstallNewestPackage(final String productName) {
            // Makes the timeout check extend once instead of failing while this download is
            // pending.
            mInstanceEntity.isPackageDownloading = true;
            final CRNURL crnURL = mInstanceEntity.mCRNURL;
            final int minUsePkgID = crnURL.minUseablePkgId();
            // 子线程handler
            final Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            // The backup runs on this worker after 8 seconds unless the download has already
            // succeeded.
            downloadAndInstallBackupOption(productName, minUsePkgID);

            // Optional pkgDownloadTimeout query value; when it is absent or cannot be parsed, it
            // stays -1.
            int pkgDownloadTimeout = -1;
            if (crnURL != null && !TextUtils.isEmpty(crnURL.urlStr) && crnURL.urlStr.contains("pkgDownloadTimeout")) {
                try {
                    pkgDownloadTimeout = Integer.parseInt(Uri.parse(crnURL.urlStr).getQueryParameter("pkgDownloadTimeout"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PackageDownloadListener packageDownloadListener = new PackageDownloadListener() {
                @Override
                public void onPackageDownloadCallback(final PackageModel pm, final ctrip.android.pkg.Error e) {
                    // The callback is ignored when the listener reports it was already invoked.
                    if (isInvoked()) {
                        return;
                    }
                    super.onPackageDownloadCallback(pm, e);
                    //服务端匹配到版本,标志发起下载任务
                    markTaskDescription(6);
                    // A download counts only when the model is marked as downloaded from the
                    // server and there is no error; setting the flag also keeps a backup that has
                    // not run yet from acting.
                    boolean isDownloaded = (pm != null && pm.isDownloadedFromServer && e == null);

                    if (isDownloaded) {
                        mUseDownloadedPkgStatus.set(true);
                    }
                    //标志下载回来
                    markTaskDescription(7);
                    // Error code -401 is treated as a timeout.
                    final boolean timeout = (e != null && e.code == -401);
                    final boolean downloadResult = isDownloaded;
                    final boolean isTimeout = timeout;

                    // anytime, there will has maybe only one task to doing in single-thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Result handling is posted to the worker so it runs between steps; it
                            // is dropped when the backup has already taken over.
                            if(mUseBackupPkgStatus.get()) {
                                return;
                            }
                            //下载任务不是一步,标志单线程里面处理下载任务结果
                            markTaskDescription(8);
                            boolean hasDeletePkg = false;
                            boolean ignoreRNRes = false;
                            if (pm != null) {
                                hasDeletePkg = pm.hasDeletePkg;
                                ignoreRNRes = pm.ignoreRNRes;
                            }
                            //不合法版本：有目录但版本低于最低可用版本
                            boolean inValidPackage = false;
                            try {
                                boolean isExistWorkDirForProduct = PackageUtil.isExistWorkDirForProduct(productName);
                                // In-use id after the download; e.g. a downloaded package 205 with
                                // in-use id 205 passes.
                                int nVer = StringUtil.toInt(PackageUtil.inUsePkgIdForProduct(productName));
                                //如果下载成功的版本适配，直接进入下一步
                                if (downloadResult && isExistWorkDirForProduct && nVer >= pm.getPkgIdAsInter()) {
                                    finishToNextOperation(true, false, hasDeletePkg, ignoreRNRes);
                                    return;
                                }

                                // A directory with a positive id below the minimum makes the
                                // package invalid, which selects -402 below.
                                inValidPackage = isExistWorkDirForProduct && nVer > 0 && minUsePkgID > nVer;

                                markTaskDescription(9);
                                // 重置目录是否存在,因为上面进入这个代码块需要一段时间
                                isExistWorkDirForProduct = PackageUtil.isExistWorkDirForProduct(productName);
                                // 同步安装包
                                synchronized (mSyncBusinessObj) {
                                    // A directory that appeared while waiting is used if its id
                                    // meets the minimum.
                                    if (!isExistWorkDirForProduct && PackageUtil.isExistWorkDirForProduct(productName)) {
                                        // 判断是否在等待时候安装了版本
                                        int _nVer = StringUtil.toInt(
                                                PackageUtil.inUsePkgIdForProduct(productName));
                                        if (_nVer > 0 && _nVer >= minUsePkgID) {
                                            finishToNextOperation(downloadResult, false, hasDeletePkg, ignoreRNRes);
                                            return;
                                        }
                                        // 目录存在但版本不合法
                                        inValidPackage = true;
                                    }

                                    // Last try: install whatever is available and accept it if its
                                    // id is positive and not below the minimum.
                                    boolean installSuccess = PackageInstallManager.installPackageForProduct(productName);
                                    if (PackageUtil.isExistWorkDirForProduct(productName)) {
                                        int installedVer = StringUtil.toInt(PackageUtil.inUsePkgIdForProduct(productName));
                                        if (installedVer > 0 && installedVer >= minUsePkgID) {
                                            finishToNextOperation(downloadResult, installSuccess, hasDeletePkg, ignoreRNRes);
                                            return;
                                        }
                                        inValidPackage = true;
                                    }
                                }
                            } catch (Throwable ignore) {
                            }

                            // 包不存在以及包不合法
                            markTaskDescription(10);
                            // From here on the preload fails, and the download error decides the
                            // code.
                            mInstanceEntity.isPackageDownloading = false;
                            // A timeout gives -404.
                            if (isTimeout) {
                                finishToErrorCallbackOperation(-404,
                                        "Fail to download&install(" + productName + ") package. Timeout Error: errorCode:" + e.code + ", errorMessage:" + e.desc, true, 0);
                            } else if (e == null || e.code == -1) {
                                // With no error object, or code -1, the work directory and cached
                                // response are removed and -407 is reported, with the download
                                // code kept as sub-code.
                                int subCode = e != null ? e.code : 0;
                                deletePkgWhenError(productName);
                                finishToErrorCallbackOperation(-407,
                                        "Fail to download&install(" + productName + ") package. Unknown Error", true, subCode);
                            } else {
                                // The default is -403, refined by the download code: an invalid
                                // version or -1011, -30002, -30003 give -402; -102 to -106, -1012,
                                // -1013 give -401; -1002, -1003, -1015 give -405; -10018, -10019
                                // give -406. E.g. code -104 gives -401 with sub-code -104.
                                int errorCode = -403;
                                String errorDetail = "Fail to download(" + productName + ") package. Download fail: errorCode:" + e.code + ", errorMessage:" + e.desc;
                                if (inValidPackage || e.code == -1011 || e.code == -30002 || e.code == -30003) {
                                    errorCode = -402;
                                    errorDetail = "Fail to download&install(" + productName + ") package. Wrong Version: errorCode:" + e.code + ", errorMessage:" + e.desc;
                                } else if (e.code == -102 || e.code == -103 || e.code == -104 || e.code == -105
                                        || e.code == -106 || e.code == -1012 || e.code == -1013) {
                                    errorCode = -401;
                                } else if (e.code == -1002 || e.code == -1003 || e.code == -1015) {
                                    errorCode = -405;
                                } else if (e.code == -10018 || e.code == -10019) {
                                    errorCode = -406;
                                }
                                finishToErrorCallbackOperation(errorCode, errorDetail, true, e.code);
                            }
                        }
                    });
                }
            };

            // A minimum id other than -1 downloads against that minimum; otherwise the download
            // uses the optional timeout from the URL.
            if (minUsePkgID != -1) {
                PackageManager.downloadNewestPackageForProduct(productName, true, minUsePkgID, packageDownloadListener);
            } else {
                PackageManager.downloadNewestPackageWithTimeoutForProduct(productName, true, pkgDownloadTimeout, packageDownloadListener);
            }
        }

        /**
         * Clears the directory and the cached server response under the business lock, so the next
         * attempt starts with a fresh request.
         */
        private void deletePkgWhenError(String productName) {
            synchronized (mSyncBusinessObj) {
                if (PackageUtil.isExistWorkDirForProduct(productName)) {
                    FileUtil.delDir(CRNURL.getRNBundleWorkPathByModuleName(productName));
                }
                PackageManager.removeCachedResponseForProduct(productName);
                Map<String, Object> metaData = new HashMap<>();
                metaData.put("from", "error_407");
                metaData.put("productName", productName);
                UBTLogUtil.logMetric("o_crn_delete_package", 1, metaData);
            }
        }

        // 下载备选方案
        private void downloadAndInstallBackupOption(final String productName, int minUsePkgID) {
            // Without a product or a Looper there is no backup.
            if (TextUtils.isEmpty(productName)) {
                return;
            }
            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            if (handler == null) {
                return;
            }
            // Runs on the worker after 8 seconds. It is skipped if the download already succeeded;
            // otherwise it claims the step through mUseBackupPkgStatus, so a later download result
            // is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 已使用下载的包，不再走备选方案
                    if (mUseDownloadedPkgStatus.get())
                        return;
                    mUseBackupPkgStatus.set(true);
                    markTaskDescription(11); // 选取本地代替下载，安装
                    try {
                        // An existing directory that meets the minimum is used directly.
                        if (PackageUtil.isExistWorkDirForProduct(productName)
                                && StringUtil.toInt(PackageUtil.inUsePkgIdForProduct(productName)) >= minUsePkgID) {
                            markTaskDescription(12); // 已存在工作目录，直接返回
                            PackageInstallManager.addIgnoreInstallWorkDirectlyForProduct(productName);
                            finishToNextOperation(false, false);
                            return;
                        }

                        markTaskDescription(13);
                        // Otherwise a backup directory or a built-in package (in-APK id other than
                        // "0") is installed and accepted if it meets the minimum.
                        if (PackageUtil.isExistWorkBakDirForProduct(productName) || !"0".equals(PackageUtil.inApkFullPkgIdForProduct(productName))) {
                            markTaskDescription(14); // 存在备份目录或内置包，安装
                            PackageInstallManager.addIgnoreInstallWorkDirectlyForProduct(productName);
                            boolean installSuccess = PackageInstallManager.installPackageForProduct(productName);
                            if ((PackageUtil.isExistWorkDirForProduct(productName))
                                    && StringUtil.toInt(PackageUtil.inUsePkgIdForProduct(productName)) >= minUsePkgID) {
                                finishToNextOperation(false, installSuccess);
                                return;
                            }
                        }
                    }catch (Throwable ignore) {
                    }

                    // Nothing usable was found locally, so the claim and the ignore mark are
                    // released and the download result can still finish the step.
                    markTaskDescription(15);
                    mUseBackupPkgStatus.set(false);
                    PackageInstallManager.removeIgnoreInstallWorkDirectlyForProduct(productName);
                }
            }, 8 * 1000);
        }
    }

    private static class PrepareBusinessCommonPackageOperation extends OperationRunnable {
        /**
         * Handles business-common dependency packages named in the URL. With none it proceeds at
         * once; otherwise it installs built-in copies, downloads the dependencies missing a work
         * directory and waits for them, and refreshes cached ones in the background.
         */
        public PrepareBusinessCommonPackageOperation(CRNPreloadInstanceEntity instanceData) {
            super(instanceData);
        }

        @Override
        public void run() {
            markTaskDescription(1);
            // 1. 获取深度依赖包配置
            List<String> originalList = buDependencies();
            // No dependencies: straight on to instance preparation.
            if (originalList == null || originalList.size() <= 0) {
                markTaskDescription(2);
                // 无多余依赖
                finishToNextOperation();
                return;
            }
            // 2.0 安装内置包，false代表未安装
            if (CRNInstanceManager.installDependencyPackagesIfNeed(mInstanceEntity.mCRNURL)) {
                // Bit 3 records that built-in dependency packages were installed.
                mInstanceEntity.pkgInstallOrDownloadInfo |= (1 << 3);
            }

            // 2.1 去除工作目录下存在的包
            List<String> needDownLoadList = needDownloadDependencies(originalList);
            // Dependencies without a work directory must be downloaded before the step can
            // continue.
            boolean needDownload = needDownLoadList != null && needDownLoadList.size() > 0;
            // 2.2 去除需要下载列表中，已经在缓存的包
            List<String> backupDownLoadList = hasDownloadCacheDependencies(needDownLoadList, originalList);
            // Dependencies with a cached server response that are not in the missing list; e.g.
            // dependencies a, b, c with b missing and a, b cached give a.
            boolean hasBackup = backupDownLoadList != null && backupDownLoadList.size() > 0;

            // 3.1 有需要下载的包
            markTaskDescription(3);
            // Missing dependencies make the step wait for their download; cached ones are
            // refreshed in the background either way.
            if (needDownload) {
                // 3.2 有下载备份缓存
                if (hasBackup) {
                    markTaskDescription(6);
                    // 3.3 把缓存的包忽略掉，防止旧的包覆盖新的
                    addBuCommonIgnore(backupDownLoadList);
                    downloadBusinessCommonDependenciesToBak(backupDownLoadList);
                } else {
                    markTaskDescription(7);
                }

                // 3.4 下载安装
                downloadBusinessCommonDependencies(needDownLoadList);
            } else {
                // 3.5 把已有的包忽略掉，防止旧的包覆盖新的
                addBuCommonIgnore(originalList);
                // Nothing is missing: every dependency was marked ignore-direct-install before the
                // background refresh, and the step proceeds at once.
                if (hasBackup) { // 下载备份包
                    markTaskDescription(4);
                    downloadBusinessCommonDependenciesToBak(backupDownLoadList);
                } else {
                    markTaskDescription(5);
                }
                finishToNextOperation();
            }
        }

        /**
         * Adds each product to PackageInstallManager's ignore-direct-install set; a null or empty
         * list does nothing.
         */
        private void addBuCommonIgnore(List<String> list) {
            if (list == null || list.size() <= 0) {
                return;
            }

            for (String productName : list) {
                PackageInstallManager.addIgnoreInstallWorkDirectlyForProduct(productName);
            }
        }

        /**
         * Background refresh whose result is only traced; its errors never fail the preload.
         */
        private void downloadBusinessCommonDependenciesToBak(final List<String> needDownloadItems) {
            PackageManager.downloadNewestPackageForProducts(needDownloadItems, true, new PackageDownloadListener() {
                @Override
                public void onPackagesDownloadCallback(List<PackageModel> models, List<ctrip.android.pkg.Error> errors) {
                    super.onPackagesDownloadCallback(models, errors);
                    if (errors == null || errors.size() < 1) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("source", "cache");
                        map.put("productName", mInstanceEntity.mProductName);
                        map.put("needDownloadItems", needDownloadItems);
                        UBTLogUtil.logDevTrace("o_crn_download_dependencies_success", map);
                    } else {
                        ctrip.android.pkg.Error e = errors.get(errors.size() - 1);
                        if (e != null) {
                            int errorCode = e.code;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("productName", mInstanceEntity.mProductName);
                        map.put("source", "cache");
                        map.put("needDownloadItems", needDownloadItems);
                        map.put("errors", errors);
                        UBTLogUtil.logDevTrace("o_crn_download_dependencies_fail", map);
                    }
                }
            });
        }

        /**
         * 下载依赖，并安装
         *
         * @param needDownloadItems
         */
        private void downloadBusinessCommonDependencies(final List<String> needDownloadItems) {
            // Captured on the worker, because the download callback runs elsewhere and the next
            // step must run on the worker.
            final Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            PackageManager.downloadNewestPackageForProducts(needDownloadItems, true, new PackageDownloadListener() {
                @Override
                public void onPackagesDownloadCallback(List<PackageModel> models, List<ctrip.android.pkg.Error> errors) {
                    super.onPackagesDownloadCallback(models, errors);
                    // Everything downloaded: the products are marked ignore-direct-install and the
                    // step continues as downloaded and installed.
                    if (errors == null || errors.size() < 1) {
                        // 3.6标志走了下载安装流程
                        markTaskDescription(9);
                        addBuCommonIgnore(needDownloadItems);
                        Map<String, Object> map = new HashMap<>();
                        map.put("productName", mInstanceEntity.mProductName);
                        map.put("needDownloadItems", needDownloadItems);
                        map.put("source", "work");
                        UBTLogUtil.logDevTrace("o_crn_download_dependencies_success", map);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishToNextOperation(true, true);
                            }
                        });
                    } else {
                        markTaskDescription(8);
                        // On failure the last error's code is used, with 0 turned into -1011.
                        ctrip.android.pkg.Error e = errors.get(errors.size() - 1);
                        int errorCode = 0;
                        if (e != null) {
                            errorCode = e.code;
                        }
                        errorCode = (errorCode == 0 ? -1011 : errorCode);
                        Map<String, Object> map = new HashMap<>();
                        map.put("productName", mInstanceEntity.mProductName);
                        map.put("needDownloadItems", needDownloadItems);
                        map.put("source", "work");
                        map.put("errors", errors);
                        UBTLogUtil.logDevTrace("o_crn_download_dependencies_fail", map);
                        int finalErrorCode = errorCode;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishToErrorCallbackOperation(finalErrorCode, "下载依赖项失败", true);
                            }
                        });
                    }
                }
            });
        }


        /**
         * Bit 2 records that dependencies were downloaded.
         */
        private void finishToNextOperation(boolean hasDownload, boolean isInstalled) {
            mInstanceEntity.isPackageDownload = hasDownload;
            mInstanceEntity.isPackageInstalled = isInstalled;
            if (hasDownload) {
                mInstanceEntity.pkgInstallOrDownloadInfo |= (1 << 2);
            }
            finishToNextOperation();
        }

        /**
         * Posts instance preparation on the calling thread's Looper.
         */
        private void finishToNextOperation() {
            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new PrepareReactInstanceOperation(mInstanceEntity));
        }

        private void finishToErrorCallbackOperation(int errorCode, String errorDetail, boolean isPackageDownload) {
            finishToErrorCallbackOperation(errorCode, errorDetail, isPackageDownload, 0);
        }

        private void finishToErrorCallbackOperation(int errorCode, String errorDetail, boolean isPackageDownload, int subCode) {
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mSubCode = subCode;
            mInstanceEntity.mErrorMessage = "Prepare bu_common rn_business.bundle failed.";
            mInstanceEntity.mErrorDetail = errorDetail;
            mInstanceEntity.isPackageDownload = isPackageDownload;
            mInstanceEntity.isPackageInstalled = false;
            mInstanceEntity.isPackageDownloading = false;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }

        /**
         * Returns null without a URL, an empty list when the URL names no dependencies, and
         * otherwise the URL's list.
         */
        private List<String> buDependencies() {
            if (mInstanceEntity.mCRNURL == null) {
                markTaskDescription(8);
                return null;
            }
            String dependencyPackages = mInstanceEntity.mCRNURL.getDependencyPackagesStr(true);
            List<String> result = new ArrayList<>();
            if (!TextUtils.isEmpty(dependencyPackages)) {
                markTaskDescription(9); // 依赖包字符转不为空，获取依赖包的list
                result = mInstanceEntity.mCRNURL.getDependencyPackagesList();
            }
            return result;
        }

        /**
         * 清理下载备份已经存在的包
         *
         * @param backupDownList
         * @param originalList
         * @return
         */
        private List<String> hasDownloadCacheDependencies(List<String> backupDownList, List<String> originalList) {
            // Returns the dependencies with a cached server response that are not in
            // backupDownList; a null backupDownList keeps every cached one, and a null or empty
            // originalList gives null.
            if (originalList == null || originalList.size() <= 0) {
                return null;
            }

            List<String> result = new ArrayList<>();

            for (String item : originalList) {
                if (PackageManager.hasCachedResponsePackageModelFroProductName(item)) {
                    // 当backupDownList为null时候，下载
                    if (backupDownList != null && backupDownList.contains(item)) {
                        continue;
                    }
                    result.add(item);
                }
            }
            return result;
        }

        /**
         * 清理工作目录已经存在的包
         *
         * @param originalList
         * @return
         */
        private List<String> needDownloadDependencies(List<String> originalList) {
            // Returns the dependencies without a work directory; null or empty input gives null.
            if (originalList == null || originalList.size() <= 0) {
                return null;
            }

            List<String> result = new ArrayList<>();

            for (String item : originalList) {
                if (!PackageUtil.isExistWorkDirForProduct(item)) {
                    result.add(item);
                }
            }
            return result;
        }
    }

    /**
     * 准备ReactInstance
     */
    private static class PrepareReactInstanceOperation extends OperationRunnable {

        /**
         * Checks the business directory, starts post-install UI work and picks the JS executor
         * type. It then either takes a warm pooled host and goes straight to bundle loading, or
         * posts the creation of a new host.
         */
        private PrepareReactInstanceOperation(CRNPreloadInstanceEntity data) {
            super(data);
        }

        @Override
        public void run() {
            // Stops if the preload has already failed.
            if (mInstanceEntity.hasErrorFinished) {
                Log.e(TAG, "Preload operation finished with error step2");
                return;
            }
            //标志单线程执行阶段
            markTaskDescription(1);
            CRNURL crnurl = mInstanceEntity.mCRNURL;
            String productName = mInstanceEntity.mProductName;

            // 判断业务包的工作目录是否存在
            if (!PackageUtil.isExistWorkDirForProduct(productName)) {
                // -3001 if the business directory is missing.
                finishToErrorCallbackOperation(-3001,
                        "Fail to prepare ReactInstance, work directory(" + productName + ") NOT exist.");
                return;
            }
            // 标志存在业务工作目录
            markTaskDescription(2);
            // Runs asynchronously on the UI thread; this step does not wait for it.
            doSomethingAfterPkgInstalled();

            // Package id passed on to bundle loading; for a Hermes run it is replaced by the v6
            // package id.
            String inUsePackageID = PackageUtil.inUsePkgIdForProduct(productName);
            // 确定js的加载模式
            JSExecutorType executorType = CRNJSExecutorManager.INSTANCE().getJSExecutorTypeForProduct(crnurl);
            // HERMES becomes MIXED when the entity was assigned MIXED or when no v6 package id
            // exists; otherwise the v6 id is used.
            if (executorType == JSExecutorType.HERMES) {
                // 指定为mixed模式时，统一按mixed处理
                if (mInstanceEntity.mAssignJSExecutorType == JSExecutorType.MIXED) {
                    executorType = JSExecutorType.MIXED;
                } else {
                    String hermesPackageID = RNUtils.getV6PackageID(crnurl.getProductName());
                    //hermesPackageID空校验，有V6包跑V6，没包跑混合模式。
                    if (TextUtils.isEmpty(hermesPackageID)) {
                        executorType = JSExecutorType.MIXED;
                    } else {
                        //确保hermes的packageId被传递到下个阶段。
                        inUsePackageID = hermesPackageID;
                    }
                }
            }

            //标志模式解析成功
            markTaskDescription(3);
            // 折叠机时直接构建CRNInstance
            if ( FoundationLibConfig.getBaseInfoProvider().enableFoldActivity()
                    && crnurl.isFoldFullScreen() ) {
                // Fold full-screen pages always get a new host rather than a warm one.
                markTaskDescription(5);
                mInstanceEntity.mPrepareInstanceCost = 0;
                mInstanceEntity.mAssignJSExecutorType = executorType;
                Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                handler.post(new CreateReactInstanceOperation(mInstanceEntity, LoadInstanceType.NORMAL));
                return;
            }

            // 查看存在的实例
            ReactHostImpl preInitInstance = CRNInstanceManagerV2.getInstance().getReadyReactInstanceManager(executorType);
            // A warm host is reused only if it has info, a loaded context, no attached surface and
            // Ready state; getReadyReactInstanceManager has already removed it from the pool and
            // set its executor type.
            if (preInitInstance != null && preInitInstance.getCRNInstanceInfo() != null
                    && preInitInstance.getCurrentReactContext() != null
                    && !preInitInstance.isAttachedSurface()
                    && preInitInstance.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready) {//当前处于预启动状态
                // Error counters are reset and business fields filled, so the host now represents
                // this page.
                preInitInstance.getCRNInstanceInfo().countTimeoutError = 0;
                preInitInstance.getCRNInstanceInfo().countJSFatalError = 0;
                preInitInstance.getCRNInstanceInfo().countLogFatalError = 0;
                preInitInstance.getCRNInstanceInfo().countNativeFatalError = 0;

                preInitInstance.getCRNInstanceInfo().businessURL = crnurl.getUrl();
                //设置js模式
                preInitInstance.getCRNInstanceInfo().jsExecutorType = executorType;
                // 设置业务,公共加载包
                preInitInstance.getCRNInstanceInfo().inUseProductPkgId = inUsePackageID;
                preInitInstance.getCRNInstanceInfo().inUseProductName = crnurl.getProductName();
                preInitInstance.getCRNInstanceInfo().instanceUnionID = crnurl.getInstanceUnionID();
                // Marks the host as having come from the Ready pool.
                preInitInstance.getCRNInstanceInfo().originalInstanceStatus = CRNInstanceState.Ready;

                CRNInstanceManagerV2.getInstance().attachDependenciesList(crnurl, preInitInstance);

                // Creation is skipped; after the bundle load is posted, the pool is refilled for
                // the next page.
                mInstanceEntity.mReactHost = preInitInstance;
                // 开始后面的工作
                finishToNextOperation(inUsePackageID);
                // 继续预热新的实例
                CRNInstanceManagerV2.getInstance().preloadCommonReadyReactInstance(executorType);
            } else {
                // 创建实例,设置模式，工作包名，包的ID
                markTaskDescription(4);
                // No warm host: the creation cost is counted from scratch.
                mInstanceEntity.mPrepareInstanceCost = 0;
                mInstanceEntity.mAssignJSExecutorType = executorType;
                Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                handler.post(new CreateReactInstanceOperation(mInstanceEntity, LoadInstanceType.NORMAL));
            }
        }

        /**
         * 进入加载业务包阶段
         */
        private void finishToNextOperation(String packageIdForProduct) {
            // Records the package id to load and the preparation cost, then posts bundle loading.
            mFinishOperationTime = System.currentTimeMillis();
            mInstanceEntity.mBusinessPackageId = packageIdForProduct;
            mInstanceEntity.mPrepareInstanceCost = mFinishOperationTime - mEntryOperationTime;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new LoadBusinessBundleOperation(mInstanceEntity));
        }

        /**
         * 准备包失败处理
         * @param errorCode 错误码
         * @param errorDetail 错误信息
         */
        private void finishToErrorCallbackOperation(int errorCode, String errorDetail) {
            // Records the error details and posts the error step.
            mFinishOperationTime = 0;
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mErrorMessage = "Prepare ReactInstance failed.";
            mInstanceEntity.mErrorDetail = errorDetail;
            mInstanceEntity.mPrepareInstanceCost = 0;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }

        /**
         * 业务包已经安装好之后处理一些事情操作
         */
        private void doSomethingAfterPkgInstalled() {
            // Installs icon fonts and dependency packages for the product on the UI thread, then
            // starts Hermes precompilation 100 ms later; an empty product name skips both.
            CRNURL crnurl = mInstanceEntity.mCRNURL;
            if (TextUtils.isEmpty(crnurl.getProductName())) {
                return;
            }
            final String productName = crnurl.getProductName();

            // 安装IconFont及依赖包
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CRNBundleManager.getInstance().installIconFont(productName, null);
                    // Sets bit 3 when dependency packages were installed here.
                    if (CRNInstanceManager.installDependencyPackagesIfNeed(crnurl)) {
                        mInstanceEntity.pkgInstallOrDownloadInfo |= (1 << 3);
                    }
                }
            });

            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CRNJSExecutorManager.INSTANCE().preHermesCompile(productName, "PrepareReactInstance", CRNJSExecutorManager.Source.BusinessLoad);
                }
            }, 100);
        }
    }

    /**
     * 加载业务bundle
     */
    private static class LoadBusinessBundleOperation extends OperationRunnable {
        /**
         * Constructed on the thread that finishes the previous step. It stamps the time the host
         * was obtained, reports the LoadBusinessBundle step to a registered observer and starts an
         * asynchronous install of "hy_flight_res".
         */
        private LoadBusinessBundleOperation(CRNPreloadInstanceEntity data) {
            super(data);
            data.businessGetInstanceTime = System.currentTimeMillis();
            postOptStep(PreloadOperation.LoadBusinessBundleOperation);

            // 提前异步安装航旅资源包
            PackageInstallManager.installPackageForProductAsync("hy_flight_res", null);
        }

        /**
         * Loads the business bundle into the host under a global lock. It retries once, then falls
         * back from Hermes to non-Hermes loading, and posts the render step on success.
         */
        @Override
        public void run() {
            if (mInstanceEntity.hasErrorFinished) {
                Log.e(TAG, "Preload operation finished with error step5");
                return;
            }
            markTaskDescription(1);
            CRNURL crnurl = mInstanceEntity.mCRNURL;
            String productName = mInstanceEntity.mProductName;


            // Uses the trace id shared with the success trace of the same product.
            RemotePackageEffectiveTraceManager.traceCRNRemotePackageLoadStart(CRNInstanceManagerV2.getTraceId(productName),
                    productName, mInstanceEntity != null && mInstanceEntity.mCRNURL != null ? mInstanceEntity.mCRNURL.urlStr : null);

            // check the instance ready?
            ReactHostImpl reactHost = mInstanceEntity.mReactHost;
            // -5001 when there is no usable host.
            if (reactHost == null || reactHost.getCRNInstanceInfo() == null
                    || reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
                finishToErrorCallbackOperation(-5001,
                        "Fail to loadBundleScript(" + productName + "), illegal ReactInstance state.");
                return;
            }
            // 判断业务包的工作目录是否存在
            if (!PackageUtil.isExistWorkDirForProduct(productName)) {
                // -5002 when the business directory is gone.
                finishToErrorCallbackOperation(-5002,
                        "Fail to loadBundleScript, work directory(" + productName + ") NOT exist.");
                return;
            }

            markTaskDescription(2);
            JSExecutorType oldExecutorType = reactHost.getCRNInstanceInfo().jsExecutorType;
            String businessPackageId = mInstanceEntity.mBusinessPackageId;
            String useIngPackageID = PackageUtil.inUsePkgIdForProduct(productName);

            // An empty business package id falls back to the in-use id.
            if (TextUtils.isEmpty(businessPackageId) || (oldExecutorType != JSExecutorType.HERMES && businessPackageId.equals(useIngPackageID))) {
                mInstanceEntity.mBusinessPackageId = useIngPackageID;
            }
            // Hermes runs may fall back to non-Hermes loading below.
            boolean tryHermesFirst = false;
            if(oldExecutorType == JSExecutorType.HERMES) {
                tryHermesFirst = true;
            }

            // Registered as loading so that other pipelines do not treat this product's package as
            // due for reinstall meanwhile; cleared right after the lock is released.
            CRNInstanceManagerV2.getInstance().registBusinessBundleLoading(productName); // 记录正在加载bundle的产品
            {
                reactHost.getCRNInstanceInfo().businessURL = crnurl.urlStr;
                //设置业务包名
                reactHost.getCRNInstanceInfo().inUseProductName = productName;
                reactHost.getCRNInstanceInfo().instanceUnionID = crnurl.getInstanceUnionID();

                // The package id is set here only while the host is still in Ready state.
                if (reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready) {
                    reactHost.getCRNInstanceInfo().inUseProductPkgId = mInstanceEntity.mBusinessPackageId;
                }

                boolean isHermesFlag = oldExecutorType == JSExecutorType.HERMES ? true : false;
                // Results 0 and 1 count as success; anything else is a failure.
                int flag = -1;
                // Loads are serialized across all workers.
                synchronized (mSyncLoadBundleObj) {
                    flag = reactHost.loadBusinessScript(crnurl.getUnbundleWorkPath(), mInstanceEntity.mProductName, mInstanceEntity.mBusinessPackageId, isHermesFlag);
                    // 加载失败时再尝试一次
                    if ((flag != 0) && (flag != 1)) {
                        // One retry with the same settings.
                        flag = reactHost.loadBusinessScript(crnurl.getUnbundleWorkPath(), mInstanceEntity.mProductName, mInstanceEntity.mBusinessPackageId, isHermesFlag);
                    }
                    if ((flag != 0) && (flag != 1)) {
                        //容错机制，hermes模式下失败时改用mixed加载
                        if(tryHermesFirst) {
                            // Hermes fallback: load in non-Hermes mode and, on success, switch the
                            // executor type to MIXED.
                            flag = reactHost.loadBusinessScript(crnurl.getUnbundleWorkPath(), mInstanceEntity.mProductName, mInstanceEntity.mBusinessPackageId, false);
                            if ((flag == 0) || (flag == 1)) {
                                isHermesFlag = false;
                                oldExecutorType = JSExecutorType.MIXED;
                            }
                        }
                    }
                    if ((flag != 0) && (flag != 1)) {
                        // A final failure deletes the product's work directory through the
                        // fatal-error path; success applies fonts to the host.
                        CRNInstanceManager.deleteBusinessWorkDirWhenFatalError("native-fatal-error-preload-bundle", productName, reactHost);
                    } else {
                        FontUtils.handleFont(reactHost);
                    }
                }
                CRNInstanceManagerV2.getInstance().unregistBusinessBundleLoading(productName);

                //标志这个线程是解析js的模式
                markTaskDescription(3);
                // A result of 1 on a Hermes attempt is also recorded as MIXED.
                if (flag == 1 && tryHermesFirst) {
                    oldExecutorType = JSExecutorType.MIXED;
                }
                // -5003, with the last result and executor type in the detail.
                if ((flag != 0) && (flag != 1)) {
                    finishToErrorCallbackOperation(-5003,
                            "Fail to loadBundleScript (" + productName + "), load failed errorCode:" + flag + ", executorType:" + oldExecutorType);
                    return;
                }
                markTaskDescription(4);
            }

            // The executor type, possibly changed to MIXED, is written to the entity and then to
            // the host.
            mInstanceEntity.mAssignJSExecutorType = oldExecutorType;
            if (reactHost == null || reactHost.getCRNInstanceInfo() == null) {
                finishToErrorCallbackOperation(-5099,
                        "crninstanceinfo in reacthost does not exsit (" + productName + "), executorType:" + oldExecutorType);
                return;
            }
            reactHost.getCRNInstanceInfo().jsExecutorType = oldExecutorType;
            // The in-use id read before loading replaces the one set earlier.
            reactHost.getCRNInstanceInfo().inUseProductPkgId = useIngPackageID;

            // Per-product feature switches are copied onto the host.
            if (CRNConfig.enableFetchV3(productName)) {
                reactHost.getCRNInstanceInfo().isFetchV3 = true;
            }

            if (CRNConfig.enableV3FromProduct(productName)) {
                reactHost.getCRNInstanceInfo().setV3Enable(CRNConfig.mapParserEnable());
            }
            mFinishOperationTime = System.currentTimeMillis();
            // Cost of this step, from construction to now.
            mInstanceEntity.mLoadBusinessBundleCost = mFinishOperationTime - mEntryOperationTime;

            // 标志单线程任务处理成功，开始绘制
            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new EmitRenderMessageOperation(mInstanceEntity));
        }

        /**
         * Records sub-step 5 and the error, then posts the error step.
         */
        private void finishToErrorCallbackOperation(int errorCode, String errorDetail) {
            markTaskDescription(5);
            mFinishOperationTime = 0;
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mErrorMessage = "Load rn_business.bundle failed.";
            mInstanceEntity.mErrorDetail = errorDetail;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }
    }

    /**
     * 通知JS渲染预启动页面
     */
    private static class EmitRenderMessageOperation extends OperationRunnable {
        /**
         * Sets JS globals on the host and emits ToggleLoadModule so JS loads the business module.
         * On success it sends PreloadInstanceEvent, marks the host Dirty and posts pre-render or
         * success.
         */
        private EmitRenderMessageOperation(CRNPreloadInstanceEntity data) {
            super(data);
        }

        @Override
        public void run() {
            // Returns silently after an earlier error.
            if (mInstanceEntity.hasErrorFinished) {
                return;
            }
            markTaskDescription(1);
            ReactHostImpl reactHost = null;
            CRNURL crnurl = mInstanceEntity.mCRNURL;
            reactHost = mInstanceEntity.mReactHost;
            if (reactHost == null || reactHost.getCRNInstanceInfo() == null
                    || reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
                // -6001 without a usable host.
                finishToErrorCallbackOperation(-6001,
                        "Fail to emit render message, illegal ReactInstance state. CRNUrl:" + crnurl.urlStr);
                return;
            }
            // Clears the creation listener so it is not called again for this host.
            reactHost.setReactContextLoadedListener(null);
            {
                markTaskDescription(2);
                // The current analytics page is recorded as the host's previous page.
                Map<String, String> pageInfo = UBTMobileAgent.getInstance().getCurrentPage(true);
                if (pageInfo != null) {
                    reactHost.getCRNInstanceInfo().prePage = pageInfo.get("page");
                } // page for sender.
                // Time the host was taken for this page.
                reactHost.getCRNInstanceInfo().usedTimestamp = System.currentTimeMillis();
                // 重置渲染标志
                reactHost.setGlobalVariableJNI("___resetrenderFlag", "false");

                // 设置instanceID
                JSONObject buCommonInfo = new JSONObject();
                // Global "__crn_bu" gives JS the instance id and the business package id as JSON.
                buCommonInfo.put("instanceID", reactHost.getCRNInstanceInfo().instanceID);
                buCommonInfo.put("buPkgId", reactHost.getCRNInstanceInfo().inUseProductPkgId);
                reactHost.setGlobalVariableJNI("__crn_bu", buCommonInfo.toJSONString());

                // Optional debug and reload globals, controlled by config.
                if (CRNConfig.needLogCRNAPI()) {
                    reactHost.setGlobalVariableJNI("__CRN_LOG_API__", "{}");
                }

                if (CRNConfig.reloadSwitch() == 1) {
                    reactHost.setGlobalVariableJNI("__crn_reload_flag", "true");
                }

                // 根据模式和URL设置正确的路径
                reactHost.setModulePath(CRNURL.correctRNBusinessPath(
                        reactHost.getCRNInstanceInfo().jsExecutorType, crnurl.urlStr));

                // 通知JS加载业务模块
                JSONObject params = new JSONObject();
                // The module id is sent as given, together with the page URL, product name and
                // package ids.
                params.put("moduleId", 666666);
                params.put("modulePath", crnurl.urlStr);
                params.put("inUsePkgId", reactHost.getCRNInstanceInfo().inUseProductPkgId);
                params.put("inUseCommonPkgId", reactHost.getCRNInstanceInfo().inUseCommonPkgId);
                params.put("productName", reactHost.getCRNInstanceInfo().inUseProductName);
                params.put("inAppPkgId", PackageUtil.inAppFullPkgIdForProduct(reactHost.getCRNInstanceInfo().inUseProductName));
                params.put("inAppCommonPkgId", PackageUtil.inAppFullPkgIdForProduct("rn_common"));
                // "1" in test environments, "-1" otherwise.
                params.put("crnDev", (Env.isTestEnv()) ? "1" : "-1");
                WritableMap data = ReactNativeJson.convertJsonToMap(params);
                // Final copy for the delayed retry.
                final ReactHostImpl finalReactInstance = reactHost;
                markTaskDescription(3);
                // Delivery fails when the host has no bridgeless context yet.
                boolean emitResult = CRNInstanceManagerV2.getInstance().emitDeviceEventMessage(reactHost, TOGGLE_LOAD_MODULE, data);
                if (emitResult) {
                    //　抛出消息成功
                    doSendPreloadInstanceEvent();
                } else {
                    // 抛出消息失败，延迟再来一次
                    markTaskDescription(4);
                    Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Second try 20 ms later; if it also fails, the host is marked Error
                            // and the preload ends with -6002.
                            boolean emitResult = CRNInstanceManagerV2.getInstance().emitDeviceEventMessage(finalReactInstance, TOGGLE_LOAD_MODULE,
                                    ReactNativeJson.convertJsonToMap(params));
                            if (!emitResult) {
                                finalReactInstance.getCRNInstanceInfo().instanceState = CRNInstanceState.Error;
                                finishToErrorCallbackOperation(-6002,
                                        "Fail to emit render message(" + mInstanceEntity.mProductName + "), emit failed.");
                            } else {
                                doSendPreloadInstanceEvent();
                            }
                        }
                    }, 20);
                }
            }
        }

        private void finishToNextOperation() {
            // Finish time used for the render message cost.
            mFinishOperationTime = System.currentTimeMillis();
            ReactHostImpl reactHost = mInstanceEntity.mReactHost;
            // -6003 if the host has disappeared.
            if (reactHost == null || reactHost.getCRNInstanceInfo() == null) {
                finishToErrorCallbackOperation(-6003, "Fail to emit render message, ReactInstance is NULL.");
                return;
            }

            mInstanceEntity.mEmitRenderMessageCost = mFinishOperationTime - mEntryOperationTime;
            // 标记实例已被使用
            reactHost.getCRNInstanceInfo().instanceState = CRNInstanceState.Dirty;
            // The error code is cleared before the final step.
            mInstanceEntity.mErrorCode = 0;
            if (mInstanceEntity.mNeedInitialView) {
                // Pre-render waits 5 ms when the container already exists and 50 ms otherwise.
                long delay = (mInstanceEntity.isContainerExist ? 5 : 50);
                Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                handler.postDelayed(new PreRenderReactOperation(mInstanceEntity), delay);
            } else {
                // 无需预渲染，直接回调成功
                Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                // Without pre-render, the success step follows at once.
                handler.post(new SuccessCallbackOperation(mInstanceEntity));
            }
        }

        private void finishToErrorCallbackOperation(int errorCode, String errorDetail) {
            mFinishOperationTime = 0;
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mErrorMessage = "Emit React-Rendering failed.";
            mInstanceEntity.mErrorDetail = errorDetail;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }

        /**
         * Sends the page URL, its parsed query and the extra parameters to JS. Extra is the update
         * params if set, otherwise the init params, otherwise an empty object; the emit result is
         * not checked.
         */
        private void doSendPreloadInstanceEvent() {
            markTaskDescription(5);

            try {
                if ( mInstanceEntity.isFromActivity ) {
                    TimingModule timingModule = mInstanceEntity.mReactHost.getCurrentReactContext().getNativeModule(TimingModule.class);
                }
            } catch ( final Throwable t ) {}

            // notify javascript.
            JSONObject params = new JSONObject();
            params.put("crnurl", mInstanceEntity.mCRNURL.urlStr);
            params.put("urlQuery", CRNURL.getQueryJSON(mInstanceEntity.mCRNURL.urlStr));
            JSONObject extra = new JSONObject();
            if (mInstanceEntity.mUpdateParamsJSON != null) {
                extra = mInstanceEntity.mUpdateParamsJSON;
            } else if (mInstanceEntity.mInitParamsJSON != null) {
                extra = mInstanceEntity.mInitParamsJSON;
            }
            params.put("extra", extra);
            WritableMap data = ReactNativeJson.convertJsonToMap(params); // convert
            CRNInstanceManagerV2.getInstance().emitDeviceEventMessage(
                    mInstanceEntity.mReactHost, PRELOAD_SEND_EVENT, data);

            markTaskDescription(6);
            finishToNextOperation();
        }
    }

    /**
     * 预渲染页面
     */
    private static class PreRenderReactOperation extends OperationRunnable {
        /**
         * True on the pipeline path; preloadRenderCRN and getLaunchOptions use false, so no
         * success or error step is posted.
         */
        private final boolean mNeedCallback;
        public PreRenderReactOperation(CRNPreloadInstanceEntity data) {
            super(data);
            mNeedCallback = true;
        }

        public PreRenderReactOperation(CRNPreloadInstanceEntity data, boolean needCallback) {
            super(data);
            mNeedCallback = needCallback;
        }

        /**
         * Creates and pre-renders a React surface for the page and switches several native modules
         * into pre-rendering mode; with a callback, it then posts the success step.
         */
        @Override
        public void run() {
            markTaskDescription(1);
            ReactHostImpl reactHost = mInstanceEntity.mReactHost;
            // An invalid host or an earlier error gives -7001, but only when a callback is
            // expected.
            if (reactHost == null || mInstanceEntity.mErrorCode != 0
                    || reactHost.getCRNInstanceInfo() == null
                    || reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
                if (mNeedCallback) {
                    finishToErrorCallbackOperation(-7001, "Illegal ReactInstanceManager");
                }
                return;
            }

            // preRender Method Logic.
            markTaskDescription(2);
            // Online URLs skip pre-rendering but still succeed.
            if (CtripURLUtil.isOnlineHTTPURL(mInstanceEntity.mCRNURL.urlStr)) {
                if (mNeedCallback) {
                    Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                    handler.post(new SuccessCallbackOperation(mInstanceEntity));
                }
                return;
            }

            // Businesses not allowed by config also skip pre-rendering and still succeed.
            if (!CRNConfig.isAllowPreRenderBiz(mInstanceEntity.mCRNURL)) {
                if (mNeedCallback) {
                    Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                    handler.post(new SuccessCallbackOperation(mInstanceEntity));
                }
                return;
            }

            markTaskDescription(3);
            try {
                // Without a UI manager, or if asking for it throws, the step returns without
                // posting anything.
                if (reactHost.getUIManager() == null) {
                    return;
                }
            } catch (Throwable t) {
                return;
            }

            // 创建ReactSurface
            markTaskDescription(4);

            // Launch options are built the same way as for a page whose instance was not
            // pre-rendered.
            Bundle launchOptions = getLaunchOptions(reactHost, mInstanceEntity.mCRNURL,
                    mInstanceEntity.mCRNPageInfo, mInstanceEntity.mInitialArgsBundle, mInstanceEntity.isFromRestoredAct); // 组建LaunchOptions

            // The surface is created with the application context and the module name; the last
            // argument comes from the fixed pre-render config.
            ReactSurfaceImpl surface = (ReactSurfaceImpl) reactHost.createSurface(
                    FoundationContextHolder.context, mInstanceEntity.mCRNURL.getModuleName(), launchOptions, CRNConfig.allowFixedPreRender());
            surface.prerender();
            try {
                // Each module switch is guarded on its own, so a missing module does not stop the
                // others.
                StatusBarModule statusBarModule =
                        reactHost.getCurrentReactContext().getNativeModule(StatusBarModule.class);
                if (statusBarModule != null) {
                    statusBarModule.setPreRenderStatusBar(true);
                }
            } catch (final Throwable t) {
            }

            // Set useless original modules to sleep status.
            try {
                NativePageModule pageModule = reactHost.getCurrentReactContext().getNativeModule(NativePageModule.class);
                if (pageModule != null) {
                    pageModule.setPreRendering(true);
                }
            } catch (final Throwable t) {
            }

            try {
                ReactContext currentReactContext = reactHost.getCurrentReactContext();
                NativeModule module = currentReactContext.getNativeModule("User");
                if (module instanceof NativeUserBaseModule) {
                    ((NativeUserBaseModule)module).setPreRendering(true);
                }
            } catch (final Throwable t) {
            }

            try {
                ReactContext currentReactContext = reactHost.getCurrentReactContext();
                NativeModule module = currentReactContext.getNativeModule("Toast");
                if (module instanceof NativeToastModule) {
                    ((NativeToastModule) module).setPreRendering(true);
                }
            } catch (final Throwable t) {

            }

            // Marks the surface as the entry root view with statistics on, and stores it on the
            // entity so a later teardown can stop it.
            surface.markEntryRootView(true);
            surface.setAllowStatistic(true);
            markTaskDescription(5);
            mInstanceEntity.mReactSurface = surface;
            markTaskDescription(6);

            if(mNeedCallback) {
                Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                handler.post(new SuccessCallbackOperation(mInstanceEntity));
            }
        }

        private void finishToErrorCallbackOperation(int errorCode, String errorDetail) {
            if(!mNeedCallback) {
                return;
            }
            mFinishOperationTime = 0;
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mErrorMessage = "React PreRendering failed.";
            mInstanceEntity.mErrorDetail = errorDetail;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }

        /**
         * Builds the Bundle handed to the page's JS. Initial arguments go in first, then fixed
         * keys, then URL-dependent keys, then config extras that may override earlier keys; a null
         * URL returns right after the fixed keys.
         */
        private Bundle getLaunchOptions(ReactHostImpl reactHost, CRNURL crnurl, String crnPageInfo, Bundle initialArgsBundle, boolean isFromRestoredAct) {
            Bundle launchOptions = new Bundle();

            if(initialArgsBundle != null) {
                try {
                    // Empty initial arguments are skipped; a failure while copying them is
                    // ignored.
                    if (initialArgsBundle.size() > 0) {
                        launchOptions.putAll(initialArgsBundle);
                    }
                }catch ( final Exception e) {
                }
            }
            launchOptions.putString("containerSequenceId", crnPageInfo);
            // Timestamp in milliseconds, as a string.
            launchOptions.putString("initTimestamp", "" + System.currentTimeMillis());
            launchOptions.putString("appLaunchId", FoundationContextHolder.APPLICATION_LAUNCH_ID);
            launchOptions.putBoolean("isRestoredBySystem", isFromRestoredAct);

            if (crnurl == null) {
                return launchOptions;
            }
            // 添加依赖项
            if (crnurl.getDependencyPackagesList() != null && !crnurl.getDependencyPackagesList().isEmpty()) {
                // Dependency list in its string form.
                launchOptions.putString("dependencyPackages", crnurl.getDependencyPackagesStr(false));
            }

            // Index 0 is width and index 1 height; negative values are left out.
            int screenSize[] = DeviceUtil.getScreenSize();
            if (screenSize != null) {
                int screenWidth = screenSize[0];
                int screenHeight = screenSize[1];
                if (screenWidth >= 0) {
                    launchOptions.putDouble("viewPortWidth", screenWidth);
                }
                if (screenHeight >= 0) {
                    launchOptions.putDouble("viewPortHeight", screenHeight);
                }
            }
            String productName = crnurl.getProductName();

            // 通过workdir下的pkgid获取当前的工作包目录
            launchOptions.putString("webappPath", PackageUtil.getWebappWorkDirByModule(productName).getAbsolutePath());
            // URL query as a nested bundle, plus the URL and its init params.
            launchOptions.putBundle("urlQuery", ReactNativeJson.bundleFromMap(crnurl.getUrlQuery()));
            launchOptions.putString("url", crnurl.getUrl());
            launchOptions.putString("initialProperties", crnurl.initParams);
            launchOptions.putBoolean("forceSetFont", CRNConfig.forceSetFont(crnurl));
            // Always false here.
            launchOptions.putBoolean("reuseInstance", false);
            // Executor type of the entity, which LoadBusinessBundleOperation may have changed to
            // MIXED after a fallback.
            launchOptions.putString("jsRuntime", mInstanceEntity.mAssignJSExecutorType.name());

            // 是否从缓存获取接口数据
            if (CRNConfig.enableFetchFromCache(productName) && reactHost != null && reactHost.getCRNInstanceInfo() != null) {
                // The flag is set both in the options and on the host's info.
                launchOptions.putBoolean("__crn_fetch_from_cache", true);
                reactHost.getCRNInstanceInfo().fetchFromCache = true;
            }

            // Build id read from the product's install directory.
            launchOptions.putString("buildId", PackageUtil.getBuildIdByInstallPath(PackageUtil.getHybridModuleDirectoryPath(productName)));

            if (StringUtil.isNotEmpty(CRNConfig.getUiConfig().getLoadingFailedText())) {
                launchOptions.putString("__crn_network_error", CRNConfig.getUiConfig().getLoadingFailedText());
            }

            // Config extras go in after the other keys (only the fold flag follows), so they
            // replace same-named keys set earlier.
            if (CRNConfig.contextConfig != null && CRNConfig.contextConfig.getExtInitParams(productName) != null) {
                launchOptions.putAll(CRNConfig.contextConfig.getExtInitParams(productName));
            }

            if (shouldSupportFold(crnurl)) {
                launchOptions.putBoolean("isFoldEmbedding", true);
            }

            return launchOptions;
        }

        /**
         * Decides the fold flag. A disabled feature or a URL opt-out gives false and a URL opt-in
         * gives true; otherwise the product must be listed under "crnProducts" in the "FoldConfig"
         * config, compared without case, and four named flight products then ask the bus while
         * other listed products get true. Any parse error gives false.
         */
        private boolean shouldSupportFold(CRNURL url) {
            if (!FoundationLibConfig.getBaseInfoProvider().enableFoldActivity()) {
                return false;
            }

            if (url.disableFoldEmbedding()) {
                return false;
            }

            // URL带上了允许折叠屏的字段
            if (url.isFoldEmbedding()) {
                return true;
            }

            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("FoldConfig");

            try {
                String urlProductName = url.getProductName();
                if (configModel != null) {
                    org.json.JSONObject config = configModel.configJSON();
                    if (config != null) {
                        JSONArray crnProducts = config.getJSONArray("crnProducts");
                        for (int i = 0; i < crnProducts.length(); ++i) {
                            String configuredProduct = crnProducts.getString(i);
                            if (configuredProduct != null && configuredProduct.equalsIgnoreCase(urlProductName)) {
                                if (matchFlightFoldAB(configuredProduct)) {
                                    return shouldEnableFlightFold();
                                } else {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch ( Exception e ) {

            }
            return false;
        }

        /**
         * Products whose fold support is decided by the bus call.
         */
        private boolean matchFlightFoldAB(String product) {
            if ("rn_flight_list_dom_zelda".equals(product)
                    || "rn_flight_list".equals(product)
                    || "rn_flight_order".equals(product)
                    || "rn_flight_order_dom".equals(product)) {
                return true;
            }
            return false;
        }

        /**
         * Uses the bus result when it is a Boolean; other results go through equality checks and
         * otherwise end in false with a log.
         */
        private boolean shouldEnableFlightFold() {
            Object result = Bus.callData(FoundationContextHolder.getContext(), "flight/enableFold");
            if (result instanceof Boolean) {
                return (Boolean) result;
            } else if (result.equals(true)) {
                return true;
            } else if (result.equals(false)) {
                return false;
            } else {
                LogUtil.e("CRNBusObject", "shouldEnableFlightFold error, result is not boolean or Boolean");
                return false;
            }
        }

    }

    /**
     * 预启动成功处理，在主线程回调结果
     */
    private static class SuccessCallbackOperation extends OperationRunnable {
        /**
         * Checks the result on the worker, then on the UI thread quits the worker Looper, marks
         * SUCCESSED and hands the entity to the waiting callback or back to the map.
         */
        private SuccessCallbackOperation(CRNPreloadInstanceEntity data) {
            super(data);
        }

        @Override
        public void run() {
            markTaskDescription(1);
            ReactHostImpl reactHost = mInstanceEntity.mReactHost;
            // An invalid host turns into -7001; an existing error message is kept unless the error
            // code was still 0.
            if (reactHost == null || mInstanceEntity.mErrorCode != 0
                    || reactHost.getCRNInstanceInfo() == null
                    || reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
                if (reactHost == null || reactHost.getCRNInstanceInfo() == null) {
                    mInstanceEntity.mErrorMessage = "UNKNOWN Error";
                    mInstanceEntity.mErrorDetail = "ReactInstance is NULL.";
                } else if (mInstanceEntity.mErrorCode == 0) {
                    mInstanceEntity.mErrorMessage = "UNKNOWN Error";
                    mInstanceEntity.mErrorDetail = "ReactInstance has ERROR.";
                }
                mInstanceEntity.mErrorCode = -7001;
                Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                handler.post(new ErrorCallbackOperation(mInstanceEntity));
                return;
            }

            // Success handle.
            markTaskDescription(2);
            final Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            // Final handling runs on the UI thread, where callbacks see the final status.
            UiThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    markTaskDescription(3);
                    // 结束工作线程的Looper
                    if (handler.getLooper() != Looper.getMainLooper()) {
                        // Quits after the queued messages, which ends
                        // StartCRNApplicationOperation's loop; the main Looper is never quit.
                        handler.getLooper().quitSafely();
                    }
                    // set instance status.
                    markTaskDescription(4);
                    // Status is set before any callback, so isPreloadInstanceExist sees the final
                    // state.
                    mInstanceEntity.mInstancePreloadStatus = CRNPreloadInstanceEntity.InstancePreloadStatus.SUCCESSED;
                    // The owning activity was destroyed during the run: the host is released and
                    // nothing is delivered.
                    if (mInstanceEntity.isNotWorkingForBusiness) {
                        // no any callback to business.
                        try {
                            CRNReactHostCacheManager.releaseReactInstance(reactHost);
                        } catch (Exception ignore) {
                        }
                        mInstanceEntity.mAllTaskStepDesc += "|releasedWithActivity2_" + System.currentTimeMillis();
                        return;
                    }

                    String key = mInstanceEntity.mMarkInstanceKey;
                    if (reactHost == null || reactHost.getCRNInstanceInfo() == null) {
                        mInstanceEntity.mErrorMessage = "UNKNOWN Error";
                        mInstanceEntity.mErrorDetail = "ReactInstance is NULL.";
                        mInstanceEntity.mErrorCode = -7099;
                        Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
                        handler.post(new ErrorCallbackOperation(mInstanceEntity));
                        return;
                    }

                    // Costs are copied to the host so the load report can use them.
                    reactHost.getCRNInstanceInfo().mInstallCommonPkgCost = mInstanceEntity.mInstallCommonPkgCost;
                    reactHost.getCRNInstanceInfo().mInstallBusinessPkgCost = mInstanceEntity.mInstallBusinessPkgCost;
                    reactHost.getCRNInstanceInfo().mPrepareInstanceCost = mInstanceEntity.mPrepareInstanceCost;
                    reactHost.getCRNInstanceInfo().mCreateCommonInstanceCost = mInstanceEntity.mCreateCommonInstanceCost;
                    reactHost.getCRNInstanceInfo().mLoadBusinessBundleCost = mInstanceEntity.mLoadBusinessBundleCost;
                    reactHost.getCRNInstanceInfo().mEmitRenderMessageCost = mInstanceEntity.mEmitRenderMessageCost;
                    reactHost.getCRNInstanceInfo().mAllPreloadInstanceCost = mInstanceEntity.mAllPreloadInstanceCost;
                    // 回调
                    ICRNPreloadInstanceCallback cb = CRNInstanceManagerV2.getInstance().mCallbackMap.get(key);
                    // A registered callback receives the entity directly.
                    if (cb != null) {
                        markTaskDescription(5);
                        cb.onCRNInstanceReady(mInstanceEntity);
                    } else {
                        // Callback为null,重新放回去
                        markTaskDescription(6);
                        // No callback yet: the entity goes back into the map, so a later
                        // registCRNReactInstanceCallback finds it finished and delivers it at
                        // once.
                        synchronized (mSyncRunPreloadObj) {
                            CRNInstanceManagerV2.getInstance().mPreloadInstanceMap.remove(key);
                            CRNInstanceManagerV2.getInstance().mPreloadInstanceMap.put(key, mInstanceEntity);
                        }
                    }
                }
            });
        }
    }

    /**
     * 预启动失败处理，在主线程回调结果
     */
    private static class ErrorCallbackOperation extends OperationRunnable {
        /**
         * Set only by the timeout path, which runs on the UI thread where the current Looper is
         * the main one; it names the worker Looper to quit.
         */
        private final Looper mTargetLooper;
        /**
         * Releases the host even if it still looks usable.
         */
        private final boolean mForceToRemove;
        private ErrorCallbackOperation(CRNPreloadInstanceEntity data) {
            super(data);
            mTargetLooper = null;
            mForceToRemove = false;
        }

        private ErrorCallbackOperation(Looper targetLooper, CRNPreloadInstanceEntity data, boolean forceToRemove) {
            super(data);
            mForceToRemove = forceToRemove;
            mTargetLooper = targetLooper;
        }

        @Override
        public void run() {
            // Marks the preload as failed for queued steps and releases or returns its host. Then,
            // on the UI thread, it quits the worker Looper, marks FAILED and delivers or stores
            // the entity like the success path.
            markTaskDescription(1);
            // Steps already queued check this flag and return without doing their work.
            mInstanceEntity.hasErrorFinished = true;

            ReactHostImpl reactHost = mInstanceEntity.mReactHost;

            // There was some operation with an ERROR instance.
            if (mForceToRemove || reactHost == null || reactHost.getCRNInstanceInfo() == null
                    || reactHost.getCurrentReactContext() == null
                    || reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
                // On forced removal, or with a host lacking info or context or in Error: stop the
                // surface, release the host and drop it from the entity.
                try {
                    if (mInstanceEntity.mReactSurface != null) {
                        mInstanceEntity.mReactSurface.stop();
                    }
                } catch (Throwable ignore) {
                }
                try {
                    CRNReactHostCacheManager.releaseReactInstance(reactHost);
                } catch (Exception ignore) {
                }
                mInstanceEntity.mReactHost = null;
                reactHost = null;
            }

            // There was preloaded done Instance item
            if (reactHost != null && reactHost.getCRNInstanceInfo() != null
                    && reactHost.getCurrentReactContext() != null
                    && reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready) {
                // A host still in Ready state has not been handed to the page, so it goes back
                // into the warm pool.
                CRNInstanceManagerV2.getInstance().putReadyReactInstanceManager(reactHost);
            }

            // Error handle.
            markTaskDescription(2);
            final Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            UiThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    markTaskDescription(3);
                    // The named target Looper wins; otherwise the Looper of the thread that ran
                    // this step is quit, unless it is the main one.
                    if (mTargetLooper != null && mTargetLooper != Looper.getMainLooper()) {
                        mTargetLooper.quitSafely();
                    } else if (handler.getLooper() != Looper.getMainLooper()) {
                        handler.getLooper().quitSafely();
                    }
                    markTaskDescription(4);
                    mInstanceEntity.mInstancePreloadStatus = CRNPreloadInstanceEntity.InstancePreloadStatus.FAILED;
                    // The activity was destroyed meanwhile: any remaining host is released and
                    // nothing is delivered.
                    if (mInstanceEntity.isNotWorkingForBusiness) {
                        try {
                            if (mInstanceEntity.mReactHost != null) {
                                CRNReactHostCacheManager.releaseReactInstance(mInstanceEntity.mReactHost);
                            }
                        } catch (Exception ignore) {
                        }
                        mInstanceEntity.mAllTaskStepDesc += "|releasedWithActivity3_" + System.currentTimeMillis();
                        return;
                    }

                    String key = mInstanceEntity.mMarkInstanceKey;
                    // Delivery to a waiting callback, or storage in the map, mirrors
                    // SuccessCallbackOperation.
                    ICRNPreloadInstanceCallback cb = CRNInstanceManagerV2.getInstance().mCallbackMap.get(key);
                    if (cb != null) {
                        markTaskDescription(5);
                        cb.onCRNInstanceReady(mInstanceEntity);
                    } else {
                        // Record in the set.
                        markTaskDescription(6);
                        synchronized (mSyncRunPreloadObj) {
                            CRNInstanceManagerV2.getInstance().mPreloadInstanceMap.remove(key);
                            CRNInstanceManagerV2.getInstance().mPreloadInstanceMap.put(key, mInstanceEntity);
                        }
                    }
                }
            });
        }
    }

    /**
     * 创建ReactInstance
     */
    private static class CreateReactInstanceOperation extends OperationRunnable {
        /**
         * NORMAL builds a host for a page pipeline; PRELOAD builds a warm host with no worker
         * handler and no error step.
         */
        private final LoadInstanceType mLoadType;

        private CreateReactInstanceOperation(CRNPreloadInstanceEntity data, LoadInstanceType loadType) {
            super(data);
            mLoadType = loadType;
        }

        /**
         * Stops after an earlier error, then builds without an extra listener.
         */
        @Override
        public void run() {
            // 判断公共加载前的状态
            if (mInstanceEntity.hasErrorFinished) {
                Log.e(TAG, "Preload operation finished with error step3");
                return;
            }
            run(null);
        }

        /**
         * Builds the instance info and a ReactHostImpl that loads the common bundle, makes sure
         * rn_common is present, and starts the host; the rest happens in the context-loaded
         * listener. NORMAL then posts the bundle load on the worker, while PRELOAD pools the host
         * and calls the given listener.
         */
        @UnstableReactNativeAPI
        public void run(final CRNReactContextLoadedListener crnReactContextLoadedListener) {
            markTaskDescription(1);
            //校验productname workDir
            if (mLoadType == LoadInstanceType.NORMAL) {
                // NORMAL needs a product name (-4001) and its work directory (-4002).
                if (TextUtils.isEmpty(mInstanceEntity.mProductName)) {
                    finishToErrorCallbackOperation(-4001, "Fail to create ReactInstance, CRNURL is NULL.");
                    return;
                }
                String productName = mInstanceEntity.mProductName;

                // 判断业务包的工作目录是否存在
                if (!PackageUtil.isExistWorkDirForProduct(productName)) {
                    finishToErrorCallbackOperation(-4002,
                            "Fail to create ReactInstance, work directory(" + productName + ") NOT exist.");
                    return;
                }

                String businessPackageId = mInstanceEntity.mBusinessPackageId;
                String useIngPacakgeId = PackageUtil.inUsePkgIdForProduct(productName);
                // An empty business id falls back to the in-use id.
                if (TextUtils.isEmpty(businessPackageId) || businessPackageId.equals(useIngPacakgeId)) {
                    mInstanceEntity.mBusinessPackageId = useIngPacakgeId;
                }
            }
            markTaskDescription(2);
            // 创建ReactInstance
            CRNURL crnurl = mInstanceEntity.mCRNURL;
            final String productPath = crnurl.urlStr;

            // Announces that instance loading begins.
            CtripEventCenter.getInstance().sendMessage("RN_Instance_Load_Begin",null);

            CRNInstanceInfo crnInstanceInfo = new CRNInstanceInfo();
            // Starts in Loading state; the listener later sets Ready or takes the error path.
            crnInstanceInfo.isUnbundle = true;
            //JS执行模式
            crnInstanceInfo.jsExecutorType = mInstanceEntity.mAssignJSExecutorType;
            crnInstanceInfo.instanceState = CRNInstanceState.Loading;
            crnInstanceInfo.originalInstanceStatus = CRNInstanceState.Loading;
            //设置回调
            crnInstanceInfo.loadReportListener = mPerformanReportListener;

            // set create load time
            crnInstanceInfo.commonInstanceLoadStatTime = System.currentTimeMillis();
            //设置回调
            crnInstanceInfo.errorReportListener = CRNErrorHandler.getErrorReportListener();
            // Timings start at zero; the common bundle's package id is recorded.
            crnInstanceInfo.inUseCommonPkgId = PackageUtil.inUsePkgIdForProduct("rn_common");
            crnInstanceInfo.businessURL = productPath;
            crnInstanceInfo.pkgDoneTime = 0;
            crnInstanceInfo.commonInstanceReadyTime = 0;
            crnInstanceInfo.commonInstanceLoadFinishTime = 0;

            // 设置数据
            CRNInstanceManagerV2.getInstance().setupCRNInstanceInfoExtroInfo(crnInstanceInfo);
            // Business fields are set only for NORMAL; a PRELOAD host gets them when it is taken
            // from the pool.
            if (mLoadType == LoadInstanceType.NORMAL) {
                crnInstanceInfo.inUseProductName = mInstanceEntity.mProductName;
                crnInstanceInfo.inUseProductPkgId = PackageUtil.inUsePkgIdForProduct(mInstanceEntity.mProductName);
                crnInstanceInfo.crnPageInfo = CRNPageInfo.newCRNPageInfo("CRNBaseFragmentV2");
            }
            crnInstanceInfo.instanceUnionID = crnurl.getInstanceUnionID();

            // register
            CRNConfig.getContextConfig().registerBusinessTurboModule();
            // Delegate used by ReactHostImpl: app packages, a Hermes runtime whatever the executor
            // type, a file loader for the common bundle, the core TurboModule delegate and an
            // empty main module path. Instance exceptions are only logged.
            ReactHostDelegate reactHostDelegate = new ReactHostDelegate() {
                @Override
                public List<ReactPackage> getReactPackages() {
                    return CRNProvider.provideReactPackages();
                }

                @Override
                public JSRuntimeFactory getJsRuntimeFactory() {
                    return new HermesInstance();
                }

                @Override
                public JSBundleLoader getJsBundleLoader() {
                    // Same common bundle path for every executor type.
                    return JSBundleLoader.createFileLoader(
                            CRNInstanceManagerV2.getInstance().getCommonBundlePath(mInstanceEntity.mAssignJSExecutorType));
                }

                @Override
                public ReactPackageTurboModuleManagerDelegate.Builder getTurboModuleManagerDelegateBuilder() {
                    return new CRNCoreTurboModuleManagerDelegate.Builder();
                }

                @Override
                public void handleInstanceException(Exception ex) {
                    new Function1<Exception, Unit>() {
                        @Override
                        public Unit invoke(Exception e) {
                            Log.i("crn error crnrrrr ", e.getMessage());
                            return null;

                        }
                    }.invoke(ex);
                }

                @Override
                public ReactNativeConfig getReactNativeConfig() {
                    return ReactNativeConfig.DEFAULT_CONFIG;
                }

                @Override
                public BindingsInstaller getBindingsInstaller() {
                    return null;
                }

                @Override
                public String getJsMainModulePath() {
                    return "";
                }
            };

            ComponentFactory componentFactory = new ComponentFactory();
            // Component native libraries must be loaded before the component registry is filled.
            loadcompoentSo();
            CRNCoreComponentsRegistry.register(componentFactory);
            // 创建 ReactInstance
            // 当productName为NULL时将创建BaseInstance
            ReactHostImpl reactHost = new ReactHostImpl(FoundationContextHolder.getApplication(), reactHostDelegate,componentFactory, false, false, CRNErrorHandler.getNativeExceptionHandler());
            // Info is attached right after construction and set again below after the module path.
            reactHost.setCRNInstanceInfo(crnInstanceInfo);
            markTaskDescription(3);

            markTaskDescription(3);
            // 记录当前执行线程
            Handler currentHandler = null;
            // Only NORMAL captures the worker's handler, because the listener runs on another
            // thread and has to post the next step back to the worker.
            if (mLoadType == LoadInstanceType.NORMAL) {
                currentHandler = CRNInstanceManagerV2.getCurrentThreadHandler();
            }

            // Double-checked install of rn_common under its lock; if it is still missing, NORMAL
            // fails with -4003, and in both modes the host is never started.
            if (!CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist()) {
                synchronized (mSyncCommmonObj) {
                    if (CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist()) {
                        // 公共包已经下载并安装
                    } else {
                        PackageInstallManager.installPackageForProduct("rn_common");
                        if (!CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist()) {
                            if (mLoadType == LoadInstanceType.NORMAL) {
                                finishToErrorCallbackOperation(-4003, "Fail to install rn_common package, No such file or directory.");
                            }
                            return;
                        }
                    }
                }
            }

            markTaskDescription(4);
            final CRNInstanceInfo finalCrnInstanceInfo = crnInstanceInfo;
            // Module path corrected for the executor type and the business URL.
            reactHost.setModulePath(
                    CRNURL.correctRNBusinessPath(finalCrnInstanceInfo.jsExecutorType, finalCrnInstanceInfo.businessURL));
            reactHost.setCRNInstanceInfo(finalCrnInstanceInfo);

            // 实例加载完成的回调
            final Handler finalCurrentHandler = currentHandler;
            // The listener acts once; later invocations return at once.
            reactHost.setReactContextLoadedListener(new CRNReactContextLoadedListener() {
                boolean isInvoked = false;
                public void onReactContextLoaded(ReactHostImpl reactHost) {
                    if (isInvoked) {
                        return;
                    }
                    isInvoked = true;

                    markTaskDescription(6);
                    // 开始回调构建的实例
                    if (reactHost != null && reactHost.getCRNInstanceInfo() != null) {
                        // A host in Error: NORMAL fails with -4004, PRELOAD destroys it.
                        if (reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
                            // ERROR, no any callback.
                            if (mLoadType == LoadInstanceType.NORMAL) {
                                finishToErrorCallbackOperation(-4004,
                                        "Fail to create ReactInstance(" + mInstanceEntity.mProductName + "), error ReactInstance be created.");
                            } else {
                                // release instance resource.
                                try {
                                    reactHost.onHostDestroy();
                                    reactHost.destroy("fail to create", null);
                                } catch (Exception ignore) {
                                }
                                LogUtil.e(TAG, "Fail to preload ready ReactInstance(" + mInstanceEntity.mProductName + "). error state, errorCode:-4004");
                            }
                        } else {
                            markTaskDescription(7);
                            // Set instace information again.
                            CRNInstanceInfo crnInstanceInfo1 = reactHost.getCRNInstanceInfo();
                            // The host is now ready; the load cost from build start to now is
                            // logged.
                            crnInstanceInfo1.instanceState = CRNInstanceState.Ready;

                            // set create finish time
                            crnInstanceInfo1.commonInstanceLoadFinishTime = System.currentTimeMillis();
                            long costTime = crnInstanceInfo1.commonInstanceLoadFinishTime - crnInstanceInfo1.commonInstanceLoadStatTime;

                            HashMap<String, Object> metaData = new HashMap<>();
                            metaData.put("status", "0");
                            if (mLoadType == LoadInstanceType.NORMAL) {
                                // NORMAL attaches the URL's dependency list to the host.
                                CRNInstanceManagerV2.getInstance().attachDependenciesList(crnurl, reactHost);
                            }
                            metaData.put("from","CRNBaseFragmentV2");
                            CRNLogUtil.logCRNMetrics(reactHost, null, "o_crn_common_load_finished", Long.valueOf(costTime), metaData);
                            CtripEventCenter.getInstance().sendMessage("RN_Instance_Load_Finish", null);
                            if (!Env.isProductEnv() || LogUtil.xlgEnabled()) {
                                LogUtil.e("CRN Performance o_crn_common_load_finished, instanceID:" + reactHost.getCRNInstanceInfo().instanceID + ", " +
                                        reactHost.getCRNInstanceInfo().jsExecutorType + ", " +
                                        costTime);
                            }

                            // NORMAL stores the host and cost, posts bundle loading on the worker
                            // and starts refilling the warm pool.
                            if (mLoadType == LoadInstanceType.NORMAL) {
                                mFinishOperationTime = System.currentTimeMillis();
                                mInstanceEntity.mReactHost = reactHost;
                                mInstanceEntity.mCreateCommonInstanceCost = mFinishOperationTime - mEntryOperationTime;
                                markTaskDescription(9);
                                Handler handler = finalCurrentHandler;
                                handler.post(new LoadBusinessBundleOperation(mInstanceEntity));
                                CRNInstanceManagerV2.getInstance().preloadCommonReadyReactInstance(mInstanceEntity.mAssignJSExecutorType);
                            } else {
                                // PRELOAD pools the host as Ready and notifies the caller.
                                markTaskDescription(8);
                                // Preload - PUT
                                CRNInstanceManagerV2.getInstance().putReadyReactInstanceManager(reactHost);
                                if (crnReactContextLoadedListener != null) {
                                    crnReactContextLoadedListener.onReactContextLoaded(reactHost);
                                }
                            }
                        }
                    } else {
                        // ERROR, no any callback.
                        if (mLoadType == LoadInstanceType.NORMAL) {
                            // Missing host or info: NORMAL fails with -4003, PRELOAD destroys the
                            // host if there is one.
                            if (reactHost != null && reactHost.getCRNInstanceInfo() != null) {
                                reactHost.getCRNInstanceInfo().instanceState = CRNInstanceState.Error;
                            }
                            finishToErrorCallbackOperation(-4003,
                                    "Fail to create ReactInstance(" + mInstanceEntity.mProductName + "), illegal ReactInstance be created.");
                        } else {
                            // release instance resource.
                            if (reactHost != null) {
                                try {
                                    reactHost.onHostDestroy();
                                    reactHost.destroy("fail to create", null);
                                } catch (Exception ignore) {
                                }
                            }
                            LogUtil.e(TAG, "Fail to preload ready ReactInstance. errorCode:-4003");
                        }
                    }
                }

                @Override
                public void onReactContextLoaded(ReactInstanceManager reactInstanceManager){
                }
            });
            // Starts loading asynchronously; results arrive only through the listener.
            reactHost.start();
            markTaskDescription(5);
        }

        /**
         * Records the creation error and posts the error step on the calling thread's Looper.
         */
        private void finishToErrorCallbackOperation(int errorCode, String errorDetail) {
            mFinishOperationTime = System.currentTimeMillis();
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mErrorMessage = "Create ReactInstance failed.";
            mInstanceEntity.mErrorDetail = errorDetail;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }
    }

    /**
     * 创建在线的ReactInstance
     */
    private static class OnlineReactInstanceOperation extends OperationRunnable {

        /**
         * Builds a Hermes host that loads JS from the online URL and points the debugger and dev
         * host at it. On the first initialized bridgeless context it marks the host Dirty and
         * posts the render step; no business bundle is loaded.
         */
        public OnlineReactInstanceOperation(CRNPreloadInstanceEntity data) {
            super(data);
        }

        @Override
        public void run() {
            if (mInstanceEntity.hasErrorFinished) {
                Log.e(TAG, "Preload operation finished with error step4");
                return;
            }
            markTaskDescription(1);

            // The debugger host is taken from the URL.
            CRNURL crnurl = mInstanceEntity.mCRNURL;
            // 设置调试用的host
            CRNInstanceManagerV2.getInstance().settleHermesDebuggerConfig(crnurl, true);
            //构建实例信息
            CRNInstanceInfo crnInstanceInfo = new CRNInstanceInfo();
            // Online instances always use Hermes.
            crnInstanceInfo.businessURL = crnurl.getUrl();
            crnInstanceInfo.instanceState = CRNInstanceState.Loading;
            crnInstanceInfo.jsExecutorType = JSExecutorType.HERMES;
            mInstanceEntity.mAssignJSExecutorType = JSExecutorType.HERMES;
            crnInstanceInfo.originalInstanceStatus = CRNInstanceState.Loading;
            crnInstanceInfo.errorReportListener = CRNErrorHandler.getErrorReportListener();
            crnInstanceInfo.loadReportListener = mPerformanReportListener;
            crnInstanceInfo.inUseCommonPkgId = PackageUtil.inUsePkgIdForProduct("rn_common");
            crnInstanceInfo.instanceUnionID = crnurl.getInstanceUnionID();
            CtripEventCenter.getInstance().sendMessage("RN_Instance_Load_Begin",null);

            // register
            CRNConfig.getContextConfig().registerBusinessTurboModule();
            ReactHostDelegate reactHostDelegate = new ReactHostDelegate() {
                @Override
                public List<ReactPackage> getReactPackages() {
                    return CRNProvider.provideReactPackages();
                }

                @Override
                public JSRuntimeFactory getJsRuntimeFactory() {
                    return new HermesInstance();
                }

                @Override
                public JSBundleLoader getJsBundleLoader() {
                    // File loader over the URL, with the context config's sync-load flag.
                    return JSBundleLoader.createFileLoader("{}",
                            crnurl.getUrl(),
                            CRNConfig.getContextConfig().syncLoadScript());
                }

                @Override
                public ReactPackageTurboModuleManagerDelegate.Builder getTurboModuleManagerDelegateBuilder() {
                    return new CRNCoreTurboModuleManagerDelegate.Builder();
                }

                @Override
                public void handleInstanceException(Exception ex) {
                    new Function1<Exception, Unit>() {
                        @Override
                        public Unit invoke(Exception e) {
                            Log.i("crn error crnrrrr ", e.getMessage());
                            return null;

                        }
                    }.invoke(ex);
                }

                @Override
                public ReactNativeConfig getReactNativeConfig() {
                    return ReactNativeConfig.DEFAULT_CONFIG;
                }

                @Override
                public BindingsInstaller getBindingsInstaller() {
                    return null;
                }

                @Override
                public String getJsMainModulePath() {
                    // Main module path for the online bundle.
                    return "index.android";
                }
            };
            crnInstanceInfo.commonInstanceLoadStatTime = System.currentTimeMillis();
            // Fix getClientHostUrl by a debug strategy.
            Uri uri = Uri.parse( crnurl.getUrl() );

            // Host and port for the dev server preference; a URL without a port uses 80.
            String hostport = uri.getHost() + ":" + (uri.getPort() == -1 ? 80 : uri.getPort());
            // Stored under "debug_http_host" in the default shared preferences.
            PreferenceManager.getDefaultSharedPreferences(FoundationContextHolder.context).edit().putString("debug_http_host", hostport).apply();
            // 创建组件工厂
            ComponentFactory componentFactory = new ComponentFactory();
            loadcompoentSo();
            CRNCoreComponentsRegistry.register(componentFactory);
            // create instance.
            ReactHostImpl reactHost = new ReactHostImpl(FoundationContextHolder.getApplication(), reactHostDelegate, componentFactory,true, true, null);
            markTaskDescription(2);
            reactHost.setModulePath(
                    CRNURL.correctRNBusinessPath(crnInstanceInfo.jsExecutorType, crnurl.getUrl()));

            // Register event logic.
            final Handler currentHandler = CRNInstanceManagerV2.getCurrentThreadHandler();
            // The listener handles only the first bridgeless context.
            reactHost.addReactInstanceEventListener(new ReactInstanceEventListener() {
                boolean isInstanceLoaded = false;
                @Override
                public void onReactContextInitialized(ReactContext reactContext) {
                    if (!(reactContext instanceof BridgelessReactContext)) {
                        return;
                    }
                    if (isInstanceLoaded) {
                        return;
                    }

                    BridgelessReactContext bridgelessReactContext = (BridgelessReactContext) reactContext;
                    isInstanceLoaded = true;
                    markTaskDescription(4);
                    // Needs info and a live instance; otherwise the state is set to Error and the
                    // preload ends with -4011.
                    if (bridgelessReactContext != null && bridgelessReactContext.getCRNInstanceInfo() != null
                            && bridgelessReactContext.hasReactInstance()) {
                        // An Error state gives -4012.
                        if (bridgelessReactContext.getCRNInstanceInfo().instanceState == CRNInstanceState.Error) {
                            finishToErrorCallbackOperation(-4012, "Fail to create online ReactInstance, error ReactInstance be created.");
                        } else {
                            // set instance status for business.
                            markTaskDescription(5);
                            // Counters are reset and the host is marked Dirty at once, since an
                            // online host serves only this page.
                            CRNInstanceInfo crnInstanceInfo1 = bridgelessReactContext.getCRNInstanceInfo();
                            crnInstanceInfo1.countTimeoutError = 0;
                            crnInstanceInfo1.countJSFatalError = 0;
                            crnInstanceInfo1.countLogFatalError = 0;
                            crnInstanceInfo1.countNativeFatalError = 0;
                            // mark dirty because of preload-setup.
                            crnInstanceInfo1.instanceState = CRNInstanceState.Dirty;

                            // 修正为在线URL
                            bridgelessReactContext.getReactInstance().setModulePath(CRNURL.correctRNBusinessPath(crnInstanceInfo1.jsExecutorType, crnurl.getUrl()));

                            // set instance load time.
                            crnInstanceInfo1.commonInstanceLoadFinishTime = System.currentTimeMillis();
                            long costTime = crnInstanceInfo1.commonInstanceLoadFinishTime - crnInstanceInfo1.commonInstanceLoadStatTime;
                            HashMap<String, Object> metaData = new HashMap<>();
                            metaData.put("status", "0");
                            metaData.put("from", "CRNBaseFragmentV2");
                            CRNLogUtil.logCRNMetrics(bridgelessReactContext.getReactInstance(), null, "o_crn_common_load_finished",
                                    Long.valueOf(costTime), metaData);

                            if (!Env.isProductEnv() || LogUtil.xlgEnabled()) {
                                // Performance Test.
                                LogUtil.e("CRN Performance o_crn_common_load_finished, instanceID:" + bridgelessReactContext.getReactInstance().getCRNInstanceInfo().instanceID + ", " +
                                        bridgelessReactContext.getReactInstance().getCRNInstanceInfo().jsExecutorType + ", " +
                                        costTime);
                            }

                            // No need load business bundle.
                            mFinishOperationTime = System.currentTimeMillis();
                            // set reactHost for record.
                            mInstanceEntity.mReactHost = bridgelessReactContext.getReactInstance();
                            // The product name switches to the module name.
                            mInstanceEntity.mProductName = crnurl.getModuleName();
                            mInstanceEntity.mAssignJSExecutorType = JSExecutorType.HERMES;
                            mInstanceEntity.mCreateCommonInstanceCost = mFinishOperationTime - mEntryOperationTime;

                            // Posted to the worker's handler, which was captured before start.
                            currentHandler.post(new EmitRenderMessageOperation(mInstanceEntity));

                            // Toast shown only outside production or with extended logging.
                            if(!Env.isProductEnv() || LogUtil.xlgEnabled()) {
                                // Performance Test.
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast("Preload Online CRNReactInstance Finished.");
                                    }
                                });
                            }

                            markTaskDescription(6);
                            CtripEventCenter.getInstance().sendMessage("RN_Instance_Load_Finish",null);
                        }
                    } else {
                        if (bridgelessReactContext != null && bridgelessReactContext.getCRNInstanceInfo() != null) {
                            bridgelessReactContext.getCRNInstanceInfo().instanceState = CRNInstanceState.Error;
                        }
                        finishToErrorCallbackOperation(-4011,
                                "Fail to create online ReactInstance, illegal ReactInstance be created.");
                    }
                }
            });
            // Info is attached before start so the listener can read it.
            reactHost.setCRNInstanceInfo(crnInstanceInfo);
            reactHost.start(); // JS will request data.
            markTaskDescription(3);
        }

        private void finishToErrorCallbackOperation(int errorCode, String errorDetail) {
            mFinishOperationTime = System.currentTimeMillis();
            mInstanceEntity.mErrorCode = errorCode;
            mInstanceEntity.mErrorMessage = "Create online ReactInstance failed.";
            mInstanceEntity.mErrorDetail = errorDetail;

            Handler handler = CRNInstanceManagerV2.getCurrentThreadHandler();
            handler.post(new ErrorCallbackOperation(mInstanceEntity));
        }
    }

    /**
     * Replaces any observer for the key; a null callback or an empty key is ignored.
     */
    public void registCRNPreloadOptCallback(String key, final ICRNPreloadOptCallback cb) {
        if (cb == null || StringUtil.isEmpty(key)) {
            return;
        }
        if(mOptCallbackMap.containsKey(key)) {
            unregistCRNPreloadOptCallback(key);
        }
        mOptCallbackMap.put(key, cb);
    }

    /**
     * Adds the observer; the same one can be added twice.
     */
    public void registCRNPreloadUsageCallback(final ICRNPreloadUsageCallback cb) {
        if (cb == null) {
            return;
        }
        mPreloadUsageCallback.add(cb);
    }

    /**
     * Notifies every usage observer on a background thread; an empty key does nothing.
     */
    public void notifyCRNPreloadUsageCallback(final String mMarkInstanceKey){
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if ((StringUtil.isNotEmpty(mMarkInstanceKey)) && (mPreloadUsageCallback != null) && (mPreloadUsageCallback.size() > 0)) {
                    for (ICRNPreloadUsageCallback icrnPreloadUsageCallback : mPreloadUsageCallback) {
                        icrnPreloadUsageCallback.onCallback(mMarkInstanceKey);
                    }
                }
            }
        });
    }

    public void unregistCRNPreloadUsageCallback(final ICRNPreloadUsageCallback data){
        mPreloadUsageCallback.remove(data);
    }

    /**
     * 通知预启动操作步骤
     *
     * @param key
     * @param instanceData
     * @param opt
     */
    private void postCRNPreloadOptCallback(String key, CRNPreloadInstanceEntity instanceData, PreloadOperation opt) {
        // Calls the observer registered for the key, if any, on the thread that constructed the
        // step.
        if ((StringUtil.isNotEmpty(key)) && (mOptCallbackMap != null) && (mOptCallbackMap.containsKey(key))) {
            ICRNPreloadOptCallback icrnPreloadOptCallback = mOptCallbackMap.get(key);
            if (icrnPreloadOptCallback != null) {
                icrnPreloadOptCallback.onCallback(instanceData, opt);
            }
            return;
        }
    }

    public void unregistCRNPreloadOptCallback(String data) {
        mOptCallbackMap.remove(data);
    }

    /**
     * Claims the entity for the key. A finished entity (SUCCESSED or FAILED) is delivered to cb on
     * the UI thread right away; otherwise cb is stored, and the success or error step calls it
     * later.
     */
    protected  void registCRNReactInstanceCallback(String key, final ICRNPreloadInstanceCallback cb) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // 有这个key了，直接先移除
        if (mCallbackMap.containsKey(key)) {
            // Any earlier callback for the key is dropped.
            unregistCRNReactInstanceCallback(key);
        }

        // 从map取出预启动数据
        CRNPreloadInstanceEntity instanceEntity = null;
        synchronized (mSyncRunPreloadObj) {
            if (mPreloadInstanceMap.containsKey(key)) {
                // The entity leaves the map in both cases; a still-running one is reached again
                // through the callback map.
                instanceEntity = mPreloadInstanceMap.remove(key);
            }
        }

        if (instanceEntity != null && instanceEntity.mInstancePreloadStatus != CRNPreloadInstanceEntity.InstancePreloadStatus.PROCESSING) {
            // post on main thread.
            final CRNPreloadInstanceEntity finalInstanceData = instanceEntity;
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.onCRNInstanceReady(finalInstanceData);
                }
            });
        } else { // Processing.
            // first-put in and wait for finished.
            mCallbackMap.put(key, cb);
        }


    }

    /**
     * 移除预启动实例回调
     *
     * @param key
     */
    protected  void unregistCRNReactInstanceCallback(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Removes only the callback; the entity is not affected.
        mCallbackMap.remove(key);
    }

    /**
     * Drops all preloads. Each warm host is marked Error and released and the pool is cleared;
     * then each entity in the map is removed, its surface stopped and its host released, running
     * ones included. Errors are swallowed.
     */
    public void invalidAllCRNInstance() {
        try {
            Iterator iterator;
            synchronized (mSyncPreloadCommonObj) {
                iterator = mReadyInstanceList.iterator();
                while (iterator.hasNext()) {
                    ReactHostImpl currentInstanceManager = (ReactHostImpl) iterator.next();
                    if ((currentInstanceManager == null) || (currentInstanceManager.getCRNInstanceInfo() == null)) {
                        continue;
                    }

                    // set error state.
                    currentInstanceManager.getCRNInstanceInfo().instanceState = CRNInstanceState.Error;
                    try {
                        CRNReactHostCacheManager.releaseReactInstance(currentInstanceManager);
                    } catch (Exception ignore) {

                    }
                }
                // clear the all ready-instance items.
                mReadyInstanceList.clear();
            }

            synchronized (mSyncRunPreloadObj) {
                iterator = mPreloadInstanceMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    ConcurrentHashMap.Entry entry = (ConcurrentHashMap.Entry) iterator.next();
                    CRNPreloadInstanceEntity instanceEntity = (CRNPreloadInstanceEntity) entry.getValue();
                    CRNInstanceManagerV2.getInstance().unregistBusinessBundleProcessing(instanceEntity);

                    try {
                        if (instanceEntity.mReactSurface != null) {
                            instanceEntity.mReactSurface.stop();
                        }
                    } catch (Throwable e) {
                    }
                    try {
                        CRNReactHostCacheManager.releaseReactInstance(instanceEntity.mReactHost);
                    } catch (Exception ignore) {
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    public void preloadCommonReadyReactInstance(JSExecutorType jsExecutorType) {
        // Not direct, with the default delay of 200 ms.
        preloadCommonReadyReactInstance(jsExecutorType, false);
    }

    @ProguardKeep
    public void preloadCommonReadyReactInstance(final JSExecutorType jsExecutorType, boolean isDirectly) {
        // Default delay of 200 ms.
        preloadCommonReadyReactInstance(jsExecutorType, isDirectly, 200);
    }

    /**
     * 预热「公共」ReactInstance
     *
     * @param jsExecutorType 预启动页面的加载模式
     * @param isDirectly     是否跳过时间间隔限制
     */
    @ProguardKeep
    public void preloadCommonReadyReactInstance(final JSExecutorType jsExecutorType, boolean isDirectly, final long timeDelay) {
        // 启动开关
        long loadDelayTime = 0L;
        // The remote "HomeRNPreLoad" config can turn warm preloading off and set the delay.
        CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("HomeRNPreLoad");
        boolean isEnabled = true;
        org.json.JSONObject config = null;
        if (model != null && model.configContent != null) {
            try {
                config = new org.json.JSONObject(model.configContent);
            } catch (JSONException e) {
                // nothing.
            }
        }

        final long delayTimeTmp;
        if (config != null) {
            if (config.has("allowPreLoad")) {
                isEnabled = config.optBoolean("allowPreLoad");
            }
            if (config.has("loadDelayTime")) {
                loadDelayTime = config.optLong("loadDelayTime");
            }
        }

        // A config delay is used only when above 200 ms; e.g. 150 keeps the passed delay, while
        // 800 replaces it.
        long activeDelayTime = loadDelayTime > 200 ? loadDelayTime : timeDelay;
        delayTimeTmp = activeDelayTime;
        if (!isEnabled) {
            return;
        } else {
            // Non-direct requests within 500 ms of the last one are dropped.
            if (!isDirectly) {
                // 500ms内不继续预启动另一个
                if ((System.currentTimeMillis() - mLastCreateReadyInstance) < 500) {
                    return;
                }
            }

            mLastCreateReadyInstance = System.currentTimeMillis();

            // First build attempt after the delay.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareReactInstanceIfNeed(delayTimeTmp);
                }
            }, activeDelayTime);

            // Second attempt after twice the delay, when the call is direct or the pool has no
            // Ready host.
            if (isDirectly || (countReadyReactInstanceManager(JSExecutorType.MIXED) == 0)) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareReactInstanceIfNeed(delayTimeTmp);
                    }
                }, activeDelayTime * 2);
            }
        }
    }

    /**
     * Builds one warm host on a background thread unless two Ready hosts are already pooled or a
     * fold full-screen activity is in front. Each successful build schedules
     * preloadCommonReadyReactInstance again, so the pool keeps refilling until the count check
     * stops it.
     */
    @UnstableReactNativeAPI
    private void prepareReactInstanceIfNeed(long delayTimeTmp) {
        final int readyInstanceCount = countReadyReactInstanceManager(JSExecutorType.MIXED);
        if (readyInstanceCount >= 2) {
            LogUtil.e(TAG, "CRN Instance ready count = " + readyInstanceCount + " for " + JSExecutorType.MIXED);
            return;
        }

        // 当折叠屏全屏页面打开时不进行预启动
        if ( FoundationLibConfig.getBaseInfoProvider().enableFoldActivity() ) {
            Activity activity = FoundationContextHolder.getCurrentActivity();
            if (activity instanceof CRNBaseActivityV2ForFoldFullScreen
                    || activity instanceof CRNTransparentActivityV2ForFoldFullScreen) {
                return;
            }
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Entity for rn_common with a fresh key; it is never put into the map.
                CRNURL commonCrnUrl = new CRNURL(getCommonBundlePath(JSExecutorType.MIXED));
                CRNPreloadInstanceEntity crnPreloadInstanceEntity = new CRNPreloadInstanceEntity();
                crnPreloadInstanceEntity.mCRNURL = commonCrnUrl;
                crnPreloadInstanceEntity.mAssignJSExecutorType = JSExecutorType.MIXED;
                crnPreloadInstanceEntity.mProductName = "rn_common";
                crnPreloadInstanceEntity.mMarkInstanceKey = UUID.randomUUID().toString();
                final OperationRunnable prepareCommonPackageOperation = new PrepareCommonPackageOperation(crnPreloadInstanceEntity, LoadInstanceType.PRELOAD); // 准备公共包
                // Runs directly in PRELOAD mode, so it posts nothing, and the package state is
                // checked below instead.
                prepareCommonPackageOperation.run(); // directly invoke
                if (CRNInstanceManagerV2.getInstance().isCRNCommonPackageExist()) { // 如果公共包被下载并安装了
                    // 创建实例
                    CreateReactInstanceOperation createReactInstanceOperation = new CreateReactInstanceOperation(crnPreloadInstanceEntity, LoadInstanceType.PRELOAD);
                    // The PRELOAD branch of CreateReactInstanceOperation pools the host and then
                    // calls this listener.
                    createReactInstanceOperation.run(new CRNReactContextLoadedListener() {
                        @Override
                        public void onReactContextLoaded(ReactInstanceManager reactInstanceManager) {
                            if (LogUtil.xlgEnabled()) {
                                LogUtil.d("ReactNative",
                                        "Preload rn_common ReactInstanceManager done, performance executorType:"
                                                + JSExecutorType.MIXED + ", countInstance:" + countReadyReactInstanceManager(JSExecutorType.MIXED));
                            }
                            // Next warm build after the delay; both listener overloads do the
                            // same.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    preloadCommonReadyReactInstance(JSExecutorType.MIXED);
                                }
                            }, delayTimeTmp);
                        }
                        @Override
                        public void onReactContextLoaded(ReactHostImpl reactHost) {
                            if (LogUtil.xlgEnabled()) {
                                LogUtil.d("ReactNative",
                                        "Preload rn_common ReactInstanceManager done, performance executorType:"
                                                + JSExecutorType.MIXED + ", countInstance:" + countReadyReactInstanceManager(JSExecutorType.MIXED));
                            }
                            // 继续预热下一个实例
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    preloadCommonReadyReactInstance(JSExecutorType.MIXED);
                                }
                            }, delayTimeTmp);
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates a new Handler on the calling thread's Looper. Steps call it on the worker; UI-thread
     * callers get the main Looper, which the final steps check for before quitting.
     */
    private static Handler getCurrentThreadHandler() {
        return new Handler(Looper.myLooper());
    }

    /**
     * 是否正在加载业务Bundle，线程安全
     *
     * @param productName
     * @return
     */
    private boolean isBusinessBundleLoading(final String productName) {
        // A product can be listed more than once if two pipelines load it at the same time.
        synchronized (mSyncBundleStateObj) {
            return CRNInstanceManagerV2.getInstance().mCurrentBundleLoadingList.contains(productName);
        }
    }

    /**
     * 注册正在loading的BundleScript，线程安全
     *
     * @param productName
     */
    private void registBusinessBundleLoading(final String productName) {
        synchronized (mSyncBundleStateObj) {
            CRNInstanceManagerV2.getInstance().mCurrentBundleLoadingList.add(productName);
        }
    }

    /**
     * 清除正在loading的状态，线程安全
     *
     * @param productName
     */
    private void unregistBusinessBundleLoading(final String productName) {
        synchronized (mSyncBundleStateObj) {
            CRNInstanceManagerV2.getInstance().mCurrentBundleLoadingList.remove(productName);
        }
    }

    /**
     * 注册当前预加载正在处理模块包的任务
     *
     * @param data
     */
    private void registBusinessBundleProcessing(CRNPreloadInstanceEntity data) {
        // Inserts or replaces the entity under its key while holding the map lock; a null entity
        // or an empty key is ignored.
        if (data == null) {
            return;
        }
        synchronized (mSyncRunPreloadObj) {
            String key = data.mMarkInstanceKey;
            if (TextUtils.isEmpty(key)) {
                return;
            }

            mPreloadInstanceMap.remove(key);
            // 更新存入的数据进去
            mPreloadInstanceMap.put(key, data);
        }
    }

    // 注销相关事件
    private void unregistBusinessBundleProcessing(CRNPreloadInstanceEntity data) {
        // Removes the entity by key; a null entity or an empty key does nothing.
        synchronized (mSyncRunPreloadObj) {
            if (data == null) {
                return;
            }

            String key = data.mMarkInstanceKey;
            if (TextUtils.isEmpty(key)) {
                return;
            }

            mPreloadInstanceMap.remove(key);
        }
    }

    /**
     * 取出一个就绪的预热实例，并设置js模式
     *
     * @param jsExecutorType
     * @return
     */
    private ReactHostImpl getReadyReactInstanceManager(final JSExecutorType jsExecutorType) {
        // Takes the first Ready host from the pool (the most recently added), sets the requested
        // executor type on it and removes it; returns null when there is none.
        ReactHostImpl rv = null;
        synchronized (mSyncPreloadCommonObj) {
            if ((mReadyInstanceList == null) || (mReadyInstanceList.isEmpty())) {
                return rv;
            }

            Iterator iterator = mReadyInstanceList.iterator();
            while (iterator.hasNext()) {
                ReactHostImpl reactHost = (ReactHostImpl) iterator.next();
                if (reactHost == null || reactHost.getCRNInstanceInfo() == null) {
                    continue;
                }

                if (reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready) {
                    reactHost.getCRNInstanceInfo().jsExecutorType = jsExecutorType;
                    rv = reactHost;
                    break;
                }
            }

            // When nothing was found, removing null leaves the list unchanged.
            mReadyInstanceList.remove(rv);
        }
        return rv;
    }

    private void putReadyReactInstanceManager(ReactHostImpl reactHost) {
        synchronized (mSyncPreloadCommonObj) {
            // Only Ready hosts enter, each at most once, at the front.
            if (reactHost.getCRNInstanceInfo() != null && reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready) {
                if (!mReadyInstanceList.contains(reactHost)) {
                    mReadyInstanceList.add(0, reactHost);
                }
            }
        }
    }

    /**
     * Counts Ready hosts, removing entries without host info along the way.
     */
    private int countReadyReactInstanceManager(final JSExecutorType jsExecutorType) {
        int rv = 0;
        synchronized (mSyncPreloadCommonObj) {
            Iterator iterator = mReadyInstanceList.iterator();
            while (iterator.hasNext()) {
                ReactHostImpl reactHost = (ReactHostImpl) iterator.next();
                if (reactHost == null || reactHost.getCRNInstanceInfo() == null) {
                    mReadyInstanceList.remove(reactHost);
                    continue;
                }
                if (reactHost.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready) {
                    rv++;
                }
            }
        }

        return rv;
    }

    /**
     * Synchronized on the class so two first calls for one product get the same id; an empty
     * product, or any exception, gives 0.
     */
    private static synchronized long getTraceId(String productName) {
        if (TextUtils.isEmpty(productName)) {
            return 0L;
        }
        try {
            long traceId = System.currentTimeMillis();
            ConcurrentHashMap<String, Long> traceIdMap = CRNInstanceManagerV2.mRemoteTraceIdMap;
            if (traceIdMap.containsKey(productName)) {
                traceId = traceIdMap.get(productName).longValue();
            } else {
                traceIdMap.put(productName, traceId);
            }
            return traceId;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Fresh extra-info map holding "__crn_common" (instance id, common package id, app id and
     * version, env label) as JSON and the "__CRN_DEV__" flag.
     */
    private void setupCRNInstanceInfoExtroInfo(CRNInstanceInfo crnInstanceInfo) {
        if (crnInstanceInfo == null) {
            return;
        }
        crnInstanceInfo.extroInfo = new ConcurrentHashMap<>();
        Map<String, Object> commonInfo = new HashMap<>();
        commonInfo.put("instanceID", "" + crnInstanceInfo.instanceID);
        commonInfo.put("commonPkgId", crnInstanceInfo.inUseCommonPkgId);
        commonInfo.put("appID", AppInfoConfig.getAppId());
        commonInfo.put("appVersion", AppInfoConfig.getAppInnerVersionCode());
        // Env label is fat, uat or prod.
        commonInfo.put("env", Env.isFAT() ? "fat" : Env.isUAT() ? "uat" : "prod");
        crnInstanceInfo.extroInfo.put("__crn_common", JSON.toJSONString(commonInfo));
        crnInstanceInfo.extroInfo.put("__CRN_DEV__", "" + CRNDebugTool.isCRNLogOpen());
    }

    /**
     * preRender a CRN application in the Activity.
     *
     * @param markInstanceKey the unique CRN page ID.
     * @param productName     the product double confirm.
     */
    public void preloadRenderCRN(String markInstanceKey, CRNURL crnurl, String productName, String crnPageInfo) {
        // Pre-renders an existing preload on the calling thread without posting steps; it is
        // ignored without a key or when no matching live entity exists.
        if (TextUtils.isEmpty(markInstanceKey)) {
            return;
        }

        CRNPreloadInstanceEntity instanceEntity = null;
        synchronized (mSyncRunPreloadObj) {
            // It maybe changed cpncurrentHashMap with other looper threads.
            if (mPreloadInstanceMap.containsKey(markInstanceKey)) {
                instanceEntity = mPreloadInstanceMap.get(markInstanceKey);
                // Accepted only for the same product, and only while it is processing or holds an
                // error-free host.
                if (instanceEntity != null && productName.equals(instanceEntity.mProductName)
                        && (instanceEntity.mInstancePreloadStatus == CRNPreloadInstanceEntity.InstancePreloadStatus.PROCESSING
                        || (instanceEntity.mReactHost != null && instanceEntity.mErrorCode == 0))) {
                    // exists data.
                } else {
                    instanceEntity = null;
                }
            }
        }

        if (instanceEntity != null) {
            if (crnurl != null) {
                // A newer URL and page info replace the stored ones before pre-rendering.
                instanceEntity.mCRNURL = crnurl;
            }
            instanceEntity.mCRNPageInfo = crnPageInfo;
            OperationRunnable op = new PreRenderReactOperation(instanceEntity, false); // without run looper.
            op.run();
        }
    }

    /** The launch options the pre-render gives a page's surface, for a page whose instance was not pre-rendered. */
    public Bundle getLaunchOptions(CRNPreloadInstanceEntity entity) {
        // A throwaway pre-render step without callback builds the options; constructing it also
        // appends to the entity's step trace.
        return new PreRenderReactOperation(entity, false).getLaunchOptions(entity.mReactHost, entity.mCRNURL,
                entity.mCRNPageInfo, entity.mInitialArgsBundle, entity.isFromRestoredAct);
    }

    @ProguardKeep
    public boolean isPreloadInstanceExist(String markInstanceKey, final String productName) {
        // True only when an entity exists for the key, has this product name, and is still
        // processing or holds a host with error code 0.
        if (TextUtils.isEmpty(markInstanceKey)) {
            return false;
        }

        CRNPreloadInstanceEntity instanceEntity = null;
        synchronized (mSyncRunPreloadObj) {
            // It maybe changed cpncurrentHashMap with other looper threads.
            if (mPreloadInstanceMap.containsKey(markInstanceKey)) {
                instanceEntity = mPreloadInstanceMap.get(markInstanceKey);
                if (instanceEntity != null && productName.equals(instanceEntity.mProductName)
                        && (instanceEntity.mInstancePreloadStatus == CRNPreloadInstanceEntity.InstancePreloadStatus.PROCESSING
                        || (instanceEntity.mReactHost != null && instanceEntity.mErrorCode == 0))) {
                    // exists data for business key.
                } else {
                    return false;
                }
            } else {
                // No exists data.
                return false;
            }
        }

        return true;
    }

    @ProguardKeep
    public boolean isPreloadInstanceDownloadingPackage(String markInstanceKey, final String productName) {
        if (TextUtils.isEmpty(markInstanceKey)) {
            return false;
        }

        CRNPreloadInstanceEntity instanceEntity = null;
        synchronized (mSyncRunPreloadObj) {
            // It maybe changed cpncurrentHashMap with other looper threads.
            if (mPreloadInstanceMap.containsKey(markInstanceKey)) {
                instanceEntity = mPreloadInstanceMap.get(markInstanceKey);
            }
        }

        // True while the matching entity's business package download is in progress.
        return (instanceEntity != null && productName.equals(instanceEntity.mProductName)
                && instanceEntity.isPackageDownloading);
    }

    // 将URL中的依赖包信息设置到实例
    private void attachDependenciesList(CRNURL crnURL, ReactHostImpl reactHost) {
        // Passes the URL's dependency string to the host and merges the list into the set on the
        // host info, creating the set if needed; nothing happens when the URL names no
        // dependencies.
        String dependencyPackages = crnURL.getDependencyPackagesStr(true);
        if (!TextUtils.isEmpty(dependencyPackages)) {
            try {
                reactHost.setupBusinessDependencyStr(dependencyPackages);
            } catch (Throwable t) {
            }
            List<String> list = crnURL.getDependencyPackagesList();
            if (list != null) {
                if (reactHost.getCRNInstanceInfo().buCommonDependenciesList == null) {
                    reactHost.getCRNInstanceInfo().buCommonDependenciesList = new HashSet<>();
                }
                reactHost.getCRNInstanceInfo().buCommonDependenciesList.addAll(list);
            }
        }
    }

    /**
     * Acts only when debug libraries are loaded. With isNeedSet and a non-empty http URL, a host
     * containing a dot becomes the load address and any other host is only logged; when isNeedSet
     * is false or there is no URL, the address is reset to "".
     */
    public void settleHermesDebuggerConfig(CRNURL crnurl, boolean isNeedSet) {
        if (!CRNLoadLibrariesEntry.isDebugLibsLoaded()) {
            return;
        }
        // 设置IP
        if (isNeedSet && crnurl != null && !TextUtils.isEmpty(crnurl.urlStr)) {
            // 取出当前参数的host
            if (crnurl.urlStr.startsWith("http")) {
                // only set and replace.
                Uri uri = Uri.parse(crnurl.urlStr);
                if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost().contains(".")) {
                    CRNLoadLibrariesEntry.setCurrentLoadIPAddress(uri.getHost());
                } else {
                    LogUtil.e("无法解析当前CRNURL，可能导致当前无法进行CRN调试");
                }
            }
        } else {
            // Must be reset for other host.
            CRNLoadLibrariesEntry.setCurrentLoadIPAddress("");
        }
    }

    /**
     * Usable only with an in-use package record and with both the common bundle file and its
     * version file present.
     */
    private boolean isCRNCommonPackageExist() {
        return PackageUtil.getInUsePackageIfo("rn_common") != null
                && FileUtil.isFileExistPlus(CRNURL.COMMON_BUNDLE_PATH)
                && FileUtil.isFileExistPlus(CRNURL.COMMON_BUNDL_VERISON_PATH);
    }

    // 加载组件相关的so
    private static void loadcompoentSo() {
        // The libraries are loaded together only until one full pass succeeds.
        if (isLoaded) {
            return;
        }
        try {
            System.loadLibrary("crncore_modules");
            System.loadLibrary("react_codegen_rnpicker");
            System.loadLibrary("react_codegen_svg");
            System.loadLibrary("gesturehandler");
            System.loadLibrary("reanimated");
            System.loadLibrary("worklets");
            isLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            // A failed load is logged and the flag stays false.
            Log.e("crn error", "so bug!!!!!!");
        }
    }

    /**
     * One common path whatever the executor type.
     */
    private String getCommonBundlePath(JSExecutorType jsExecutorType) {
        // 不管什么执行模式，只保留一个公共工作目录
        return CRNURL.COMMON_BUNDLE_PATH;
    }

    @ProguardKeep
    private boolean emitDeviceEventMessage(ReactHostImpl reactHost, String eventName, WritableMap data) {
        // Returns false for a missing host or info, and also when the context is missing or not
        // bridgeless, since any exception is caught.
        if (reactHost == null || reactHost.getCRNInstanceInfo() == null) {
            return false;
        }

        try {
            ((BridgelessReactContext) reactHost.getCurrentReactContext()).emitDeviceEvent(eventName, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first entity for the activity and product that isPreloadInstanceExist still
     * accepts, or null; empty inputs give null. The nested call takes the same lock again, which
     * Java monitors allow.
     */
    private CRNPreloadInstanceEntity getPreloadInstanceEntity(String activityIdentifyCode, String productName) {
        if (TextUtils.isEmpty(activityIdentifyCode) || TextUtils.isEmpty(productName)) {
            return null;
        }

        CRNPreloadInstanceEntity rv = null;
        synchronized (mSyncRunPreloadObj) {
            ConcurrentHashMap<String, CRNPreloadInstanceEntity> map = mPreloadInstanceMap;
            for (ConcurrentHashMap.Entry<String, CRNPreloadInstanceEntity> entry : map.entrySet()) {
                CRNPreloadInstanceEntity item = entry.getValue();
                if (item == null) {
                    continue;
                }
                String tmpActivityIdentifyCode = item.mActivityIdentifyCode;
                String tmpProductName = item.mProductName;

                if (activityIdentifyCode.equals(tmpActivityIdentifyCode)
                        && productName.equals(tmpProductName)) {
                    if (isPreloadInstanceExist(item.mMarkInstanceKey, tmpProductName)) {
                        rv = item; // Set current.
                        break;
                    }
                }
            }
        }

        return rv;
    }

    /**
     * Base of every step. It records the entry time for cost measurement and rolls the previous
     * step's trace into mAllTaskStepDesc; e.g. after "PrepareCommonPackage->1->2->3->5", building
     * the next step appends that text after "|" and starts "PrepareBusinessPackage".
     */
    private static class OperationRunnable implements Runnable {
        protected CRNPreloadInstanceEntity mInstanceEntity;
        /**
         * Time of construction, which is when the previous step posted this one.
         */
        protected long mEntryOperationTime;
        /**
         * Set by subclasses when they finish; 0 on the error paths.
         */
        protected long mFinishOperationTime;

        public OperationRunnable(CRNPreloadInstanceEntity data) {
            mInstanceEntity = data;
            mEntryOperationTime = System.currentTimeMillis();
            // 将上一步的步骤描述追加到全部步骤记录中
            if ( !TextUtils.isEmpty(mInstanceEntity.mCurrentStepDesc) ) {
                // "|" appears only between entries.
                mInstanceEntity.mAllTaskStepDesc += (TextUtils.isEmpty(mInstanceEntity.mAllTaskStepDesc)
                        ? "" : "|" ) + mInstanceEntity.mCurrentStepDesc;
            }
            // 当前步骤以操作类名（去掉Operation）命名
            mInstanceEntity.mCurrentStepDesc = getClass().getSimpleName().replace("Operation", "");
        }

        /**
         * Does nothing; subclasses override it.
         */
        @Override
        public void run() {
        }

        /**
         * 推送当前操作步骤
         *
         * @param opt
         */
        protected void postOptStep(PreloadOperation opt) {
            // The step is reported only when the entity has a key.
            String key = mInstanceEntity.mMarkInstanceKey;
            if ((StringUtil.isNotEmpty(key))) {
                CRNInstanceManagerV2.getInstance().postCRNPreloadOptCallback(key, mInstanceEntity, opt);
            }
        }

        /**
         * Appends "->" and the sub-step id to the current step name, so the trace shows how far
         * each step got.
         */
        public void markTaskDescription(int taskID) {
            if (mInstanceEntity == null) {
                return;
            }

            if (TextUtils.isEmpty(mInstanceEntity.mCurrentStepDesc)) {
                // The full class name is used only if the step name is empty.
                mInstanceEntity.mCurrentStepDesc = getClass().getSimpleName();
            }
            // 记录当前步骤中的子步骤
            mInstanceEntity.mCurrentStepDesc += ("->" + taskID);
        }
    }

    /**
     * NORMAL marks a page pipeline, PRELOAD the warm-instance builder, which posts no steps.
     */
    private static enum LoadInstanceType {
        NORMAL,
        ONLINE,
        PRELOAD
    }

    /**
     * Initialized on first access by getInstance.
     */
    private static class CRNReactInstanceManagerHolder {
        private static final CRNInstanceManagerV2 mReactHost = new CRNInstanceManagerV2();
    }
}
