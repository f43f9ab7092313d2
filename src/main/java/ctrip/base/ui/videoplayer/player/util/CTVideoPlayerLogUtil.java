/*
 * Builds the trace maps for three player events and hands them to VideoPlayerLogApiProvider: the
 * error as a dev trace, and the speed menu's open and pick as actions. Each map starts as a fresh
 * copy of the caller's base fields, so the added keys never change the caller's map.
 */
package ctrip.base.ui.videoplayer.player.util;

import java.util.HashMap;
import java.util.Map;

import ctrip.base.ui.videoplayer.externalapi.VideoPlayerLogApiProvider;

/**
 * Player traces: a playback error and the speed menu's open and choice, each with the player's
 * base log fields.
 */
public class CTVideoPlayerLogUtil {

    private static Map<String, Object> copy(Map<String, Object> base) {
        // A null base gives an empty map, so the callers may pass none.
        return base == null ? new HashMap<String, Object>() : new HashMap<>(base);
    }

    public static void relErroLog(String erroCode, Map<String, Object> baseLog) {
        Map<String, Object> map = copy(baseLog);
        // Overrides any errorCode key already present in the base fields.
        map.put("errorCode", erroCode);
        VideoPlayerLogApiProvider.logDevTrace("o_platform_video_error", map);
    }

    public static void logClickFastSpeed(Map<String, Object> baseLog) {
        VideoPlayerLogApiProvider.logAction("c_platform_video_speed", copy(baseLog));
    }

    public static void logSelectedFastSpeed(float speed, Map<String, Object> baseLog) {
        Map<String, Object> map = copy(baseLog);
        map.put("speed", speed);
        VideoPlayerLogApiProvider.logAction("c_platform_video_speed_select", map);
    }
}
