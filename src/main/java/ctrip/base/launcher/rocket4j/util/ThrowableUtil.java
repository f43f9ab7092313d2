/*
 * Turns a Throwable into text for logging: a list with one string per stack frame, and a single
 * message-plus-stack string built from that list.
 */
package ctrip.base.launcher.rocket4j.util;

import java.util.ArrayList;
import java.util.List;

public class ThrowableUtil {
    public static List<String> getStack(Throwable throwable) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (throwable == null) {
            return arrayList;
        }
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (stackTrace == null || stackTrace.length == 0) {
            return arrayList;
        }
        for (StackTraceElement stackTraceElement : stackTrace) {
            arrayList.add(String.valueOf(stackTraceElement));
        }
        return arrayList;
    }

    public static String getThrowableString(Throwable throwable) {
        // A null throwable gives "ErrorMessage: null" followed by "StackTrace: []". That is
        // because getStack returns an empty list, and a list prints in bracketed, comma-separated
        // form.
        return String.format("ErrorMessage: %s\nStackTrace: %s", String.valueOf(throwable), getStack(throwable));
    }
}
