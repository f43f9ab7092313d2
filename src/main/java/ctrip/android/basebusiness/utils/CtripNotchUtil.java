/*
 * Given an activity and a listener, reports through exactly one of the listener's three methods.
 * Below Android P it answers at once that there is no notch. From P on it posts to the page's
 * decor view and reads the display cutout from the root window insets, reporting the cutout's top
 * safe inset in pixels.
 */
package ctrip.android.basebusiness.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/** Finds whether the screen has a notch (display cutout) and how far it reaches into the page. */
public class CtripNotchUtil {

    public interface NotchScreenCheckListener {
        void onNotchScreenCheckResult(NotchScreenCheckResult result);

        void onNotchScreenCheckException(NotchScreenCheckException exception);

        void onNotchScreenNotExist();
    }

    public static class NotchScreenCheckResult {
        private final int safeInsetTop;

        public NotchScreenCheckResult(int safeInsetTop) {
            this.safeInsetTop = safeInsetTop;
        }

        public int getSafeInsetTop() {
            return safeInsetTop;
        }
    }

    public static class NotchScreenCheckException extends Exception {
        public NotchScreenCheckException(String message) {
            super(message);
        }
    }

    /** Answers once the page's window is attached. */
    public static void checkNotchScreen(Activity activity, final NotchScreenCheckListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            listener.onNotchScreenNotExist();
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        // Posting defers the read to the main thread's queue, after the current work. If the
        // window is still not attached by then, the insets are null, and that is reported as an
        // exception rather than as no notch.
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                if (insets == null) {
                    listener.onNotchScreenCheckException(new NotchScreenCheckException("window not attached"));
                    return;
                }
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout == null) {
                    listener.onNotchScreenNotExist();
                } else {
                    // safeInsetTop is how far the cutout reaches down from the top edge, and it is
                    // 0 when the cutout sits on another edge.
                    listener.onNotchScreenCheckResult(new NotchScreenCheckResult(cutout.getSafeInsetTop()));
                }
            }
        });
    }
}
