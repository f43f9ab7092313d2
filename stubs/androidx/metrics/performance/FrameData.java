// Stand-in for androidx.metrics:metrics-performance (JankStats), which no registry reached here
// serves; only the members the app calls. One frame's timing as JankStats reports it.
package androidx.metrics.performance;

public class FrameData {
    private final long frameStartNanos;
    private final long frameDurationUiNanos;
    private final boolean isJank;

    public FrameData(long frameStartNanos, long frameDurationUiNanos, boolean isJank) {
        this.frameStartNanos = frameStartNanos;
        this.frameDurationUiNanos = frameDurationUiNanos;
        this.isJank = isJank;
    }

    public long getFrameStartNanos() {
        return frameStartNanos;
    }

    public long getFrameDurationUiNanos() {
        return frameDurationUiNanos;
    }

    public boolean isJank() {
        return isJank;
    }
}
