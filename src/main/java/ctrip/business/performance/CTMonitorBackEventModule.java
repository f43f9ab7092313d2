/*
 * Measures how long a back press takes to finish its page, and reports the result as a metric.
 * start installs a handler into CTBackEventMonitor. That handler remembers the latest back press
 * as a BackEvent; when the page finishes, it stamps the finish time, then on the UI thread checks
 * that the activity still matches and logs the metric. Only one pending event is held at a time: a
 * new back press replaces it, and cancel or a finish clears it.
 */
package ctrip.business.performance;

import android.app.Activity;

import ctrip.business.performance.config.CTMonitorBackEventConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CTMonitorBackEventModule implements CTMonitorModule {

    private final CTMonitorBackEventConfig mConfig;

    public CTMonitorBackEventModule(CTMonitorBackEventConfig config) {
        this.mConfig = config;
    }

    @Override
    public void start() {
        CTBackEventMonitor.INSTANCE.init(new CTBackEventHandlerImpl());
    }

    @Override
    public void stop() {

    }

    static class CTBackEventHandlerImpl implements CTBackEventHandler {

        /**
         * The single pending back press. Each onBackPressed replaces it, and onPageFinish or
         * cancel clears it.
         */
        private BackEvent mBackEvent;

        @Override
        public void onBackPressed(Activity activity, String type, Map<String, String> map) {
            // Copies the caller's map so that adding keys never changes it; a null map starts
            // empty. The page id and activity class name then overwrite any keys with the same
            // names.
            Map<String, String> ext = (map == null) ? new HashMap<>()
                    : new HashMap<>(map);
            ext.put("pageId", CTMonitorContext.getPageId());
            ext.put("activity", activity.getClass().getName());
            mBackEvent = new BackEvent(activity, type, ext);
        }

        @Override
        public void onPageFinish(final Activity activity, final String from) {
            // Read into a local first because the field is cleared below while the posted runnable
            // still needs the event.
            final BackEvent backEvent = mBackEvent;
            if (backEvent == null) {
                LogUtil.d(CTMonitorConstants.BACK_EVENT_TAG, "onPageFinish: backEvent is null");
                return;
            }
            // Stamped here on the calling thread, so finishDuration excludes the wait for the UI
            // thread, while duration is taken later and includes it. Example: back press at 1000
            // ms, finish at 1120 and report at 1150 give finishDuration 120 and duration 150.
            backEvent.recordFinishTime();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportBackEvent(backEvent, activity, from);
                }
            });
            mBackEvent = null;
        }

        private void reportBackEvent(BackEvent event, Activity activity, String from) {
            final Activity backActivity = event.getActivity();
            // The weak reference returns null once the activity has been collected, which also
            // fails this check. A finish for a different activity than the one backed out of is
            // not reported.
            if (backActivity != activity) {
                LogUtil.d(CTMonitorConstants.BACK_EVENT_TAG,
                        "onPageFinish: backActivity is not equal");
                return;
            }

            final long reportTime = System.currentTimeMillis();
            Map<String, String> info = new HashMap<>();
            if (event.getExt() != null) {
                info.putAll(event.getExt());
            }
            // These keys are written after the ext copy, so they override any ext entries with the
            // same names.
            info.put("from", from);
            info.put("duration", String.valueOf(reportTime - event.getTime()));
            info.put("finishDuration", String.valueOf(event.getFinishDuration()));
            info.put("pageType", event.getPageType());

            // The metric value is always 1; the measurements travel in the tag map.
            UBTLogUtil.logMetric("o_back_page_check", (float) 1.0D, info);

            LogUtil.obj(CTMonitorConstants.BACK_EVENT_TAG, "onPageFinish: report", info);
        }

        @Override
        public void cancel() {
            mBackEvent = null;
        }
    }


    static class BackEvent {
        private final long time;
        /**
         * Weak, so a pending event does not keep a finished activity alive.
         */
        private final WeakReference<Activity> activityRef;
        private final String pageType;
        private final Map<String, String> ext;
        /**
         * Stays zero until recordFinishTime is called.
         */
        private long finishDuration;

        public BackEvent(Activity activity, String pageType, Map<String, String> ext) {
            time = System.currentTimeMillis();
            activityRef = new WeakReference<>(activity);
            this.pageType = pageType;
            this.ext = ext;
        }

        public Activity getActivity() {
            return activityRef.get();
        }

        public void recordFinishTime() {
            finishDuration = System.currentTimeMillis() - time;
        }

        public Map<String, String> getExt() {
            return ext;
        }

        public long getFinishDuration() {
            return finishDuration;
        }

        public String getPageType() {
            return pageType;
        }

        public long getTime() {
            return time;
        }
    }
}
