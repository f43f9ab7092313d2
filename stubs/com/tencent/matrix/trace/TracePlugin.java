// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix.trace;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.config.TraceConfig;
import com.tencent.matrix.trace.constants.Constants;

import org.json.JSONObject;

/**
 * Sets its own printer as the main looper's message logger, replacing any printer already there,
 * unlike Matrix's looper monitor, which wraps the earlier printer; stop clears the logger to null.
 * A message is reported only once both its start and end lines are seen and its time reaches the
 * threshold.
 */
public class TracePlugin extends Plugin {
    private final TraceConfig traceConfig;
    private long dispatchStart;
    private long dispatchThreadStart;
    private final Printer printer = new Printer() {
        @Override
        public void println(String x) {
            if (x.startsWith(">>>>> Dispatching")) {
                dispatchStart = SystemClock.uptimeMillis();
                dispatchThreadStart = SystemClock.currentThreadTimeMillis();
            } else if (x.startsWith("<<<<< Finished") && dispatchStart > 0) {
                onDispatchEnd(x, SystemClock.uptimeMillis() - dispatchStart,
                        SystemClock.currentThreadTimeMillis() - dispatchThreadStart);
                dispatchStart = 0;
            }
        }
    };

    public TracePlugin(TraceConfig traceConfig) {
        this.traceConfig = traceConfig;
    }

    public TraceConfig getTraceConfig() {
        return traceConfig;
    }

    @Override
    public void start() {
        super.start();
        if (traceConfig.evilMethodTraceEnable) {
            Looper.getMainLooper().setMessageLogging(printer);
        }
    }

    @Override
    public void stop() {
        super.stop();
        Looper.getMainLooper().setMessageLogging(null);
    }

    /**
     * Reports one main-thread message that took longer than the evil-method threshold.
     */
    void onDispatchEnd(String message, long costMs, long threadCostMs) {
        if (costMs < traceConfig.getEvilThresholdMs()) {
            return;
        }
        try {
            JSONObject content = new JSONObject();
            content.put("detail", Constants.Type.NORMAL.toString());
            content.put("cost", costMs);
            content.put("time", System.currentTimeMillis());
            content.put("usage", costMs > 0 ? (threadCostMs * 100 / costMs) + "%" : "0%");
            content.put("stack", message);
            content.put("threadStack", stackOf(Looper.getMainLooper().getThread()));
            Runtime runtime = Runtime.getRuntime();
            content.put("mem", runtime.totalMemory());
            content.put("mem_free", runtime.freeMemory());
            onDetectIssue(new Issue("Trace_EvilMethod", content));
        } catch (Exception ignored) {
        }
    }

    private static String stackOf(Thread thread) {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : thread.getStackTrace()) {
            builder.append("at ").append(element).append('\n');
        }
        return builder.toString();
    }
}
