/*
 * Hands each SOTP task to the pooled connection for its target IP. It finishes the task with
 * GET_CONNECTION_FAIL when requests are blocked or when getting or using the connection throws.
 */
package ctrip.business.sotp;

import ctrip.business.comm.Task;
import ctrip.business.comm.TaskFailEnum;

/** Hands SOTP tasks to a pooled connection; while blocked (server list updating) they fail at once. */
public class SOTPExecutor {
    private static final SOTPExecutor instance = new SOTPExecutor();
    /**
     * Volatile, so a block set on one thread is seen by tasks sent from others.
     */
    private volatile boolean blockAllRequest;

    public static SOTPExecutor getInstance() {
        return instance;
    }

    public void setBlockAllRequest(boolean block) {
        blockAllRequest = block;
    }

    public void sendTask(Task task, Task.OnTaskFinishCallback callback) {
        // Set first, so both failure paths below also report through the callback.
        task.setOnTaskFinishCallback(callback);
        if (blockAllRequest) {
            task.setFailType(TaskFailEnum.GET_CONNECTION_FAIL);
            task.setFinish();
            return;
        }
        try {
            SOTPConnectionPool.getInstance().getConnection(task.getSpecificIP()).doServiceWithTaskAsync(task);
        } catch (Exception e) {
            // The exception is kept on the task alongside the fail type.
            task.setException(e);
            task.setFailType(TaskFailEnum.GET_CONNECTION_FAIL);
            task.setFinish();
        }
    }

    public void resetConnections() {
        SOTPConnectionPool.getInstance().resetAll();
    }
}
