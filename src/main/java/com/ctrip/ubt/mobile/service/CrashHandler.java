/*
 * Installs itself as the default uncaught-exception handler, records a crash trace with the thread
 * name and the error, then passes the exception on to the handler that was installed before it.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.ctrip.ubt.mobile.UBTMobileAgent;

/** Reports uncaught exceptions as a trace before the previous handler runs. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Registering twice would make previous point to this handler and loop forever on a crash.
        if (current == this) return;
        previous = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("thread", t.getName());
            data.put("error", e.getClass().getName() + ":" + e.getMessage());
            // The Map overload of trace sends thread and error as string tags.
            UBTMobileAgent.getInstance().trace("ubt_app_crash", data);
        } catch (Throwable ignored) {
        }
        // Catching Throwable above means a failure while reporting never keeps the previous
        // handler from running.
        if (previous != null) previous.uncaughtException(t, e);
    }
}
