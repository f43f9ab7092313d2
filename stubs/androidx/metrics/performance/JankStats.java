// Stand-in for androidx.metrics:metrics-performance (JankStats), not served; see FrameData.
// The early-alpha form the app calls: createAndTrack(window, executor, listener). Frames come
// from Window.addOnFrameMetricsAvailableListener; a frame is jank when it takes longer than twice
// the display's frame interval.
package androidx.metrics.performance;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.Window;

import java.util.concurrent.Executor;

public final class JankStats {

    public interface OnFrameListener {
        void onFrame(FrameData frameData);
    }

    private final Window window;
    private final Executor executor;
    private final OnFrameListener listener;
    private final Window.OnFrameMetricsAvailableListener metricsListener;
    private boolean trackingEnabled;

    private JankStats(Window window, Executor executor, OnFrameListener listener) {
        this.window = window;
        this.executor = executor;
        this.listener = listener;
        this.metricsListener = (w, metrics, dropCount) -> {
            final FrameData data = toFrameData(new FrameMetrics(metrics));
            this.executor.execute(() -> this.listener.onFrame(data));
        };
        setTrackingEnabled(true);
    }

    public static JankStats createAndTrack(Window window, Executor executor, OnFrameListener listener) {
        return new JankStats(window, executor, listener);
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean enabled) {
        if (enabled == trackingEnabled) {
            return;
        }
        trackingEnabled = enabled;
        try {
            if (enabled) {
                window.addOnFrameMetricsAvailableListener(metricsListener, new Handler(Looper.getMainLooper()));
            } else {
                window.removeOnFrameMetricsAvailableListener(metricsListener);
            }
        } catch (RuntimeException ignored) {
            // a window without hardware rendering has no frame metrics
        }
    }

    private FrameData toFrameData(FrameMetrics metrics) {
        long start = metrics.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP);
        long total = metrics.getMetric(FrameMetrics.TOTAL_DURATION);
        long cpu = metrics.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION)
                + metrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION)
                + metrics.getMetric(FrameMetrics.ANIMATION_DURATION)
                + metrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION)
                + metrics.getMetric(FrameMetrics.DRAW_DURATION)
                + metrics.getMetric(FrameMetrics.SYNC_DURATION);
        float rate = window.getWindowManager().getDefaultDisplay().getRefreshRate();
        long interval = (long) (1_000_000_000L / (rate > 0 ? rate : 60f));
        // Jank here is always a frame longer than twice the display's frame interval, with no way
        // to change that multiplier, whereas the library's JankStats exposes a settable
        // jankHeuristicMultiplier that defaults to 2. At 60 Hz the interval is 16,666,666 ns, so
        // any frame over 33,333,332 ns counts as jank.
        boolean jank = total > interval * 2;
        if (Build.VERSION.SDK_INT >= 31) {
            long deadline = metrics.getMetric(FrameMetrics.DEADLINE);
            return new FrameDataApi31(start, total, cpu, total - deadline, jank, metrics);
        }
        return new FrameDataApi24(start, total, cpu, jank, metrics);
    }
}
