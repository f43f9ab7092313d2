package com.ctrip.ubt.mobile.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Threads of the UBT SDK: a shared pool, and own threads for long-running loops. */
public class UBTThreadPool {
    private static final ExecutorService pool = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ubt-worker");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /** longRunning: the task loops for the app's life and gets a thread of its own */
    public static void execute(Runnable task, boolean longRunning) {
        if (!longRunning) {
            execute(task);
            return;
        }
        Thread t = new Thread(task, "ubt-sender");
        t.setDaemon(true);
        t.start();
    }

    public static void executeHighPriority(Runnable task, int priority) {
        Thread t = new Thread(task, "ubt-high");
        t.setDaemon(true);
        t.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        t.start();
    }
}
