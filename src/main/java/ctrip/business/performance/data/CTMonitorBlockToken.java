package ctrip.business.performance.data;

import java.util.UUID;

/**
 * One id shared by the reports of the same main-thread block (block, frozen frame), so they can
 * be joined; a report that consumes it clears it.
 */
public class CTMonitorBlockToken {
    private static String activeToken;

    public static synchronized String getActiveToken() {
        if (activeToken == null) {
            activeToken = UUID.randomUUID().toString();
        }
        return activeToken;
    }

    public static synchronized void clear() {
        activeToken = null;
    }
}
