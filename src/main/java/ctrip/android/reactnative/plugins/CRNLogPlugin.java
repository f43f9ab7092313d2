/*
 * Forwards logging calls from JavaScript to the app's trace, metric, monitor, page-view, order and
 * error loggers. Each entry method reads its arguments from the bridge map, and most pass the
 * "info" map through appendProductName so each record carries the product name and package id of
 * the page's React instance. Trace, dev-trace, metric, code, monitor and JS-log records are
 * dropped when the context config's block check rejects the merged map; error, page and order
 * records skip that check. Metric logging also tags the container version and, for two load-step
 * metric names, the instance union ID, then updates the page's load-step tracking. Actions not
 * matched by name reach the "*" method, which replies with a failure.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.runtime.ReactHostImpl;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.handler.CRNErrorHandler;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.utils.CRNContainerUtil;
import ctrip.crn.CRNUIEventListener;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.pagemeta.CTPageMeta;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class CRNLogPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Log";
    }

    /**
     * Reports a JS promise rejection, with its message, stack array and stack text, against the
     * React host of the page.
     */
    @CRNPluginMethod("logPromiseError")
    public void logPromiseError(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        String msg = aMap.getString("message");
        String stackString = aMap.getString("stackString");
        ReadableArray readableArray = aMap.getArray("stack");
        ReactHostImpl reactHost = null;
        // The host is taken from whichever container generation the activity belongs to, and only
        // while it still has a plugin activity. Without a host the method returns before logging
        // and never invokes the callback.
        if (activity instanceof CRNBaseActivity && !((CRNBaseActivity) activity).isPluginActivityIsEmpty()) {
            CRNBaseActivity crnBaseActivity = (CRNBaseActivity) activity;
            reactHost = crnBaseActivity.getReactInstance();
        } else if (activity instanceof CRNBaseActivityV2 && !((CRNBaseActivityV2) activity).isPluginActivityIsEmpty()) {
            CRNBaseActivityV2 crnBaseActivityV2 = (CRNBaseActivityV2)activity;
            reactHost = crnBaseActivityV2.getReactInstance();
        }
        if (reactHost==null) {return;}

        CRNErrorHandler.logRNErrorMessageByJSStack(reactHost, msg, readableArray, stackString);
        CRNPluginManager.gotoCallback(aCallback, CRNPluginManager.buildSuccessMap(method));
    }

    /**
     * Schedules a check one second after the call. If the instance is marked rendered by then, a
     * CRNPageRenderSuccess event carrying the time since the view was entered is sent to
     * JavaScript. No callback is invoked, and any exception is only logged.
     */
    @CRNPluginMethod("logPageRenderFinished")
    public void setLogPageRenderFinished(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        try {
            ReactHostImpl host = CRNContainerUtil.getReactInstance(activity);
            if (host != null) {
                if (aMap.getBoolean("flag")) {
                    final CRNUIEventListener uiEventListener = new CRNUIEventListener() {
                        @Override
                        public void onViewUpdated() {
                            try {
                                if (host.getCRNInstanceInfo().isRendered) {
                                    WritableMap writableMap = Arguments.createMap();
                                    long duration = System.currentTimeMillis() - host.getCRNInstanceInfo().enterViewTime;
                                    writableMap.putDouble("time", duration);
                                    CRNInstanceManager.emitDeviceEventMessage(host, "CRNPageRenderSuccess", writableMap);
                                }
                            } catch (Exception e) {
                                LogUtil.e("error when setLogPageRenderFinished", e);
                            }
                        }
                    };
                }
                // The delayed check is scheduled only when the host already has a React context to
                // receive the event.
                if (host.getCurrentReactContext() != null) {
                    ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (host.getCRNInstanceInfo().isRendered) {
                                    WritableMap writableMap = Arguments.createMap();
                                    // Example: a view entered at 5000 ms, with the check running
                                    // at 7300 ms, gives a time of 2300.
                                    long duration = System.currentTimeMillis() - host.getCRNInstanceInfo().enterViewTime;
                                    writableMap.putDouble("time", duration);
                                    CRNInstanceManager.emitDeviceEventMessage(host, "CRNPageRenderSuccess", writableMap);
                                }
                            } catch (Exception e) {
                                LogUtil.e("error when setLogPageRenderFinished", e);
                            }
                        }
                    }, 1000);
                }

            }
        } catch (Exception e) {
            LogUtil.e("error when setLogPageRenderFinished", e);
        }
    }

    /**
     * Builds a new map so the caller's map is not changed: it copies dic when given, then adds
     * __product_name and __pkg_id from the activity's instance. The result is never null, and the
     * two added keys overwrite same-named keys from dic.
     */
    private Map<String, Object> appendProductName(Activity activity, Map<String, ?> dic) {
        // dic is not necessary, can be null
        Map<String, Object> mapData = new HashMap<>();
        if (dic != null) {
            mapData.putAll(dic);
        }
        ReactHostImpl reactInstance = CRNContainerUtil.getReactInstance(activity);
        if (reactInstance != null && reactInstance.getCRNInstanceInfo() != null) {
            mapData.put("__product_name", reactInstance.getCRNInstanceInfo().inUseProductName);
            mapData.put("__pkg_id", reactInstance.getCRNInstanceInfo().inUseProductPkgId);
        }
        return mapData;
    }

    @CRNPluginMethod("logDevTrace")
    public void logDevTrace(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        // The info map is converted to a plain map and merged first, so the block check below sees
        // the added product keys.
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toHashMap(infoMap));
        // A blocked record returns here without logging anything, and this method never uses the
        // callback.
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(info)) {
            return;
        }
        String traceName = CRNPluginManager.checkValidString(aMap, "traceName");
        if (info != null) {
            UBTLogUtil.logDevTrace(traceName, info);
        } else {
            UBTLogUtil.logDevTrace(traceName, null);
        }

    }

    /**
     * Follows the same flow as logDevTrace, but also passes the "refer" string along with the
     * trace.
     */
    @CRNPluginMethod("logTrace")
    public void logTrace(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toHashMap(infoMap));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(info)) {
            return;
        }
        String traceName = CRNPluginManager.checkValidString(aMap, "traceName");
        String refer = CRNPluginManager.checkValidString(aMap, "refer");
        if (info != null) {
            UBTLogUtil.logTraceWithRefer(traceName, info, refer);
        } else {
            UBTLogUtil.logTraceWithRefer(traceName, null, refer);
        }
    }

    /**
     * Logs a custom error, using "title" as its name and "subTitle" as its error code. Unlike the
     * trace methods, it skips the block check, and the fourth argument it passes is always an
     * empty string.
     */
    @CRNPluginMethod("logError")
    public void logError(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toHashMap(infoMap));
        String traceName = CRNPluginManager.checkValidString(aMap, "title");
        String error_code = CRNPluginManager.checkValidString(aMap, "subTitle");
        String organizationId = CRNPluginManager.checkValidString(aMap, "organizationId");
        UBTLogUtil.logCustomError(traceName, error_code, organizationId, "", info);
    }

    /**
     * Metric info is converted with string values and then copied into a separate map. That map
     * also gets "from", naming the container version tracked by the page's watch entry, and the
     * instance union ID for load-step metrics.
     */
    @CRNPluginMethod("logMetric")
    public void logMetric(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        HashMap<String, Object> dic=new HashMap<>();
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toStringHashMap(infoMap));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(info)) {
            return;
        }
        if (info != null) {
            dic.putAll(info);
        }
        WatchEntry entry = CTUIWatch.getInstance().getWatchEntry(activity);
        if (entry != null) {
            dic.put("from", entry.isCRNPreloadVersion2() ? "CRNBaseFragmentV2" : "CRNBaseFragmentV1");
        }
        String metricName = CRNPluginManager.checkValidString(aMap, "metricName");
        Number metricValue = CRNPluginManager.checkValidDouble(aMap, "metricValue");

        // The union ID must be added before logMetric sends dic. The load-step update runs
        // afterwards and does not change what was logged.
        appendInstanceUnionID(activity, metricName, dic);
        UBTLogUtil.logMetric(metricName, metricValue, dic);
        logCRNTTIInfo(activity,metricName);
    }

    @CRNPluginMethod("logCode")
    public void logCode(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toHashMap(infoMap));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(info)) {
            return;
        }
        String code = CRNPluginManager.checkValidString(aMap, "code");
        if (info != null) {
            UBTLogUtil.logAction(code, info);
        } else {
            UBTLogUtil.logAction(code, null);
        }
    }

    /**
     * Has the same shape as logMetric without the watch-entry and union-ID extras; the
     * string-valued info goes to the private monitor logger.
     */
    @CRNPluginMethod("logMonitor")
    public void logMonitor(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toStringHashMap(infoMap));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(info)) {
            return;
        }
        String metricName = CRNPluginManager.checkValidString(aMap, "monitorName");
        Number metricValue = CRNPluginManager.checkValidDouble(aMap, "monitorValue");
        if (info != null) {
            UBTLogPrivateUtil.logMonitor(metricName, metricValue, info);
        } else {
            UBTLogPrivateUtil.logMonitor(metricName, metricValue, null);
        }
    }

    /**
     * Starts the page-view data from the error user info for the page's product name, then
     * overlays the merged info, so info keys win on a collision. The page name is then recorded as
     * the current page id, and no block check applies.
     */
    @CRNPluginMethod("logPage")
    public void logPage(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        String productName = CRNContainerUtil.getProductName(activity);
        Map<String, Object> pageInfo = new HashMap<>();
        pageInfo.putAll(UBTLogUtil.wrapErrorUserInfo(productName, -1));

        ReadableMap infoMap = aMap.getMap("info");
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toHashMap(infoMap));

        String pageName = CRNPluginManager.checkValidString(aMap, "page");
        pageInfo.putAll(info);
        UBTLogUtil.logPageView(pageName, pageInfo);
        CTPageMeta.getInstance().setPageId(pageName);
    }

    @CRNPluginMethod("trackJSLog")
    public void trackJSLog(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        // The "code" argument is used as the page name passed to trackJSLog.
        String pageName = aMap.getString("code");
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toHashMap(infoMap));
        if (CRNConfig.getContextConfig().blockUBTLogByProductName(info)) {
            return;
        }
        if (info != null) {
            UBTLogPrivateUtil.trackJSLog(pageName, info);
        } else {
            UBTLogPrivateUtil.trackJSLog(pageName, null);
        }
    }

    /**
     * Logs an order id against a page name with the merged info; orders are not subject to the
     * block check.
     */
    @CRNPluginMethod("logOrder")
    public void logOrder(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        if (aMap == null) {
            return;
        }
        ReadableMap infoMap = aMap.getMap("info");
        String orderId = aMap.getString("orderID");
        String pageName = aMap.getString("pageName");
        Map<String, Object> info = appendProductName(activity, ReactNativeJson.toHashMap(infoMap));
        UBTLogUtil.logOrder(orderId, pageName, info);
    }

    @CRNPluginMethod("*")
    public void allElseEntry(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        // Replies to any unmatched Log action with failure code -1 and the requested method name.
        CRNPluginManager.gotoCallback(aCallback, CRNPluginManager.buildFailedMap(-1, method, "unknow action for Log"));
    }

    /**
     * 上报页面性能数据（业务方，页面编码，扩展数据）。
     *
     * @param activity crn页面。
     * @param method   方法名。
     * @param aMap     通道信息。
     * @param aCallback 回调。
     */
    @CRNPluginMethod("logMarketPagePerformance")
    public void logMarketPagePerformance(Activity activity, String method, ReadableMap aMap, Callback aCallback){
        try {
            String buType = aMap.getString("buType");
            String pageCode = aMap.getString("pageCode");
            HashMap<String, String> extData=null;
            // extData is passed only when the key is present and holds a map, with its values
            // turned into strings; otherwise null goes to the config. Exceptions are printed, and
            // no callback is made either way.
            if (aMap.hasKey("extData") && aMap.getType("extData")== ReadableType.Map){
                ReadableMap map=aMap.getMap("extData");
                extData=ReactNativeJson.toStringHashMap(map);
            }
            CRNConfig.getContextConfig().logMarketPagePerformance(buType, pageCode,extData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据埋点名称更新WatchEntry中的CRN加载步骤
     *
     * @param activity
     * @param method
     */
    private void logCRNTTIInfo(Activity activity, String method) {
        if (activity == null) {
            return;
        }
        WatchEntry watchEntry=CTUIWatch.getInstance().getWatchEntry(activity);
        if (watchEntry==null){
            return;
        }
        // Only the two load-step metric names set a step; any other name leaves the watch entry's
        // step unchanged.
        String crnLoadStep="";
        // "o_crn_require_bu_page" also stamps the current time as the moment business code began
        // running.
        if ("o_crn_require_bu_page".equals(method)) {//记录bu代码开始执行的时间
            if (watchEntry!=null){
                watchEntry.setRequireBuPageStartTime(System.currentTimeMillis());
            }
            crnLoadStep="crn_require_bu_page";
        } else if ("o_crn_page_show".equals(method)) {//记录加载失败次数
            if (watchEntry!=null){
                ReactHostImpl host = CRNContainerUtil.getReactInstance(activity);
                if (host!=null && host.getCRNInstanceInfo()!=null){
                    watchEntry.setCrnFetchFailCount(host.getCRNInstanceInfo().fetchFailCount);
                }
            }
                crnLoadStep="crn_page_show";
        }
        if (!TextUtils.isEmpty(crnLoadStep)){
            watchEntry.setCrnLoadStep(crnLoadStep);
        }
    }

    /**
     * Adds the instance union ID to the metric map only for the two load-step metric names, and
     * only when the activity's instance info exists.
     */
    private void appendInstanceUnionID(Activity activity, String method, HashMap<String, Object> dic) {
        if (activity==null){return;}
        if ("o_crn_require_bu_page".equals(method) || "o_crn_page_show".equals(method)) {
            ReactHostImpl host = CRNContainerUtil.getReactInstance(activity);
            if (host != null && host.getCRNInstanceInfo() != null) {
                dic.put("instanceUnionID", host.getCRNInstanceInfo().instanceUnionID);
            }
        }
    }

}
