/*
 * Small thread helpers: a sleep that does not throw, and a snapshot of a thread's current stack
 * with one string per frame. Errors are absorbed instead of being passed to the caller.
 */
package ctrip.base.launcher.rocket4j.util;

import java.util.ArrayList;
import java.util.List;

public class ThreadUtil {
    public static void sleep(long milliseconds) {
        // An interrupt ends the sleep early and is swallowed. Thread.sleep clears the thread's
        // interrupted flag when it throws.
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Returns an empty list for a null thread or an empty stack. Any Throwable raised while
     * reading the stack is swallowed and the list is returned as it stands.
     */
    public static List<String> getThreadStackTrace(Thread thread) {
        ArrayList<String> list = new ArrayList<>();
        if (thread == null) {
            return list;
        }
        try {
            StackTraceElement[] stackTrace = thread.getStackTrace();
            int length = stackTrace.length;
            if (length == 0) {
                return list;
            }
            for (StackTraceElement stackTraceElement : stackTrace) {
                list.add(String.valueOf(stackTraceElement));
            }
        } catch (Throwable ignored) {
        }
        return list;
    }
}
