/*
 * Builds a JSON array string that describes the process's threads. It climbs to the root thread
 * group, takes a snapshot of its live threads, and skips any thread whose name is null or contains
 * one of a fixed list of substrings. For each remaining thread it adds an object with "name" set
 * to "name(id)" and "stacktrace" produced by getStackTraceString. A JSONException stops the loop,
 * and the entries added before it are still returned.
 */
package ctrip.android.crash.collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadCollector {
    private ThreadCollector() {

    }

    /**
     * Returns a string rather than the JSONArray, so callers get the finished text even when a
     * JSONException cut the loop short.
     */
    public static String collect() {
        ThreadGroup currentGroup;
        ThreadGroup topGroup;
        ThreadGroup parent2;
        topGroup = Thread.currentThread().getThreadGroup();
        // walk up to the root thread group
        for (currentGroup = topGroup; topGroup != null; topGroup = parent2) {
            parent2 = topGroup.getParent();
            currentGroup = topGroup;
        }

        // activeCount is only an estimate, and enumerate drops threads that don't fit, so the
        // buffer is doubled to leave room for threads started in between; for example, 30 active
        // threads give a 60-slot array.
        int maxThreadNum = currentGroup.activeCount() * 2;
        Thread[] threadList = new Thread[maxThreadNum];
        // enumerate also descends into subgroups and returns how many slots it actually filled,
        // which is the only count the loop below can trust.
        int realNum = currentGroup.enumerate(threadList);

        Thread[] destArr = new Thread[realNum];
        System.arraycopy(threadList, 0, destArr, 0, realNum);

        JSONArray threadArr = new JSONArray();
        try {
            for (int i = 0; i < realNum; i++) {
                Thread t = destArr[i];
                // A slot can still be null if a thread ended during the snapshot, so it is skipped
                // instead of dereferenced.
                if (t == null) continue;
                String name = t.getName();
                if (!(name == null ||
                        name.contains("Bugly") ||
                        name.contains("LeakCanary") ||
                        name.contains("godeye") ||
                        name.contains("FrescoDecodeExecutor") ||
                        name.contains("FinalizerDaemon") ||
                        name.contains("FinalizerWatchdogDaemon") ||
                        name.contains("Chrome") ||
                        name.contains("ChromiumNet") ||
                        name.contains("FrescoLightWeightBackgroundExecutor") ||
                        name.contains("HeapTaskDaemon") ||
                        name.contains("ReferenceQueueDaemon") ||
                        name.contains("Profile Saver") ||
                        name.contains("Signal Catcher") ||
                        name.contains("Smack") ||
                        name.contains("Binder") ||
                        name.contains("JDWP") ||
                        name.contains("hwuiTask") ||
                        name.contains("CronetInit") ||
                        name.contains("IPC_WORK") ||
                        name.contains("process reaper"))) {

                    JSONObject subObj = new JSONObject();
                    // A thread named "main" with id 2 is recorded as "main(2)", so threads with
                    // the same name stay distinct.
                    subObj.put("name", String.format("%s(%d)", name, t.getId()));
                    subObj.put("stacktrace", getStackTraceString(t.getStackTrace()));
                    threadArr.put(subObj);

                }
            }
        } catch (JSONException ignore) {
        }

        return threadArr.toString();
    }

    /**
     * Formats a stack with one line per frame, each ending in "\n", and writes a null frame as
     * "(empty)"; a null or empty array gives "" rather than throwing.
     */
    public static String getStackTraceString(StackTraceElement[] elements) {
        if (elements == null || elements.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (StackTraceElement e: elements) {
            if (e == null ) {
                result.append("(empty)");
            } else {
                result.append(e);
            }

            result.append("\n");
        }

        return result.toString();
    }
}
