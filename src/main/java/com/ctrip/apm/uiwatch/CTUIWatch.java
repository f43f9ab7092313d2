/*
 * Singleton that connects activity lifecycle events to the Watch engine through per-activity
 * entries keyed by activity.hashCode(). The lifecycle callbacks are registered lazily from
 * getInstance, once per Application. Results come back through the WatchCallback installed in the
 * constructor, and report turns each one into a metric. Every public per-activity method resolves
 * its entry through getWatchEntry, so calling any of them creates the entry if it is missing.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Entry point of the white-screen / TTI watch. Each activity gets a WatchEntry when it is created
 * (or first asked for); H5 and CRN pages start the watch themselves, native pages are scanned
 * from onResume; leaving the page ends an open watch and the result is logged as a metric.
 */
public class CTUIWatch {
    /**
     * Every report is logged under this metric name.
     */
    private static final String METRIC_KEY = "o_ui_watch_check";
    private static final CTUIWatch instance = new CTUIWatch();

    /**
     * Copy-on-write, so it can be read while other threads add words. getTextWordBlackList hands
     * out this live set for callers to edit.
     */
    private final Set<String> textWordBlackList = new CopyOnWriteArraySet<>();
    /**
     * Gates only new watches: onActivityResumed and startWatch check it, and a watch already
     * running is not stopped by setting it false.
     */
    private boolean watchOpen = true;
    /**
     * The Application the callbacks were registered on, so repeated getInstance calls register
     * only once per Application.
     */
    private Application lifecycleApplication;

    public interface StartWatchCallback {
        void startWatch();
    }

    /**
     * Sends a page's render result once more after the watch result, e.g. on a load failure.
     */
    public interface LogRenderSender {
        void doLog(boolean immediately);
    }

    /**
     * Memory in use when the page (re)started loading, reported beside the render result.
     */
    public static class LogRenderMemCollector {
        public final long javaHeap;
        public final long nativeHeap;

        /**
         * Both figures are read once, when the collector is built, and do not follow later memory
         * changes.
         */
        public LogRenderMemCollector(WatchEntry entry) {
            javaHeap = entry.getCurrentUsedMemForJavaHeap();
            nativeHeap = entry.getCurrentUsedMemForNativeHeap();
        }
    }

    private CTUIWatch() {
        // The only result path in this class: each entry Watch hands to callback goes to report.
        Watch.getInstance().setWatchCallback(new WatchCallback() {
            @Override
            public void startCheck() {
            }

            @Override
            public void callback(WatchEntry entry) {
                report(entry);
            }
        });
    }

    public static CTUIWatch getInstance() {
        // Registration is retried on every call, so a call made before the Application exists does
        // not prevent registration by a later call.
        instance.registerLifecycle();
        return instance;
    }

    private synchronized void registerLifecycle() {
        Application application = FoundationContextHolder.getApplication();
        // Skips when there is no Application yet or this one is already hooked. A different
        // Application gets its own set of callbacks.
        if (application == null || application == lifecycleApplication) {
            return;
        }
        lifecycleApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creating the entry here fixes its start time at activity creation, unless
                // startWatch later overrides it.
                getWatchEntry(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                WatchEntry entry = getWatchEntry(activity);
                // Overwritten on every resume, so it holds the latest resume, not the first.
                entry.setResumedTime(System.currentTimeMillis());
                // The scan starts only while the watch is open and Watch classifies the page as
                // "Native".
                if (watchOpen && "Native".equals(Watch.getInstance().getPageType(activity, activity.getClass()))) {
                    Watch.getInstance().startWatch(activity, null, false, true, true, false, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Runs on every pause, including when another activity covers this one.
                Watch.getInstance().onLeavePage(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Both calls are keyed by activity.hashCode(), the same key getWatchEntry stores
                // the entry under.
                Watch.getInstance().enableWatch(activity.hashCode(), false);
                Watch.getInstance().recycleWatchEntry(activity.hashCode());
            }
        });
    }

    /**
     * The activity's entry, created on first use; null only for a null activity.
     */
    public WatchEntry getWatchEntry(Activity activity) {
        if (activity == null) {
            return null;
        }
        Watch watch = Watch.getInstance();
        WatchEntry entry = watch.getCurrentEntry(activity.hashCode());
        if (entry == null) {
            entry = new WatchEntry();
            // A new entry is reset, then stamped with names, hashCode, start time and the active
            // flag before it is stored. The activity is held through a weak reference so the entry
            // does not keep it alive.
            entry.reset(true, false);
            entry.setClassName(activity.getClass().getName());
            entry.setPageName(activity.getClass().getSimpleName());
            entry.setCurrentActivityHashCode(activity.hashCode());
            entry.setCurrentActivityRef(new WeakReference<>(activity));
            entry.setStartTime(System.currentTimeMillis());
            entry.setActive(true);
            watch.setCurrentEntry(activity.hashCode(), entry);
            // Records the memory baseline when the entry is created; LogRenderMemCollector later
            // reads current figures from the entry.
            watch.recordCurrentMemory(entry);
        }
        return entry;
    }

    public boolean isWatchOpen() {
        return watchOpen;
    }

    public void setWatchOpen(boolean open) {
        watchOpen = open;
    }

    public Set<String> getTextWordBlackList() {
        return textWordBlackList;
    }

    public void enableWatch(Activity activity, boolean enable) {
        if (activity != null) {
            Watch.getInstance().enableWatch(activity.hashCode(), enable);
        }
    }

    public void setPageID(Activity activity, String pageId) {
        WatchEntry entry = getWatchEntry(activity);
        // A null or empty pageId keeps the existing one.
        if (entry != null && !TextUtils.isEmpty(pageId)) {
            entry.setPageId(pageId);
        }
    }

    public void setExtPageUserInfo(Activity activity, Map<String, String> extInfo) {
        WatchEntry entry = getWatchEntry(activity);
        if (entry != null) {
            entry.setExtParams(extInfo);
        }
    }

    public void setH5Options(Activity activity, JSONObject options) {
        WatchEntry entry = getWatchEntry(activity);
        if (entry != null) {
            entry.setH5Options(options);
        }
    }

    public JSONObject getH5Options(Activity activity) {
        WatchEntry entry = getWatchEntry(activity);
        return entry == null ? null : entry.getH5Options();
    }

    /**
     * Starts the watch of a page that drives it itself (H5). With disableAutoRenderCheck the page
     * reports the end through customWatchEnd; otherwise the page is scanned. startTime, when
     * given, is when the page started loading; the edges are fractions of the screen left out of
     * the scan.
     */
    public void startWatch(Activity activity, boolean disableAutoRenderCheck, long startTime, float edgeIgnoreTop,
                           float edgeIgnoreBottom, String targetPageRef, StartWatchCallback callback) {
        // Returns before getWatchEntry, so no entry is created while the watch is closed.
        if (!watchOpen || activity == null) {
            return;
        }
        WatchEntry entry = getWatchEntry(activity);
        // Zero or negative values keep what the entry already has. For example, startTime 0 keeps
        // the creation time set in getWatchEntry.
        if (startTime > 0) {
            entry.setStartTime(startTime);
        }
        if (edgeIgnoreTop > 0) {
            entry.setEdgeIgnoreTop(edgeIgnoreTop);
        }
        if (edgeIgnoreBottom > 0) {
            entry.setEdgeIgnoreBottom(edgeIgnoreBottom);
        }
        if (!TextUtils.isEmpty(targetPageRef)) {
            entry.setTargetPageRef(targetPageRef);
        }
        entry.setActive(true);
        entry.setCustomWatch(disableAutoRenderCheck);
        Watch.getInstance().startWatch(activity, null, disableAutoRenderCheck, false, false, false, callback);
    }

    /**
     * The page reports that it finished rendering, or failed to.
     */
    public void customWatchEnd(Activity activity, boolean success, Map<String, String> extInfo) {
        WatchEntry entry = getWatchEntry(activity);
        if (entry == null) {
            return;
        }
        // These values are set before log because report reads ext params, success and error type
        // from the entry.
        entry.setExtParams(extInfo);
        entry.setSuccess(success);
        if (!success) {
            // On success the error type is left as it was.
            entry.setErrorType("custom-watch-fail");
        }
        entry.setTtiCheckEndTime(System.currentTimeMillis());
        Watch.getInstance().log(activity.hashCode());
    }

    /**
     * The page gives up its watch: nothing is reported for it.
     */
    public void customWatchStop(Activity activity, Map<String, String> extInfo) {
        WatchEntry entry = getWatchEntry(activity);
        if (entry == null) {
            return;
        }
        entry.setExtParams(extInfo);
        // Unlike customWatchEnd, this never calls log.
        Watch.getInstance().enableWatch(activity.hashCode(), false);
        entry.setActive(false);
        entry.clearTimeout();
    }

    private void report(WatchEntry entry) {
        // Ext params are added last, so a key such as "pageId" in them overwrites the standard
        // field.
        Map<String, Object> data = new HashMap<>();
        data.put("className", entry.getClassName());
        data.put("pageId", entry.getPageId());
        data.put("pageType", entry.getPageType());
        data.put("url", entry.getUrl());
        data.put("success", String.valueOf(entry.isSuccess()));
        data.put("errorType", entry.getErrorType());
        data.put("exceptionPage", entry.getExceptionPage());
        data.put("checkTimes", String.valueOf(entry.getCheckTimes()));
        if (entry.getExtParams() != null) {
            data.putAll(entry.getExtParams());
        }
        // Seconds from start time to finish time. For example, start 1000 ms and finish 3500 ms
        // gives 2.5.
        double seconds = (entry.getFinishTime() - entry.getStartTime()) / 1000.0;
        UBTLogUtil.logMetric(METRIC_KEY, seconds, data);
        // The page's listener, when set, receives the same seconds after the metric is logged.
        if (entry.getWatchEvent() != null) {
            entry.getWatchEvent().onCheckFinish(seconds, entry);
        }
    }
}
