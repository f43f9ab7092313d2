/*
 * Detects rapid repeated taps on one view, identified by token, and reports them as an
 * o_abnormal_behavior metric with per-click details and, optionally, a screenshot of the current
 * window. Clicks are ignored until start() is called. Each accepted click is posted to the monitor
 * handler, which grows a run while consecutive clicks share a token and come within the click
 * interval. A run that reaches the click count is reported and reset, and the report sets a flag
 * that getPageSummaryData returns once and then clears.
 */
package ctrip.business.performance;

import ctrip.android.service.upload.CTCurrentWindowImageManager;
import ctrip.android.service.upload.CTUploadFileImageModel;
import ctrip.business.performance.config.CTMonitorQuickClickConfig;
import ctrip.foundation.FoundationContextHolder;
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

public class CTMonitorQuickClickModule implements CTMonitorModule, CTMonitorPageSummary {

    private final CTMonitorQuickClickConfig mConfig;
    /**
     * Previous click, compared with the next to decide whether the run goes on; it is null after a
     * report, so the next click starts fresh.
     */
    private ClickEvent mLastClickEvent = null;
    /**
     * Current run of quick clicks on one token, oldest first.
     */
    private final List<ClickEvent> mClickEvents = new ArrayList<>();
    private boolean enable = false;
    private boolean hasError = false;

    public CTMonitorQuickClickModule(CTMonitorQuickClickConfig config) {
        mConfig = config;
    }

    public void onClickEvent(long time, String token, String xpath, Map<String, String> ubtData) {
        if (!enable) {
            return;
        }
        CTMonitorContext.getMonitorHandler().post(() -> {
            // Clicks whose xpath contains EditText are dropped before they touch the run, so taps
            // on text fields never count.
            if (xpath != null && xpath.contains("EditText")) {
                LogUtil.i("CTMonitor", "filter xpath: " + xpath);
                return;
            }

            ClickEvent clickEvent = new ClickEvent();
            clickEvent.time = time;
            clickEvent.token = token;
            clickEvent.xpath = xpath;
            clickEvent.extra = ubtData;

            // The new click always replaces the last click, even when it breaks the run.
            ClickEvent lastEvent = mLastClickEvent;
            mLastClickEvent = clickEvent;
            if (lastEvent == null) {
                mClickEvents.add(clickEvent);
                return;
            }

            // With click count 3 and interval 500, taps on one token at 0, 200 and 400 reach three
            // entries and are reported. A tap on another token at 450 would instead end the run
            // and start a new one holding only that tap.
            if (isSameViewQuickClick(lastEvent, clickEvent)) {
                mClickEvents.add(clickEvent);
                if (reportData()) {
                    mClickEvents.clear();
                    mLastClickEvent = null;
                }
            } else {
                // The finished run is logged only if it already meets the count; the list then
                // restarts with the current click.
                reportData();
                mClickEvents.clear();
                mClickEvents.add(clickEvent);
            }
        });
    }

    @Override
    public String getPageSummaryData() {
        String hasError = this.hasError ? "1" : "0";
        // Returns null if no report happened since the last read; otherwise a JSON object with
        // hasError set to "1", after which the flag is cleared.
        if (!this.hasError) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hasError", hasError);
        } catch (JSONException ignore) {
        }

        this.hasError = false;
        return jsonObject.toString();
    }

    private boolean isSameViewQuickClick(ClickEvent last, ClickEvent current) {
        if (!StringUtil.equals(last.token, current.token)) {
            return false;
        }
        long interval = current.time - last.time;
        // Strict comparison: a gap exactly equal to the configured interval breaks the run.
        return interval < mConfig.getClickInterval();
    }

    /**
     * Returns true only after logging, which tells onClickEvent to reset the run and the last
     * click.
     */
    private boolean reportData() {
        int count = mClickEvents.size();
        int threshold = mConfig.getClickCount();
        if (count < threshold) {
            return false;
        }

        Map<String, String> map = new HashMap<>();

        map.put("clickCount", String.valueOf(count));
        map.put("clickThreshold", String.valueOf(threshold));
        map.put("intervalThreshold", String.valueOf(mConfig.getClickInterval()));

        JSONArray array = new JSONArray();
        for (ClickEvent event : mClickEvents) {
            JSONObject json = new JSONObject();
            try {
                json.put("time", event.time);
                json.put("token", event.token);
                // Extra UBT entries are written after time and token, so an extra key with the
                // same name replaces them.
                if (event.extra != null) {
                    for (Map.Entry<String, String> entry : event.extra.entrySet()) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                }
                array.put(json);
            } catch (JSONException ignore) {
            }
        }

        // The first click's xpath stands for the whole run in the metric.
        ClickEvent fixEvent = mClickEvents.get(0);
        map.put("xpath", fixEvent.xpath);
        map.put("details", array.toString());
        map.put("type", "quick_click");
        map.put("pageId", CTMonitorContext.getPageId());

        // When screenshots are enabled, an upload is started for the current activity and only the
        // generated file name goes into the metric.
        if (mConfig.isEnableScreenShot()) {
            String name = CTCurrentWindowImageManager.createFileNameWithTag("quick-click");
            CTUploadFileImageModel imageModel = new CTUploadFileImageModel();
            imageModel.filename = name;
            imageModel.channel = "bbz_baseframework";
            CTCurrentWindowImageManager.uploadCurrentWindowImage(FoundationContextHolder.getCurrentActivity(), imageModel, null);
            map.put("screenShot", name);
        }

        UBTLogUtil.logMetric("o_abnormal_behavior", 1.0, map);

        // Set after logging so the next page summary read reports the error.
        this.hasError = true;

        return true;
    }

    @Override
    public void start() {
        enable = true;
    }

    @Override
    public void stop() {
        enable = false;
    }

    private static class ClickEvent {
        public long time;
        public String token;
        public String xpath;
        public Map<String, String> extra;
    }
}
