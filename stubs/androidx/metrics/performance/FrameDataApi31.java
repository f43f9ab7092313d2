// Stand-in for androidx.metrics:metrics-performance (JankStats), not served; see FrameData.
// A frame with its overrun past the deadline (API 31+).
package androidx.metrics.performance;

import android.view.FrameMetrics;

public class FrameDataApi31 extends FrameDataApi24 {
    private final long frameOverrunNanos;

    public FrameDataApi31(long frameStartNanos, long frameDurationUiNanos, long frameDurationCpuNanos,
                          long frameOverrunNanos, boolean isJank, FrameMetrics rawFrameMetrics) {
        super(frameStartNanos, frameDurationUiNanos, frameDurationCpuNanos, isJank, rawFrameMetrics);
        this.frameOverrunNanos = frameOverrunNanos;
    }

    public long getFrameOverrunNanos() {
        return frameOverrunNanos;
    }
}
