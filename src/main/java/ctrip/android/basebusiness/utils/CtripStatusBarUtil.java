/*
 * Sets the status bar's colour, its text brightness and whether the page lays out under it, for
 * activities and dialogs, from Lollipop on (text brightness from Marshmallow on). Full-screen
 * state is the pair of layout flags LAYOUT_FULLSCREEN and LAYOUT_STABLE on the decor view;
 * setFullScreen changes them and notifies registered listeners only when that state really flips.
 * The text-colour flag is a static cache that setStatusBarLightMode keeps in step. Colours can be
 * darkened through blend, which lays black over them at a given alpha.
 */
package ctrip.android.basebusiness.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.OnFullScreenSetListener;

/**
 * Status-bar colour, text colour and transparency of the app's pages. A transparent status bar
 * lets the page draw under it (full screen); listeners hear when that changes.
 */
public class CtripStatusBarUtil {

    public static final int DEFAULT_STATUS_BAR_COLOR = Color.BLACK;

    /**
     * Only setStatusBarLightMode (on M and later) and its setter update this; it is never read
     * back from the window.
     */
    private static boolean statusBarTextColorIsDark = false;
    /**
     * Duplicates are refused on add, and the list is copied before notifying, so a listener may
     * remove itself inside its callback.
     */
    private static final List<OnFullScreenSetListener> fullScreenSetListeners = new ArrayList<>();

    public static boolean isTransparentStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's own status_bar_height dimension; the result is 0 when that resource
        // is absent.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void addOnFullScreenSetListener(OnFullScreenSetListener listener) {
        if (listener != null && !fullScreenSetListeners.contains(listener)) {
            fullScreenSetListeners.add(listener);
        }
    }

    public static void removeOnFullScreenSetListener(OnFullScreenSetListener listener) {
        fullScreenSetListeners.remove(listener);
    }

    public static boolean getStatusBarTextColorIsDark() {
        return statusBarTextColorIsDark;
    }

    public static void setStatusBarTextColorIsDark(boolean isDark) {
        statusBarTextColorIsDark = isDark;
    }

    /** Dark status-bar text (for light title bars) when lightMode is true, light text otherwise. */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; other system UI flags, including the full-screen
        // pair, are kept.
        flags = lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        statusBarTextColorIsDark = lightMode;
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        setStatusBarColor(activity, color, alpha, false);
    }

    /**
     * Paints the status bar with the colour, alpha (0..255) laid over it as black. With
     * keepFullScreen the page keeps drawing under the bar; otherwise it leaves full screen.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha, boolean keepFullScreen) {
        if (activity == null || !isTransparentStatusBarSupported()) {
            return;
        }
        Window window = activity.getWindow();
        // The window must draw system bar backgrounds and must not be translucent for the colour
        // set next to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(blend(color, alpha));
        // Leaving full screen clears both layout flags and, if both had been set, notifies
        // onFullScreenExit.
        if (!keepFullScreen) {
            setFullScreen(window, false);
        }
    }

    public static void setDefaultStatusBarColor(Activity activity) {
        // Alpha 0 makes blend return the colour unchanged, so the bar is plain black.
        setStatusBarColor(activity, DEFAULT_STATUS_BAR_COLOR, 0);
    }

    public static void setStatusBarForWhiteTitleBar(Activity activity) {
        setStatusBarColor(activity, Color.WHITE, 0);
        setStatusBarLightMode(activity, true);
    }

    public static void setStatusBarForBlueTitleBar(Activity activity) {
        setStatusBarColor(activity, Color.parseColor("#099FDE"), 0);
        setStatusBarLightMode(activity, false);
    }

    public static void setStatusBarForH5GrayThemeTitleBar(Activity activity) {
        setStatusBarColor(activity, Color.parseColor("#F5F5F5"), 0);
        setStatusBarLightMode(activity, true);
    }

    /** Lets the page draw under a transparent status bar. */
    public static void setTransparent(Activity activity) {
        setTransparentForWindow(activity);
    }

    public static void setTransparentForWindow(Activity activity) {
        if (activity == null || !isTransparentStatusBarSupported()) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Sets both layout flags, so the content starts at the top of the screen, and listeners
        // hear onFullScreenSet if the page was not already full screen.
        setFullScreen(window, true);
    }

    /** Transparent status bar over an image; needOffsetView, if any, is moved below the bar. */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        if (activity == null || !isTransparentStatusBarSupported()) {
            return;
        }
        setTransparentForWindow(activity);
        // Replaces the transparent colour set just above with black at the given alpha: alpha 102
        // gives black at alpha 102, about 40 % opaque.
        activity.getWindow().setStatusBarColor(blend(Color.TRANSPARENT, alpha));
        if (needOffsetView != null) {
            // The top padding is replaced, not added to, so repeated calls keep it at one
            // status-bar height.
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(), getStatusBarHeight(activity),
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
        }
    }

    public static void setTranslucentStatusForDialog(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null || !isTransparentStatusBarSupported()) {
            return;
        }
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Replaces all of the decor's system UI flags with the two layout flags and notifies no
        // full-screen listener.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private static void setFullScreen(Window window, boolean fullScreen) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int full = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The page counts as full screen only when both flags are set; with only one set it counts
        // as not full screen, and the change below then sets or clears both.
        boolean wasFullScreen = (flags & full) == full;
        decor.setSystemUiVisibility(fullScreen ? flags | full : flags & ~full);
        if (wasFullScreen != fullScreen) {
            for (OnFullScreenSetListener listener : new ArrayList<>(fullScreenSetListeners)) {
                if (fullScreen) {
                    listener.onFullScreenSet();
                } else {
                    listener.onFullScreenExit();
                }
            }
        }
    }

    /** Lays black with the given alpha (0..255) over the colour. */
    private static int blend(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        // a is the share of the colour left after black is laid over it: alpha 51 gives 0.8, so
        // white becomes 204, 204, 204.
        float a = 1 - Math.min(alpha, 255) / 255f;
        // The result is at least as opaque as the overlay: a transparent colour with alpha 102
        // comes out as black at alpha 102, while an opaque colour stays opaque.
        return Color.argb(Math.max(Color.alpha(color), Math.min(alpha, 255)),
                (int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
    }
}
