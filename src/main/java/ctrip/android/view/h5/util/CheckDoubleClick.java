/*
 * Rejects a second click that comes within 500 ms of the last accepted one, using one static
 * timestamp shared by every caller.
 */
package ctrip.android.view.h5.util;

public class CheckDoubleClick {
    private static long lastClickTime;

    public CheckDoubleClick() {
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // A rejected click leaves lastClickTime unchanged, so clicks at 1000, 1300 and 1600 ms
        // give false, true, false; an interval of 0 also counts as accepted.
        if(0L < interval && interval < 500L) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}
