package ctrip.android.login.util;

public class CheckDoubleClick {
    private static long lastClickTime;

    // A click within 500 ms of the last accepted click counts as a double click
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero or negative gap, such as after a clock change, is accepted as a new click.
        if (0 >= timeD || timeD >= 500) {
            lastClickTime = time;
            return false;
        }
        return true;
    }
}
