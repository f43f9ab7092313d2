/*
 * Samples heap use on the main looper: startMemoryProcess schedules the first sample, each sample
 * reschedules itself, and stopMemoryProcess cancels the pending one; both record the matching
 * H5MemMonitorState.
 */
package ctrip.android.view.h5v2.performance;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/**
 * While web pages are open, samples the app's Java heap every 10 s and reports a use above 80 %
 * of the limit.
 */
public class H5MemoryMonitor {
    private static final long INTERVAL_MS = 10_000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable sample = new Runnable() {
        @Override
        public void run() {
            Runtime rt = Runtime.getRuntime();
            // Used heap is the allocated heap minus its free part; with a 256 MB limit the trace
            // fires above 204.8 MB.
            long used = rt.totalMemory() - rt.freeMemory();
            if (used > rt.maxMemory() * 0.8) {
                Map<String, Object> map = new HashMap<>();
                map.put("usedMemory", used);
                map.put("maxMemory", rt.maxMemory());
                UBTLogUtil.logDevTrace("o_h5_memory_high", map);
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static void startMemoryProcess() {
        // Removing first keeps repeated starts from running two sample chains at once.
        handler.removeCallbacks(sample);
        handler.postDelayed(sample, INTERVAL_MS);
        H5MemMonitorState.setState(H5MemMonitorState.RUNNING);
    }

    public static void stopMemoryProcess() {
        handler.removeCallbacks(sample);
        H5MemMonitorState.setState(H5MemMonitorState.STOPED);
    }
}
