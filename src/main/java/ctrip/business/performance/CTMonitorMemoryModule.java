/*
 * Samples heap use on the handler that CTMonitorContext supplies. start posts the check runnable,
 * which reads the Java heap from Runtime and the native heap from Debug. It passes them to
 * checkSample and reposts itself until stop. checkSample keeps a bounded list of samples and two
 * streak counters. When a streak reaches its configured count it calls report, which logs the
 * newest samples as one metric, and both streaks reset.
 */
package ctrip.business.performance;

import android.os.Debug;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ctrip.business.performance.config.CTMonitorMemoryConfig;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Samples the memory in use every checkedTimeInterval ms. A sample is over limit when the Java
 * heap is above javaRate of its maximum, or the native heap above nativeUsed MB, or both above
 * totalUsed MB. After reportThreshold samples over limit in a row (or risesNums Java-heap rises
 * in a row, when set) the last reportSize samples are reported and counting starts again.
 */
public class CTMonitorMemoryModule implements CTMonitorModule {
    static final String METRIC_KEY = "o_memory_monitor";
    private static final long MB = 1024 * 1024;

    private final CTMonitorMemoryConfig mConfig;
    private final LinkedList<long[]> samples = new LinkedList<>();
    private int overCount;
    private int risesCount;
    private boolean running;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            Runtime runtime = Runtime.getRuntime();
            checkSample(runtime.totalMemory() - runtime.freeMemory(), runtime.maxMemory(), Debug.getNativeHeapAllocatedSize());
            // The delay is floored at 1000 ms, so an interval of 0 or less still waits one second
            // between samples.
            handler().postDelayed(this, Math.max(1000, mConfig.getCheckedTimeInterval()));
        }
    };

    public CTMonitorMemoryModule(CTMonitorMemoryConfig config) {
        mConfig = config;
    }

    private Handler handler() {
        return CTMonitorContext.getMonitorHandler();
    }

    @Override
    public void start() {
        // A second start while running does not queue a second check chain.
        if (!mConfig.isEnabled() || running) {
            return;
        }
        running = true;
        handler().post(check);
    }

    @Override
    public void stop() {
        running = false;
        handler().removeCallbacks(check);
    }

    /**
     * Takes one sample (bytes); true when it led to a report.
     */
    boolean checkSample(long javaUsed, long javaMax, long nativeUsed) {
        // Read before the new sample is added, so the rise test compares with the previous sample;
        // it is null on the first call, which resets risesCount.
        long[] last = samples.peekLast();
        samples.add(new long[]{System.currentTimeMillis(), javaUsed, javaMax, nativeUsed});
        // Keeps the larger of listMaxSize and reportSize, and at least 1: with 30 and 10 it holds
        // 30 samples, dropping the oldest first.
        int maxSize = Math.max(1, Math.max(mConfig.getListMaxSize(), mConfig.getReportSize()));
        while (samples.size() > maxSize) {
            samples.removeFirst();
        }
        // A limit counts only when it is set above 0. Example: javaRate 0.8 with 220 of 256 MB
        // used gives 0.86, which is over. MB values use integer division, so 100.9 MB native
        // against nativeUsed 100 counts as 100 and is not over.
        boolean over = (javaMax > 0 && mConfig.getJavaRate() > 0 && (double) javaUsed / javaMax > mConfig.getJavaRate())
                || (mConfig.getNativeUsed() > 0 && nativeUsed / MB > mConfig.getNativeUsed())
                || (mConfig.getTotalUsed() > 0 && (javaUsed + nativeUsed) / MB > mConfig.getTotalUsed());
        overCount = over ? overCount + 1 : 0;
        // A rise needs strictly more Java heap than the last sample; an equal or lower value
        // breaks the streak.
        risesCount = last != null && javaUsed > last[1] ? risesCount + 1 : 0;
        boolean overReport = mConfig.getReportThreshold() > 0 && overCount >= mConfig.getReportThreshold();
        boolean risesReport = mConfig.getRisesNums() > 0 && risesCount >= mConfig.getRisesNums();
        if (!overReport && !risesReport) {
            return false;
        }
        // If both streaks trigger on the same sample, the reason is over_limit.
        report(overReport ? "over_limit" : "rises");
        overCount = 0;
        risesCount = 0;
        return true;
    }

    private void report(String reason) {
        List<long[]> reportList = new ArrayList<>(samples);
        // A reportSize of 0 or less sends every kept sample. The list is never empty here, because
        // checkSample adds a sample before it can call report.
        int size = mConfig.getReportSize() > 0 ? Math.min(mConfig.getReportSize(), reportList.size()) : reportList.size();
        reportList = reportList.subList(reportList.size() - size, reportList.size());
        StringBuilder detail = new StringBuilder();
        for (long[] sample : reportList) {
            detail.append(sample[0]).append(':').append(sample[1] / MB).append('/').append(sample[2] / MB)
                    .append('/').append(sample[3] / MB).append(';');
        }
        long[] latest = reportList.get(reportList.size() - 1);
        Map<String, Object> data = new HashMap<>();
        data.put("reason", reason);
        data.put("samples", detail.toString());
        data.put("javaUsedMB", latest[1] / MB);
        data.put("nativeUsedMB", latest[3] / MB);
        data.put("pageId", CTMonitorContext.getPageId());
        UBTLogUtil.logMetric(METRIC_KEY, latest[1] / MB, data);
    }
}
