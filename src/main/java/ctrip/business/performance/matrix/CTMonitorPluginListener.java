/*
 * Receives Matrix trace issues and, for evil-method issues, turns the JSON content into a
 * CTMonitorBlockModel for the block data manager. It reports either a block (normal, touch or
 * idle-handler lag) or an ANR (signal or custom). A block is reported on a background thread after
 * 200 ms, and is dropped when the page id marks entering the background. ANR reports share an
 * anrLocalId held in the instance: a custom ANR always starts a new id, while a signal ANR keeps
 * the current id unless more than a minute has passed since that id was created. buildBlockModel
 * fills a nested ext map and a flat ubtInfo map from the same data.
 */
package ctrip.business.performance.matrix;

import android.content.Context;

import com.tencent.matrix.plugin.DefaultPluginListener;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.constants.Constants;

import ctrip.business.performance.CTMonitorContext;
import ctrip.business.performance.CTMonitorUtils;
import ctrip.business.performance.data.CTMonitorBlockDataManager;
import ctrip.business.performance.data.CTMonitorBlockModel;
import ctrip.business.performance.data.CTMonitorBlockToken;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.AppStatusUtils;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.PerformanceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Matrix-TraceCanary监听回调实现
 */
public class CTMonitorPluginListener extends DefaultPluginListener {

    private final CTMonitorBlockDataManager mDataManager;
    /**
     * Wall-clock time at which anrLocalId was last renewed; it stays -1 until the first ANR.
     */
    private volatile long lastAnrTime = -1L;
    private static final long ONE_MINUTE = 1 * 60 * 1000L;//一分钟间隔
    /**
     * Null until the first ANR, then replaced with a fresh UUID under the one-minute rule below.
     * reportANR reads it, so it must be set before that call.
     */
    private String anrLocalId;

    public CTMonitorPluginListener(Context context, CTMonitorBlockDataManager dataManager) {
        super(context);
        this.mDataManager = dataManager;
    }

    @Override
    public void onReportIssue(Issue issue) {
        super.onReportIssue(issue);
        LogUtil.fmt("CTMonitorMatrix", "trip_main_thread_block: %s", issue);
        // Issues with other tags get only the default handling and the log line above.
        if ("Trace_EvilMethod".equals(issue.getTag())) {
            JSONObject jsonObject = issue.getContent();
            if (jsonObject == null) return;

            // "detail" selects the kind; a value that matches none of the five types is ignored.
            String rawType = jsonObject.optString("detail");

            // Each of the three block kinds also records an app-status block event, with subType
            // "block", "matrix_touch" or "idle_handler".
            if (Constants.Type.NORMAL.toString().equals(rawType)) {
                reportBlock(jsonObject, "block");
                Map<String, String> extMap = new HashMap<>();
                extMap.put("type", "block");
                extMap.put("subType", "block");
                AppStatusUtils.addBlockEvent(extMap);
            } else if (Constants.Type.LAG_TOUCH.toString().equals(rawType)) {
                reportBlock(jsonObject, "touch");
                Map<String, String> extMap = new HashMap<>();
                extMap.put("type", "block");
                extMap.put("subType", "matrix_touch");
                AppStatusUtils.addBlockEvent(extMap);
            } else if (Constants.Type.LAG_IDLE_HANDLER.toString().equals(rawType)) {
                reportBlock(jsonObject, "idle_handler");
                Map<String, String> extMap = new HashMap<>();
                extMap.put("type", "block");
                extMap.put("subType", "idle_handler");
                AppStatusUtils.addBlockEvent(extMap);
            } else if (Constants.Type.SIGNAL_ANR.toString().equals(rawType)) {
                long missTime = System.currentTimeMillis();
                // 系统的anr数据对于相邻发生anr进行过滤处理，同onAnr采用同一localID
                if (StringUtil.isNotEmpty(anrLocalId)) {
                    // lastAnrTime changes only when the id is renewed, so the window is measured
                    // from the id's creation. Example: an id is created at 0 s and a signal ANR
                    // arrives at 50 s; 50 000 ≤ 60 000, so the id is kept. Another arrives at 70
                    // s, and a new id is made.
                    if (missTime - lastAnrTime > ONE_MINUTE) { //大于一分钟的才新产生新的anrLocalId
                        lastAnrTime = System.currentTimeMillis();
                        anrLocalId = UUID.randomUUID().toString();
                    }
                } else {
                    lastAnrTime = System.currentTimeMillis();
                    anrLocalId = UUID.randomUUID().toString();
                }
                reportANR(jsonObject, "anr_system");
            } else if (Constants.Type.ANR.toString().equals(rawType)) {
                // A custom ANR always starts a new group, so a signal ANR within the next minute
                // reuses its id.
                lastAnrTime = System.currentTimeMillis();
                anrLocalId = UUID.randomUUID().toString();
                reportANR(jsonObject, "anr_custom");
            }
        }
    }

    /**
     * The model is built now, on the caller's thread, with ext type "block" and the caller's kind
     * as rawType. Only the touch-block flag is read after the 200 ms delay.
     */
    private void reportBlock(JSONObject jsonObject, final String type) {
        final CTMonitorBlockModel blockModel = buildBlockModel(jsonObject, "block", type);
        String pageId = blockModel.pageId;
        if ("sdk_enter_background".equals(pageId)) { // 进入后台时的卡顿不上报
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                blockModel.ext.put("touchBlock", PerformanceUtil.hasTouchBlock);
                blockModel.ubtInfo.put("touchBlock", PerformanceUtil.hasTouchBlock);
                mDataManager.reportBlock(blockModel, type);
                LogUtil.d("CTMonitor", "touch block: " + PerformanceUtil.hasTouchBlock);
                // Reset after use so the same flag is not carried into the next block report.
                PerformanceUtil.hasTouchBlock = false;
            }
        }, 200);
    }

    /**
     * The kind is used as both type and rawType. The abnormalId is cached under
     * app_status/anrAbnormalId before the report goes out. The boolean tells the data manager
     * whether this was a signal ANR.
     */
    private void reportANR(JSONObject jsonObject, final String type) {
        CTMonitorBlockModel anrModel = buildBlockModel(jsonObject, type, type);
        anrModel.ext.put("anrLocalId", anrLocalId);
        // Add abnormalId to extMap
        String abnormalId = CTMonitorUtils.getAbnormalId();
        anrModel.ext.put("abnormalId", abnormalId);
        // app_status需将anr的abnormalId缓存
        CTKVStorage storage = CTKVStorage.getInstance();
        storage.setString("app_status", "anrAbnormalId", abnormalId);

        mDataManager.reportAnr(anrModel, "anr_system".equals(type));
    }

    /**
     * Missing JSON keys yield 0 for numbers and "" for strings, through optLong and optString, so
     * the model is always filled even from sparse content.
     */
    private static CTMonitorBlockModel buildBlockModel(JSONObject jsonObject, String type, String rawType) {
        long timeMillis = jsonObject.optLong("time");
        long cost = jsonObject.optLong("cost");
        long memTotal = jsonObject.optLong("mem");
        long memFree = jsonObject.optLong("mem_free");
        String stackTrace = jsonObject.optString("stack");
        String mergedStackTrace = jsonObject.optString("threadStack");
        String dropWatchStackTrace = jsonObject.optString("usage");
        String cpuApp = jsonObject.optString("cpu_app");
        String methodStackKey = getStackKey(jsonObject);

        long nowTimeMillis = timeMillis;
        // Example: time 10 000 and cost 1 200 give a start of 8 800 and an end of 10 000.
        long timeStartMillis = nowTimeMillis - cost; // 计算耗时函数的开始时间

        String pageId = CTMonitorContext.getPageId();
        boolean isForeground = CTMonitorContext.isAppOnForeground();
        String buildId = CTMonitorContext.getBuildId();
        String appId = CTMonitorContext.getAppId();
        String thransactionID = PerformanceUtil.thransactionID;

        CTMonitorBlockModel blockModel = new CTMonitorBlockModel();
        blockModel.isForeground = isForeground;
        blockModel.thransactionID = thransactionID;
        blockModel.timeStartMillis = timeStartMillis;
        blockModel.timeEndMillis = nowTimeMillis;
        blockModel.blockTimeMillis = cost;
        blockModel.blockThreadTimeMillis = cost; //blockThreadTimeMillis使用blockTimeMillis的值
        // The model's stackTrace holds the merged thread stack; the method stack goes into ext and
        // ubtInfo under "methodStack".
        blockModel.stackTrace = mergedStackTrace;
        blockModel.pageId = pageId;
        blockModel.appId = appId;
        blockModel.cpuRatio = cpuApp;
        blockModel.deviceInfo = CTMonitorUtils.generateDeviceInfo(CTMonitorContext.getApplication());

        // create ext Map
        blockModel.ext = CTMonitorContext.createExtMap();
        blockModel.ext.put("pageFlow", CTUserPageFlow.INSTANCE().getCurrentLaunchPageFlow());
        blockModel.ext.put("type", type);
        blockModel.ext.put("rawType", rawType);
        blockModel.ext.put("methodStack", stackTrace);
        blockModel.ext.put("methodStackKey", methodStackKey);
        blockModel.ext.put("isForeground", isForeground);
        blockModel.ext.put("deviceLevel", DeviceUtil.getDeviceTypeLevel().name());
        // 添加页面跳转信息
        Map<String, String> crashPageInfo = CTMonitorUtils.convertCrashPageInfo(CTUserPageFlow.INSTANCE().getCurrentPageFlowExtInfo());
        // crashPageInfo is added only when the conversion yields a map.
        if (crashPageInfo != null) {
            blockModel.ext.put("crashPageInfo", crashPageInfo);
        }
        // create ubtInfo Map（扁平结构）
        Map<String, Object> ubtInfo = new HashMap<String, Object>();
        ubtInfo.put("rawType", rawType);
        ubtInfo.put("methodStack", stackTrace);
        ubtInfo.put("threadStack", mergedStackTrace);
        ubtInfo.put("pageId", pageId);
        ubtInfo.put("isForeground", isForeground);
        ubtInfo.put("cpuUsage", dropWatchStackTrace);
        ubtInfo.put("cpuApp", cpuApp);
        ubtInfo.put("memTotal", memTotal);
        ubtInfo.put("memFree", memFree);
        ubtInfo.put("stackKey", methodStackKey);
        ubtInfo.put("buildId", buildId);
        ubtInfo.put("thransactionID", thransactionID);
        ubtInfo.put("timeStartMillis", CTMonitorUtils.formatDate(timeStartMillis));
        ubtInfo.put("timeEndMillis", CTMonitorUtils.formatDate(nowTimeMillis));
        ubtInfo.put("blockTimeMillis", cost);
        // Page meta info is added last, so its keys overwrite any same-named keys set above.
        ubtInfo.putAll(CTMonitorContext.getPageMetaInfo());
        // 仅卡顿上传一个EventToken，上传后clear
        if ("block".equals(type)) {
            addToken(ubtInfo);
        }

        blockModel.ubtInfo = ubtInfo;

        return blockModel;
    }

    /**
     * Clearing right after reading means each token is attached to at most one block model.
     */
    private static void addToken(Map<String, Object> ubtInfo) {
        ubtInfo.put("blockToken", CTMonitorBlockToken.getActiveToken());
        CTMonitorBlockToken.clear();
    }

    /**
     * Strips a single trailing '|': "a|b|" becomes "a|b". An empty or missing key stays "".
     */
    private static String getStackKey(JSONObject jsonObject) {
        String stackKey = jsonObject.optString("stackKey");
        if (StringUtil.isNotEmpty(stackKey) && stackKey.endsWith("|")) {
            stackKey = stackKey.substring(0, stackKey.length() - 1);
        }
        return stackKey;
    }

}
