package ctrip.business.pic.album.utils;

/**
 * The album's double-click guard: a tap within half a second of the last accepted one is a double
 * click. A tap's handlers check it again inside the same tap (the grid's select listener, then
 * selectPic), so a check in the same millisecond as the accepted one still passes.
 */
public class CheckDoubleClick {
    private static final long INTERVAL_MS = 500;
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long delta = now - lastClickTime;
        if (delta > 0 && delta < INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
