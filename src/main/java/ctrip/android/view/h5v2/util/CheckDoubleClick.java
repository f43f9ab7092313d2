/*
 * Flags a click as a repeat when it comes under 500 ms after the last accepted click.
 */
package ctrip.android.view.h5v2.util;

public class CheckDoubleClick {

    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        // Only accepted clicks move the stamp: clicks at 1000, 1300 and 1600 give false, true,
        // false.
        lastClickTime = time;
        return false;
    }
}
