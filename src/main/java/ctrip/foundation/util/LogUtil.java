/*
 * Routes log calls to android.util.Log, printing verbose, debug, info, fmt and obj output only
 * while a static switch is on, and forwards analytics calls to UBTLogUtil and UBTBusinessManager.
 * The switch and the two debug-file flags are plain static fields written by the setters and read
 * on each call. Error and wtf output ignore the switch, and eWithUBT both prints and reports.
 */
package ctrip.foundation.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTBusinessManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Debug log facade. d/i/v print only while the debug log switch (xlg) is on; e and f always print.
 * The UBT helpers hand on to {@link UBTLogUtil}.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "CtripLog";
    /**
     * Off by default, so gated output stays silent until setxlgEnable(true) is called.
     */
    private static boolean xlgEnable = false;
    private static boolean debugFile = false;
    private static boolean networkDebugFile = false;

    public static boolean xlgEnabled() {
        return xlgEnable;
    }

    public static void setxlgEnable(boolean enable) {
        xlgEnable = enable;
    }

    public static boolean toastLgEnable() {
        // Needs both the log switch and the debug-file flag.
        return xlgEnable && debugFile;
    }

    public static void makeDebugFile(boolean make) {
        debugFile = make;
    }

    public static void makeNetworkDebugFile(boolean make) {
        networkDebugFile = make;
    }

    public static boolean isNetworkDebugFile() {
        return networkDebugFile;
    }

    /** The CRN debug tools are closed unless the debug log switch is on. */
    public static boolean crnDebugIsClose() {
        return !xlgEnable;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (xlgEnable) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (xlgEnable) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg, Throwable t) {
        d(DEFAULT_TAG, msg, t);
    }

    public static void d(String tag, String msg, Throwable t) {
        if (xlgEnable) Log.d(tag, String.valueOf(msg), t);
    }

    public static void debug(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (xlgEnable) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        e(DEFAULT_TAG, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void f(String tag, String msg) {
        Log.wtf(tag, String.valueOf(msg));
    }

    /** Logs an error and reports it as a UBT dev trace. */
    public static void eWithUBT(String msg, Throwable t) {
        // Prints locally whatever the switch says, then sends a trace under "o_foundation_error"
        // with the message and the stack text, "" when t is null.
        e(DEFAULT_TAG, msg, t);
        Map<String, Object> data = new HashMap<>();
        data.put("message", msg);
        data.put("error", t == null ? "" : Log.getStackTraceString(t));
        UBTLogUtil.logDevTrace("o_foundation_error", data);
    }

    public static void fmt(String tag, String format, Object... args) {
        // Formatting runs only when the switch is on, so a bad format string throws only then.
        if (xlgEnable) Log.d(tag, String.format(format, args));
    }

    public static void obj(String tag, String msg, Object obj) {
        // The object is serialized to JSON only when the switch is on.
        if (xlgEnable) Log.d(tag, msg + " " + JSON.toJSONString(obj));
    }

    public static String generateTraceID() {
        // A fresh random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    public static void logCode(String code) {
        // Sends the action with no data.
        UBTLogUtil.logAction(code, null);
    }

    public static void logCode(String code, Map<String, ?> data) {
        UBTLogUtil.logAction(code, data);
    }

    public static void logTrace(String key, Map<String, ?> data) {
        UBTLogUtil.logTrace(key, data);
    }

    public static void logMetrics(String key, Number value, Map<String, ?> tags) {
        UBTLogUtil.logMetric(key, value, tags);
    }

    public static void endPageView() {
        UBTLogUtil.endPageView();
    }

    public static void setUBTPageViewListener(UBTBusinessManager.IUBTExtraKeyDataListener listener) {
        UBTBusinessManager.getInstance().setPageViewListener(listener);
    }

    public static void addUBTPageViewListener(UBTBusinessManager.IUBTExtraKeyDataListener listener) {
        UBTBusinessManager.getInstance().addPageViewChangeListener(listener);
    }
}
