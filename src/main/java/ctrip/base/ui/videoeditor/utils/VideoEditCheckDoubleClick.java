package ctrip.base.ui.videoeditor.utils;

/**
 * Drops a second click within half a second of the last accepted one.
 */
public class VideoEditCheckDoubleClick {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
