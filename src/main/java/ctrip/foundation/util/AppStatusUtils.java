package ctrip.foundation.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.foundation.storage.CTKVStorage;

/**
 * The app's last known state, kept across a crash or kill: status code (e.g. "4" crash, "8"/"9"
 * out of memory in background/foreground), time it went to background (-1 in foreground) and
 * the block events seen.
 */
public class AppStatusUtils {
    private static final String DOMAIN = "CTAppStatus";
    private static final int MAX_BLOCK_EVENTS = 20;
    /** Set when a page was restored by the system rather than opened by the user. */
    public static boolean Is_recovery = false;
    private static final List<Map<String, String>> blockEvents = new ArrayList<>();

    public static void markStatus(String status) {
        CTKVStorage.getInstance().setString(DOMAIN, "status", status);
    }

    public static void setEnterBackgroundTimeNew(long time) {
        CTKVStorage.getInstance().setLong(DOMAIN, "enterBackgroundTime", time);
    }

    public static synchronized void addBlockEvent(Map<String, String> event) {
        if (event == null) {
            return;
        }
        if (blockEvents.size() >= MAX_BLOCK_EVENTS) {
            blockEvents.remove(0);
        }
        blockEvents.add(event);
        CTKVStorage.getInstance().setString(DOMAIN, "blockEvents", JSON.toJSONString(blockEvents));
    }
}
