/*
 * Adapts the LoggingDelegate interface to android.util.Log. Each level method forwards to log with
 * its matching Log priority, and the Throwable variants first append a newline and the stack
 * trace. log prints only when isLoggable passes against the single mutable minimum level.
 */
package ctrip.android.reactnative.tools;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;

/** Sends the image pipeline's log lines to the system log, at warning level and above by default. */
public class CRNLoggingDelegate implements LoggingDelegate {
    private int mMinimumLoggingLevel = Log.WARN;

    @Override public void setMinimumLoggingLevel(int level) { mMinimumLoggingLevel = level; }
    @Override public int getMinimumLoggingLevel() { return mMinimumLoggingLevel; }
    /**
     * Compares Android priority ints, which run from VERBOSE 2 up to ASSERT 7. With the default
     * WARN (5), a DEBUG (3) line is dropped and an ERROR (6) line is printed. No range check is
     * made on the level that is set.
     */
    @Override public boolean isLoggable(int level) { return level >= mMinimumLoggingLevel; }
    @Override public void v(String tag, String msg) { log(Log.VERBOSE, tag, msg); }
    /**
     * The stack trace is turned into text before log checks the level, so this work happens even
     * for lines that end up dropped.
     */
    @Override public void v(String tag, String msg, Throwable tr) { log(Log.VERBOSE, tag, msg + '\n' + Log.getStackTraceString(tr)); }
    @Override public void d(String tag, String msg) { log(Log.DEBUG, tag, msg); }
    @Override public void d(String tag, String msg, Throwable tr) { log(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(tr)); }
    @Override public void i(String tag, String msg) { log(Log.INFO, tag, msg); }
    @Override public void i(String tag, String msg, Throwable tr) { log(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(tr)); }
    @Override public void w(String tag, String msg) { log(Log.WARN, tag, msg); }
    @Override public void w(String tag, String msg, Throwable tr) { log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr)); }
    @Override public void e(String tag, String msg) { log(Log.ERROR, tag, msg); }
    @Override public void e(String tag, String msg, Throwable tr) { log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr)); }
    @Override public void wtf(String tag, String msg) { log(Log.ASSERT, tag, msg); }
    @Override public void wtf(String tag, String msg, Throwable tr) { log(Log.ASSERT, tag, msg + '\n' + Log.getStackTraceString(tr)); }

    @Override
    public void log(int priority, String tag, String msg) {
        if (isLoggable(priority)) {
            Log.println(priority, tag, msg);
        }
    }
}
