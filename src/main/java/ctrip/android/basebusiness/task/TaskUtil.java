package ctrip.android.basebusiness.task;

/** Helpers for reporting failures of background work. */
public class TaskUtil {

    /** The throwable and at most maxLines frames of its stack, one per line. */
    public static String getStackTrace(Throwable throwable, int maxLines) {
        if (throwable == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(throwable.toString());
        StackTraceElement[] frames = throwable.getStackTrace();
        for (int i = 0; i < frames.length && i < maxLines; i++) {
            builder.append("\n\tat ").append(frames[i]);
        }
        return builder.toString();
    }
}
