package ctrip.base.ui.videoplayer.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.util.Locale;

/**
 * Helpers of the video player: play times, the activity behind a view's context, local paths and
 * whether the window may change its orientation.
 */
public class CTVideoPlayerUtil {

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on; 0 and less give 00:00.
     */
    public static String formatTime(long milliseconds) {
        if (milliseconds <= 0) {
            return "00:00";
        }
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static Activity scanForActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isLocalFile(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://") || path.startsWith("content://"));
    }

    /**
     * Android 8.0 refuses an orientation request from a translucent window.
     */
    public static boolean isSupportRequestedOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || activity == null) {
            return true;
        }
        android.content.res.TypedArray ta = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = ta.getBoolean(0, false);
        ta.recycle();
        return !translucent;
    }
}
