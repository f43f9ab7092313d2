/*
 * Gives one shared instance that hands tasks to ThreadUtils' cached background pool, where a null
 * task is dropped.
 */
package ctrip.foundation.util.threadUtils;

/** Runs tasks on a background thread. */
public class TaskController {
    private static final TaskController INSTANCE = new TaskController();

    public static TaskController get() {
        return INSTANCE;
    }

    public void executeRunnableOnThread(Runnable runnable) {
        ThreadUtils.runOnBackgroundThread(runnable);
    }
}
