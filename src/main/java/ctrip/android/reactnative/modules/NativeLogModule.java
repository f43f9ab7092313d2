/*
 * Receives analytics calls from JavaScript and forwards them to the UBT logging utilities after
 * turning the ReadableMap params into a Java map. Most paths go through appendProductName, which
 * adds the product name, package id and instance id. These come first from the React instance of
 * the current activity and otherwise from the module's own bridgeless context. Several paths then
 * ask the context config whether to block the event by product name, and return early if so.
 * logMetric also tags the event with preload version and instance union id and updates the
 * activity's UI-watch entry with TTI load-step data.
 */
package ctrip.android.reactnative.modules;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.fbreact.specs.NativeLogSpec;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.runtime.BridgelessReactContext;
import com.facebook.react.runtime.ReactHostImpl;

import ctrip.android.pkg.PackageManager;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.utils.CRNContainerUtil;
import ctrip.crn.CRNUIEventListener;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * CRN log上报.
 */
@ReactModule(name = NativeLogModule.NAME)
public class NativeLogModule extends NativeLogSpec {
    public static final String NAME = "Log";

    public NativeLogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 页面埋点.
     * <p>
     * UBTLogUtil.logPageView(pageName, params);
     *
     * @param pageName 页面名称.
     * @param params   参数.
     */
    @Override
    public void logPage(String pageName, ReadableMap params) {
        // Product name comes from the container util for the activity and is used both for the
        // usage report and for the error-user-info entries below.
        Activity currentActivity = getCurrentActivity();
        String productName = CRNContainerUtil.getProductName(currentActivity);
        if (TextUtils.isEmpty(productName)) { //如果被封装的页面没有__product_name字段，则取手动设置的当前プロダクト名
            try {
                // Any failure in this cast chain, such as a context that is not bridgeless or a
                // null instance, is swallowed and leaves the name empty.
                productName = ((BridgelessReactContext) getReactApplicationContext()).getReactInstance().getCRNInstanceInfo().inUseProductName;
            } catch (Throwable e) {
            }
        }
        if (!TextUtils.isEmpty(productName)) {//通知 package sdk 本页面被使用到，仅上报一次
            try {
                // The flag is cleared before reporting, so each instance reports usage at most
                // once; the value passed to reportPackageUsage is always true at that point.
                boolean needReportUsage = ((BridgelessReactContext) getReactApplicationContext()).getReactInstance().getCRNInstanceInfo().needReportUsage;
                if (needReportUsage) {
                    ((BridgelessReactContext) getReactApplicationContext()).getReactInstance().getCRNInstanceInfo().needReportUsage = false;
                    PackageManager.reportPackageUsage(productName, needReportUsage);
                }
            } catch (Throwable e) {
            }
        }

        // Error-user-info entries go in first and the appended params second, so on a key clash
        // the params win. Unlike logCode and others, no block-by-product-name check is made here.
        Map<String, Object> myParams = new HashMap<>();
        myParams.putAll(UBTLogUtil.wrapErrorUserInfo(productName, -1));
        myParams.putAll(appendProductName(currentActivity, ReactNativeJson.toHashMap(params)));
        UBTLogUtil.logPageView(pageName, myParams);
    }

    @Override
    public void logPageRenderFinished(boolean isRendered) {
        try {
            ReactHostImpl reactInstance = null;
            if (getReactApplicationContext() != null) {
                reactInstance = ((BridgelessReactContext) getReactApplicationContext()).getReactInstance();
            }

            // A listener is built only when the caller says the page rendered and a React host
            // exists; it captures that host for its own checks.
            if (reactInstance != null && isRendered) {
                final ReactHostImpl reactHost = reactInstance;
                new CRNUIEventListener() {
                    @Override
                    public void onViewUpdated() {
                        try {
                            WritableMap map = Arguments.createMap();
                            // Emits only when the instance info also marks the page rendered. The
                            // time is elapsed millis since enterViewTime, e.g. entered at 1000 and
                            // updated at 1750 gives 750.
                            if (reactHost.getCRNInstanceInfo() != null && reactHost.getCRNInstanceInfo().isRendered) {
                                map.putDouble("time", System.currentTimeMillis() - reactHost.getCRNInstanceInfo().enterViewTime);
                                NativeLogModule.this.getReactApplicationContext().emitDeviceEvent("CRNPageRenderSuccess", map);
                            }
                        } catch (Exception e) {
                            LogUtil.e("error when setLogPageRenderFinished", e);
                        }
                    }
                };
            }
        } catch (Exception e) {
            LogUtil.e("error when setLogPageRenderFinished", e);
        }
    }

    /**
     * 代码埋点.
     * <p>
     * UBTLogUtil.logAction(code, params);
     *
     * @param code   代码.
     * @param params 参数.
     */
    @Override
    public void logCode(String code, ReadableMap params) {
        Map<String, Object> myParams = appendProductName(getCurrentActivity(), ReactNativeJson.toHashMap(params));
        // Blocking is decided on the enriched map, so the appended __product_name is visible to
        // the check.
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(myParams)) {
            return;
        }
        UBTLogUtil.logAction(code, myParams);
    }

    /**
     * 打埋点.
     * <p>
     * UBTLogUtil.logTraceWithRefer(key, params, altKey);
     *
     * @param key    键.
     * @param params 参数.
     * @param altKey refer.
     */
    @Override
    public void logTrace(String key, ReadableMap params, String altKey) {
        Map<String, Object> myParams = appendProductName(getCurrentActivity(), ReactNativeJson.toHashMap(params));
        // Same block check as logCode, applied to the enriched map before anything is sent.
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(myParams)) {
            return;
        }
        if (myParams != null) {
            UBTLogUtil.logTraceWithRefer(key, myParams, altKey);
        } else {
            UBTLogUtil.logTraceWithRefer(key, null, altKey);
        }
    }

    /**
     * 指标埋点.
     * <p>
     * UBTLogUtil.logMetric(name, value, tags);
     *
     * @param key    键.
     * @param value  值.
     * @param params 参数.
     */
    @Override
    public void logMetric(String key, double value, ReadableMap params) {
        Activity currentActivity = getCurrentActivity();
        HashMap<String, Object> tags = new HashMap<>();
        // Params are converted with string values, then product keys are appended before the block
        // check.
        Map<String, Object> myParams = appendProductName(currentActivity, ReactNativeJson.toStringHashMap(params));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(myParams)) {
            return;
        }
        if (myParams != null) {
            tags.putAll(myParams);
        }
        // The "from" tag records which preload version the watch entry belongs to; without a watch
        // entry the tag is left out.
        WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(currentActivity);
        if (watchEntry != null) {
            tags.put("from", watchEntry.isCRNPreloadVersion2() ? "CRNBaseFragmentV2" : "CRNBaseFragmentV1");
        }
        appendInstanceUnionID(currentActivity, key, tags);
        // The metric is sent before logCRNTTIInfo, so the TTI step is set after logging.
        UBTLogUtil.logMetric(key, Double.valueOf(value), tags);
        logCRNTTIInfo(currentActivity, key);
    }

    private void appendInstanceUnionID(Activity currentActivity, String key, HashMap<String, Object> tags) {
        // Only the require-bu-page and page-show metric keys get instanceUnionID, and only when
        // the module's context has a live React instance.
        if ("o_crn_require_bu_page".equals(key) || "o_crn_page_show".equals(key)) {
            if (getReactApplicationContext() != null && getReactApplicationContext().hasReactInstance()) {
                CRNInstanceInfo crnInstanceInfo = ((BridgelessReactContext) getReactApplicationContext()).getCRNInstanceInfo();
                if (crnInstanceInfo != null) {
                    tags.put("instanceUnionID", crnInstanceInfo.instanceUnionID);
                }
            }
        }
    }

    // CRN TTI 上报
    private void logCRNTTIInfo(Activity currentActivity, String key) {
        // Needs both an activity and its watch entry. Only two keys set a load step:
        // require-bu-page stamps the current time as its start, and page-show copies
        // fetchFailCount from the activity's React instance. Any other key leaves the entry
        // unchanged.
        if (currentActivity == null) return;
        String loadStep = "";
        WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(currentActivity);
        if (watchEntry == null) return;
        if ("o_crn_require_bu_page".equals(key)) {
            if (watchEntry != null) {
                watchEntry.setRequireBuPageStartTime(System.currentTimeMillis()); // 记录 require bu page 开始时间
            }
            loadStep = "crn_require_bu_page";
        } else if ("o_crn_page_show".equals(key)) {
            ReactHostImpl reactInstance = CRNContainerUtil.getReactInstance(currentActivity);
            if (reactInstance != null && reactInstance.getCRNInstanceInfo() != null) {
                watchEntry.setCrnFetchFailCount(reactInstance.getCRNInstanceInfo().fetchFailCount);
            }
            loadStep = "crn_page_show";
        }
        if (!TextUtils.isEmpty(loadStep)) {
            watchEntry.setCrnLoadStep(loadStep);
        }
    }

    /**
     * 打性能监控.
     * <p>
     * UBTLogPrivateUtil.logMonitor(name, value, tags);
     *
     * @param key    键.
     * @param value  值.
     * @param params 参数.
     */
    @Override
    public void logMonitor(String key, double value, ReadableMap params) {
        Map<String, Object> myParams = appendProductName(getCurrentActivity(),
                ReactNativeJson.toStringHashMap(params));
        // Same block check; monitor values go to the private UBT utility instead of UBTLogUtil.
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(myParams)) {
            return;
        }
        UBTLogPrivateUtil.logMonitor(key, value, myParams);
    }

    /**
     * 打订单埋点.
     * <p>
     * UBTLogUtil.logOrder(key, value, tags);
     *
     * @param key    键.
     * @param value  值.
     * @param params 参数.
     */
    @Override
    public void logOrder(String key, String value, ReadableMap params) {
        // Order events get product info appended but are sent without the block-by-product-name
        // check.
        UBTLogUtil.logOrder(key, value, appendProductName(getCurrentActivity(), ReactNativeJson.toHashMap(params)));
    }

    /**
     * 统计JS Log
     * <p>
     * UBTLogPrivateUtil.trackJSLog(key, record);
     *
     * @param key    键.
     * @param params 参数.
     */
    @Override
    public void trackJSLog(String key, ReadableMap params) {
        Map<String, Object> myParams = appendProductName(getCurrentActivity(),
                ReactNativeJson.toHashMap(params));
        // Same block check as the other trace paths before handing the enriched map to trackJSLog.
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(myParams)) {
            return;
        }
        UBTLogPrivateUtil.trackJSLog(key, myParams);
    }

    @Override
    public void wsLog(final String content) {

    }

    /**
     * 营销页面性能埋点
     *
     * @param key    键.
     * @param retKey 键.
     * @param params 参数.
     */
    @Override
    public void logMarketPagePerformance(String key, String retKey, ReadableMap params) {
        try {
            // Values are converted to strings, and any exception from conversion or the config
            // call is printed and dropped so it never reaches JavaScript.
            HashMap<String, String> map = ReactNativeJson.toStringHashMap(params);
            CRNConfig.getContextConfig().logMarketPagePerformance(key, retKey, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开发指标埋点.
     *
     * @param key    键.
     * @param params 参数.
     */
    @Override
    public void logDevTrace(String key, ReadableMap params) {
        // Same block check as logCode; the enriched map is passed to logDevTrace.
        Map<String, Object> myParams = appendProductName(getCurrentActivity(), ReactNativeJson.toHashMap(params));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(myParams)) {
            return;
        }
        if (myParams != null) {
            UBTLogUtil.logDevTrace(key, myParams);
        } else {
            UBTLogUtil.logDevTrace(key, null);
        }
    }

    /**
     * 在参数中附加 productName、pkgId 和 instanceID
     */
    private Map<String, Object> appendProductName(Activity currentActivity, Map<String, ?> params) {
        // Copies params into a fresh map, so the caller's map is left unchanged and null params
        // give a map holding only the appended keys.
        Map<String, Object> toAppend = new HashMap<>();
        if (params != null) {
            toAppend.putAll(params);
        }
        ReactHostImpl reactInstance = CRNContainerUtil.getReactInstance(currentActivity);

        String prodrctName = null;
        String pkgID = null;
        String instanceID = null;
        // Each of the three values is taken first from the activity's React instance; any that is
        // empty is retried from the module's bridgeless context, and a key still empty is not
        // added at all. Example: activity instance with product A but no package id, and context
        // with package id 7, gives __product_name A and __pkg_id 7.
        if (reactInstance != null && reactInstance.getCRNInstanceInfo() != null) {
            prodrctName = reactInstance.getCRNInstanceInfo().inUseProductName;
            pkgID = reactInstance.getCRNInstanceInfo().inUseProductPkgId;
            instanceID = reactInstance.getCRNInstanceInfo().instanceID;
        }
        if (TextUtils.isEmpty(prodrctName)) { //如果被封装的页面没有__product_name字段，则取手动设置的当前プロダクト名
            try {
                prodrctName = ((BridgelessReactContext) getReactApplicationContext()).getReactInstance().getCRNInstanceInfo().inUseProductName;
            } catch (Throwable e) {
            }
        }
        if (!TextUtils.isEmpty(prodrctName)) {
            // These keys are written after the copy, so they replace any same-named keys sent from
            // JavaScript.
            toAppend.put("__product_name", prodrctName);
        }
        if (TextUtils.isEmpty(pkgID)) { //如果被封装的页面没有__pkg_id字段，则取手动设置的当前プロダクトID
            try {
                pkgID = ((BridgelessReactContext) getReactApplicationContext()).getReactInstance().getCRNInstanceInfo().inUseProductPkgId;
            } catch (Throwable e) {
            }
        }
        if (!TextUtils.isEmpty(pkgID)) {
            toAppend.put("__pkg_id", pkgID);
        }
        // Failures while reading the fallback instance id are swallowed, as with the two lookups
        // above.
        if (TextUtils.isEmpty(instanceID)) { //如果被封装的页面没有instanceID字段，则取手动设置的当前instanceID
            try {
                instanceID = ((BridgelessReactContext) getReactApplicationContext()).getReactInstance().getCRNInstanceInfo().instanceID;
            } catch (Throwable e) {
            }
        }
        if (!TextUtils.isEmpty(instanceID)) {
            toAppend.put("instanceID", instanceID);
        }
        return toAppend;
    }

    /**
     * 统计自定义Error
     * <p>
     * UBTLogUtil.logCustomError(key, errorCode, errorMessage, "", tags);
     *
     * @param key          键.
     * @param errorCode    错误码.
     * @param errorMessage 错误信息.
     * @param params       map参数.
     */
    @Override
    public void logError(String key, String errorCode, String errorMessage, ReadableMap params) {
        // Custom errors carry product info, pass an empty fourth argument and skip the block
        // check.
        UBTLogUtil.logCustomError(key, errorCode, errorMessage, "", appendProductName(getCurrentActivity(), ReactNativeJson.toHashMap(params)));
    }


    /**
     * 统计JS Promise Error信息
     * <p>
     * CRNErrorHandler.logRNErrorMessageByJSStack(reactInstance, errorMessage, stack, "");
     *
     * @param errorMessage 错误信息.
     * @param stack        堆栈.
     */
    @Override
    public void logPromiseError(String errorMessage, ReadableArray stack) {
        ReactHostImpl reactInstance;
        // A React instance is taken only from a CRN host activity whose plugin activity is not
        // empty; otherwise the error is dropped without logging.
        if (getCurrentActivity() instanceof CRNBaseActivity && !((CRNBaseActivity) getCurrentActivity()).isPluginActivityIsEmpty())
            reactInstance = ((CRNBaseActivity) getCurrentActivity()).getReactInstance();
        else if (getCurrentActivity() instanceof CRNBaseActivityV2 && !((CRNBaseActivityV2) getCurrentActivity()).isPluginActivityIsEmpty())
            reactInstance = ((CRNBaseActivityV2) getCurrentActivity()).getReactInstance();
        else reactInstance = null;
        if (reactInstance == null) {
            return;
        }
        CRNErrorHandler.logRNErrorMessageByJSStack(reactInstance, errorMessage, stack, "");
    }


    /**
     * 自定义曝光埋点
     * <p>
     * UBTLogPrivateUtil.logExposure(expId, value, tags, pdId)
     *
     * @param key    键.
     * @param params 参数.
     */
    @Override
    public void logCustomExpose(String key, ReadableMap params) {
        Map<String, Object> myParams = appendProductName(getCurrentActivity(),
                ReactNativeJson.toHashMap(params));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(myParams)) {
            return;
        }
        // Non-empty params are sent as one fastjson string and empty ones as an empty string; the
        // value argument is fixed at 1.
        if (myParams != null && !myParams.isEmpty()) {
            UBTLogPrivateUtil.logExposure(key, 1, JSON.toJSONString(myParams), null);
        } else {
            UBTLogPrivateUtil.logExposure(key, 1, "", null);
        }

    }
}
