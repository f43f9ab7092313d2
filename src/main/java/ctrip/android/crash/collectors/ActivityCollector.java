package ctrip.android.crash.collectors;

import android.app.Activity;

import ctrip.android.crash.CrashContextProvider;
import ctrip.foundation.FoundationContextHolder;

/**
 * The crash log's activityInfo section: the activity on top and whether the app was in front.
 */
public class ActivityCollector {

    public static String collectActivity(CrashContextProvider provider) {
        Activity activity = FoundationContextHolder.getCurrentActivity();
        StringBuilder builder = new StringBuilder();
        builder.append("currentActivity: ").append(activity == null ? "null" : activity.getClass().getName());
        if (activity != null) {
            builder.append("\nfinishing: ").append(activity.isFinishing());
        }
        builder.append("\nforeground: ").append(provider != null && provider.isAppOnForeground());
        return builder.toString();
    }
}
