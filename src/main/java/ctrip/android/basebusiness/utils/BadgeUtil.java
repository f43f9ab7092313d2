package ctrip.android.basebusiness.utils;

import android.app.NotificationManager;
import android.content.Context;

/** The unread badge on the launcher icon, which follows the app's notifications. */
public class BadgeUtil {
    public static void clearAppBadge(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
