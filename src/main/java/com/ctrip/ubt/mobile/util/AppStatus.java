/*
 * Tells whether the process counts as foreground, from the importance the platform gives this
 * process.
 */
package com.ctrip.ubt.mobile.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;

/** Whether the app shows a screen now. */
public class AppStatus {
    private static final AppStatus instance = new AppStatus();

    public static AppStatus getInstance() {
        return instance;
    }

    public boolean isAppOnForeground() {
        Context ctx = DispatcherContext.getInstance().getContext();
        // Returns false until DispatcherContext has a context.
        if (ctx == null) return false;
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // A lower importance means more visible, so both foreground and visible processes count.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
