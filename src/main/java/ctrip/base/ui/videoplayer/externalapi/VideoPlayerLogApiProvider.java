/*
 * Forwards the video player's actions, traces and metrics unchanged to the media tools log
 * provider.
 */
package ctrip.base.ui.videoplayer.externalapi;

import java.util.HashMap;
import java.util.Map;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;

/**
 * The video player's log bridge; hands on to the media tools' log provider.
 */
public class VideoPlayerLogApiProvider {

    public static void logAction(String clkCode, Map<String, Object> extMap) {
        CTMediaToolsLogApiProvider.logAction(clkCode, extMap);
    }

    public static void logTrace(String event, Map<String, ?> data) {
        // The wildcard-typed map is copied into a HashMap<String, Object> to match the target's
        // type; null stays null, and changes to the copy do not reach the caller's map.
        CTMediaToolsLogApiProvider.logTrace(event, data == null ? null : new HashMap<String, Object>(data));
    }

    public static void logDevTrace(String event, Map<String, ?> data) {
        CTMediaToolsLogApiProvider.logDevTrace(event, data == null ? null : new HashMap<String, Object>(data));
    }

    public static void logMetric(String name, Number value, Map<String, Object> tag) {
        CTMediaToolsLogApiProvider.logMetric(name, value, tag);
    }
}
