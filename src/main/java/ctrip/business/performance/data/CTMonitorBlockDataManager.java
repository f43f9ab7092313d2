/*
 * Two switches set at construction decide whether block and ANR reports are sent at all, and a
 * null model is dropped. reportBlock logs the model's ubtInfo plus a type, with the block time as
 * the metric value. reportAnr turns the model into JSON and sends it through reportContent.
 * reportContent parses the JSON back and logs ubtInfo, the report time and the system-ANR flag,
 * again with the block time as the value.
 */
package ctrip.business.performance.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ctrip.business.performance.CTMonitorConstants;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Sends block and ANR reports as metrics. A system ANR may kill the process before the metric is
 * out, so it is cached first; the block module sends a cache left from an earlier run on start.
 */
public class CTMonitorBlockDataManager {
    static final String METRIC_BLOCK = "o_main_thread_block";
    static final String METRIC_ANR = "o_anr_report";

    private final boolean reportBlock;
    private final boolean reportAnr;

    public CTMonitorBlockDataManager(boolean reportBlock, boolean reportAnr) {
        this.reportBlock = reportBlock;
        this.reportAnr = reportAnr;
    }

    public void reportBlock(CTMonitorBlockModel model, String type) {
        if (!reportBlock || model == null) {
            return;
        }
        // Copied so that adding type does not write into the model's own map.
        Map<String, Object> info = model.ubtInfo == null ? new HashMap<>() : new HashMap<>(model.ubtInfo);
        info.put("type", type);
        UBTLogUtil.logMetric(METRIC_BLOCK, model.blockTimeMillis, info);
    }

    public void reportAnr(CTMonitorBlockModel model, boolean isSystemAnr) {
        if (!reportAnr || model == null) {
            return;
        }
        String content = JSON.toJSONString(model);
        if (isSystemAnr) {
            // Stored before sending and cleared afterwards, so if the process dies in between, the
            // cached JSON is still there.
            CTMonitorStorage.set(CTMonitorConstants.SYSTEM_ANR_CACHE_KEY, content);
        }
        reportContent(content, model.timeEndMillis, isSystemAnr);
        if (isSystemAnr) {
            CTMonitorStorage.clear(CTMonitorConstants.SYSTEM_ANR_CACHE_KEY);
        }
    }

    /**
     * Sends one ANR given as the JSON of its CTMonitorBlockModel.
     */
    public void reportContent(String content, long reportTime, boolean isSystemAnr) {
        if (content == null || content.isEmpty()) {
            return;
        }
        try {
            JSONObject json = JSON.parseObject(content);
            Map<String, Object> info = new HashMap<>();
            JSONObject ubtInfo = json.getJSONObject("ubtInfo");
            if (ubtInfo != null) {
                info.putAll(ubtInfo);
            }
            info.put("reportTime", reportTime);
            info.put("systemAnr", isSystemAnr);
            // getLongValue yields 0 when blockTimeMillis is absent.
            UBTLogUtil.logMetric(METRIC_ANR, json.getLongValue("blockTimeMillis"), info);
        } catch (Exception e) {
            LogUtil.e(CTMonitorConstants.TAG, "report anr content error", e);
        }
    }
}
