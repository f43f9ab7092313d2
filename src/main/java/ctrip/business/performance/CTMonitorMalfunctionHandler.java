package ctrip.business.performance;

import java.util.HashMap;
import java.util.Map;

import ctrip.business.malfunctioncenter.CTMalfunctionCenterHandler;
import ctrip.foundation.util.UBTLogUtil;

/**
 * The malfunction hub CTMonitor installs: each collected malfunction (crash, task failure, page
 * load failure, jank) is logged with its category and dimensions, and counted per category; the
 * counts are reported and cleared when the app goes to the background.
 */
public class CTMonitorMalfunctionHandler implements CTMalfunctionCenterHandler {
    static final String COLLECT_KEY = "o_malfunction_collect";
    static final String SUMMARY_KEY = "o_malfunction_summary";

    private final Map<String, Integer> counts = new HashMap<>();

    @Override
    public synchronized void collect(String ubtKey, Number value, String category, Map<String, String> extraInfo,
                                     Map<String, ?> orgInfo, Throwable throwable) {
        Map<String, Object> data = new HashMap<>();
        if (extraInfo != null) {
            data.putAll(extraInfo);
        }
        data.put("ubtKey", ubtKey);
        data.put("category", category);
        data.put("pageId", CTMonitorContext.getPageId());
        if (throwable != null) {
            data.put("exception", throwable.getClass().getName() + ": " + throwable.getMessage());
        }
        UBTLogUtil.logMetric(COLLECT_KEY, value, data);
        Integer count = counts.get(category);
        counts.put(category, count == null ? 1 : count + 1);
    }

    @Override
    public synchronized void onBackground() {
        if (counts.isEmpty()) {
            return;
        }
        Map<String, Object> data = new HashMap<>(counts);
        int total = 0;
        for (Integer count : counts.values()) {
            total += count;
        }
        counts.clear();
        UBTLogUtil.logMetric(SUMMARY_KEY, total, data);
    }

    synchronized Map<String, Integer> getCounts() {
        return new HashMap<>(counts);
    }
}
