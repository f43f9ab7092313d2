/*
 * Holds CGoogleMapLoadedTask items and runs them in insertion order when execute is called, then
 * clears the list. clearAllTask discards them without running them.
 */
package ctrip.android.map.google;

import java.util.ArrayList;
import java.util.List;

public class CGoogleMapRenderCompleteTaskExecutor {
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
