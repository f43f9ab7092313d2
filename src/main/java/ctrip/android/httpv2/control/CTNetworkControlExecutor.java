package ctrip.android.httpv2.control;

import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Priority queue of controlled requests: at most maxRunning requests run at once, the others wait
 * ordered by priority, then by creation time. A running request holds its slot until it is marked
 * finished.
 */
public class CTNetworkControlExecutor {
    private static final CTNetworkControlExecutor instance = new CTNetworkControlExecutor();
    private final PriorityQueue<CTNetworkControlWrapper> waiting = new PriorityQueue<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private int running;

    public static CTNetworkControlExecutor getInstance() {
        return instance;
    }

    public void execute(final CTNetworkControlWrapper task) {
        if (task == null) return;
        task.inQueueTime = System.currentTimeMillis();
        task.setOnFinishCallback(new CTNetworkControlWrapper.OnTaskFinishCallback() {
            @Override
            public void onFinish(CTNetworkControlWrapper.FINISH_TYPE type) {
                release(task);
            }
        });
        synchronized (this) {
            waiting.add(task);
        }
        schedule();
    }

    /** drops a waiting task, or frees the slot of a running one */
    public void cancelTask(CTNetworkControlWrapper task) {
        if (task == null) return;
        boolean removed;
        synchronized (this) {
            removed = waiting.remove(task);
        }
        task.setFinish(CTNetworkControlWrapper.FINISH_TYPE.CANCEL);
        if (removed) schedule();
    }

    /** cancels the task of the request with this tag */
    public void cancelTask(String requestTag) {
        if (requestTag == null) return;
        CTNetworkControlWrapper found = null;
        synchronized (this) {
            for (CTNetworkControlWrapper task : waiting) {
                if (requestTag.equals(task.getRequestTag())) {
                    found = task;
                    break;
                }
            }
        }
        if (found != null) cancelTask(found);
    }

    private void release(CTNetworkControlWrapper task) {
        synchronized (this) {
            if (task.threadPoolStart > 0 && running > 0) {
                running--;
            }
        }
        schedule();
    }

    private void schedule() {
        while (true) {
            final CTNetworkControlWrapper next;
            synchronized (this) {
                if (running >= CTNetworkControlConfig.getInstance().getMaxRunningCount() || waiting.isEmpty()) {
                    return;
                }
                next = waiting.poll();
                if (next.isFinished()) continue;
                running++;
                next.threadPoolStart = System.currentTimeMillis();
            }
            pool.execute(next);
        }
    }
}
