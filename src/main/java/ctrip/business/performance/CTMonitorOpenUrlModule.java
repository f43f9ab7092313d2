/*
 * Detects two kinds of abnormal URL opening and reports each as an o_abnormal_behavior metric: a
 * failed open, and one URL opened over and over with every gap below the configured interval until
 * the configured count is reached. Events are dropped until start() is called. After that, each
 * event is posted to the monitor handler, which updates the run list and the last event. Any
 * report raises a flag that getPageSummaryData turns into a one-time summary and then clears.
 */
package ctrip.business.performance;

import ctrip.business.performance.config.CTMonitorOpenUrlConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTMonitorOpenUrlModule implements CTMonitorModule, CTMonitorPageSummary {

    /**
     * Previous accepted open, compared with the next to decide whether the run goes on; null means
     * the next open starts a fresh run.
     */
    private volatile OpenUrlEvent mLastEvent = null;
    /**
     * Current run of same-URL quick opens, oldest first; its size is checked against the
     * configured count.
     */
    private final List<OpenUrlEvent> mEvents = new ArrayList<>();
    private boolean enable = false;
    private final CTMonitorOpenUrlConfig mConfig;
    /**
     * Raised by logData and cleared when getPageSummaryData reads it.
     */
    private boolean hasOpenUrlError = false;

    public CTMonitorOpenUrlModule(CTMonitorOpenUrlConfig config) {
        mConfig = config;
    }

    public void onOpenUrlEvent(long time, String url, boolean ret) {
        if (!enable) {
            return;
        }
        CTMonitorContext.getMonitorHandler().post(() -> {
            // Only non-empty URLs are checked against the white list, so a null or empty URL still
            // goes through the checks below.
            if (StringUtil.isNotEmpty(url) && mConfig.getWhiteList().contains(url)) {
                LogUtil.fmt("CTMonitor", "open-url: white list url=%s", url);
                return;
            }
            // 错误上报
            if (!ret) {
                // A failed open is reported at once and also resets the run, so a later success
                // counts from one.
                Map<String, String> map = getLogMap();
                map.put("url", url);
                map.put("errorType", "open_failed");
                logData(map);

                mEvents.clear();
                mLastEvent = null;
                return;
            }
            OpenUrlEvent openUrlEvent = new OpenUrlEvent();
            openUrlEvent.time = time;
            openUrlEvent.url = url;

            // The new event becomes the last event before the comparison, so the next call
            // compares against it even when the run breaks.
            OpenUrlEvent lastEvent = mLastEvent;
            mLastEvent = openUrlEvent;
            if (lastEvent == null) {
                mEvents.add(openUrlEvent);
                return;
            }

            // With count 3 and interval 1000, opens of one URL at 0, 400 and 800 grow the list to
            // 3. The third open reports open_repeat and resets, so a fourth open at 1200 starts a
            // new run.
            if (isSameUrlQuickOpen(lastEvent, openUrlEvent)) {
                mEvents.add(openUrlEvent);
                if (reportData(url)) {
                    mEvents.clear();
                    mLastEvent = null;
                }
            } else {
                // A different URL or a slow repeat ends the run, and the list restarts with the
                // current event.
                reportData(url);
                mEvents.clear();
                mEvents.add(openUrlEvent);
            }
        });
    }

    @Override
    public String getPageSummaryData() {
        String hasError = hasOpenUrlError ? "1" : "0";
        // Returns null if nothing was reported since the last read; otherwise a JSON object with
        // hasError set to "1".
        if (!hasOpenUrlError) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hasError", hasError);
        } catch (JSONException ignore) {
        }

        // clear cached flag
        hasOpenUrlError = false;
        return jsonObject.toString();
    }

    private Map<String, String> getLogMap() {
        Map<String, String> logMap = new HashMap<>();
        logMap.put("type", "open_url");
        return logMap;
    }

    /**
     * The test is strict: with interval 500, opens at 1000 and 1500 are not quick, but 1000 and
     * 1499 are.
     */
    private boolean isSameUrlQuickOpen(OpenUrlEvent last, OpenUrlEvent current) {
        if (!StringUtil.equals(last.url, current.url)) {
            return false;
        }
        long interval = current.time - last.time;
        return interval < mConfig.getInterval();
    }

    /**
     * Returns false without logging while the run is shorter than the count; otherwise it logs the
     * run and returns true so the caller resets it.
     */
    private boolean reportData(String url) {
        int count = mEvents.size();
        int threshold = mConfig.getCount();
        if (count < threshold) {
            return false;
        }

        Map<String, String> map = getLogMap();
        map.put("errorType", "open_repeat");
        map.put("openCount", String.valueOf(count));
        map.put("openThreshold", String.valueOf(threshold));
        map.put("intervalThreshold", String.valueOf(mConfig.getInterval()));

        JSONArray array = new JSONArray();
        for (OpenUrlEvent event : mEvents) {
            JSONObject json = new JSONObject();
            try {
                json.put("time", event.time);
                array.put(json);
            } catch (JSONException ignore) {
            }
        }
        map.put("details", array.toString());
        map.put("url", url);

        logData(map);
        return true;
    }

    /**
     * Every report path passes through here, which raises the page summary flag.
     */
    private void logData(Map<String, String> map) {
        hasOpenUrlError = true;

        map.put("pageId", CTMonitorContext.getPageId());

        LogUtil.obj("CTMonitor", "open-url", map);

        UBTLogUtil.logMetric("o_abnormal_behavior", 1.0, map);
    }

    @Override
    public void start() {
        enable = true;
    }

    @Override
    public void stop() {
        enable = false;
    }

    private static class OpenUrlEvent {
        public long time;
        public String url;
        public boolean ret;
    }
}
