/*
 * Holds one executor backed by a cached thread pool, so each request gets a free or new thread. A
 * map links each token to the DataReadThread running it, and DataReadThread removes its own entry
 * when its work ends.
 */
package ctrip.android.basebusiness.sotp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs DataReadThreads and finds a running one by its token. */
public class ThreadPool {

    private static final ThreadPool instance = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, DataReadThread> running = new HashMap<>();

    public static ThreadPool getInstance() {
        return instance;
    }

    public void execute(DataReadThread thread) {
        synchronized (running) {
            // Registered before it is handed to the executor, so the thread's own removal always
            // comes after this put. A second thread with the same token replaces the first in the
            // map.
            running.put(thread.getToken(), thread);
        }
        executor.execute(thread);
    }

    public DataReadThread findDataThread(String token) {
        synchronized (running) {
            return running.get(token);
        }
    }

    void remove(String token) {
        synchronized (running) {
            running.remove(token);
        }
    }
}
