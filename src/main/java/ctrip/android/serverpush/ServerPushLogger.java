package ctrip.android.serverpush;

import java.util.Map;

/**
 * Receives the channel's logs: traces, monitor values, metrics and plain logcat lines.
 */
public interface ServerPushLogger {
    void logTrace(String name, Map<String, String> info);

    void logMonitor(String name, Double value, Map<String, String> info);

    void logMetric(String name, Double value, Map<String, String> info);

    void logCat(String tag, String message);
}
