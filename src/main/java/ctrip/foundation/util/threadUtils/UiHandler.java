/*
 * Forwards to ThreadUtils, which posts to the main-thread handler and drops null tasks.
 */
package ctrip.foundation.util.threadUtils;

/** Posts work to the main thread. */
public class UiHandler {
    public static void post(Runnable runnable) {
        ThreadUtils.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        ThreadUtils.postDelayed(runnable, delayMillis);
    }
}
