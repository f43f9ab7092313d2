/*
 * Collects tasks and runs them in registration order when execute is called, then clears the list.
 * clearAllTask drops pending tasks without running them.
 */
package ctrip.android.map.google;

import java.util.ArrayList;
import java.util.List;

public class CGoogleMapLoadedExecutor {
    private List<CGoogleMapLoadedTask> mTasks = new ArrayList<>();

    public void registerExecutor(CGoogleMapLoadedTask task) {
        this.mTasks.add(task);
    }

    public void execute() {
        for (CGoogleMapLoadedTask task : this.mTasks) {
            task.run();
        }
        clearAllTask();
    }

    public void clearAllTask() {
        this.mTasks.clear();
    }
}
