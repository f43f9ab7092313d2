/*
 * Runs Runnables on one background thread of a scheduled thread pool, through post, delayed-post
 * and remove calls shaped like an Android Handler. A single lazily built instance owns the
 * executor, and post, postDelayed and removeCallbacks each pass the Runnable straight to it.
 */
package ctrip.business.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 一个用线程池实现的类似于Handler的定时器实现
 */
public class TimerHandler {

    ScheduledThreadPoolExecutor timeExecutor;// 线程池

    private static class InstanceHolder {
        public static final TimerHandler instance = new TimerHandler();
    }

    private TimerHandler() {
        // A core size of zero lets the single worker end after 60 idle seconds, and the pool
        // starts a fresh one for the next task.
        timeExecutor = new ScheduledThreadPoolExecutor(0, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "TimerHandler:" + TimerHandler.this);
            }
        });
        timeExecutor.setMaximumPoolSize(1);// 只设置一个线程最大数
        timeExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
    }

    /**
     * 获取一个总是在同一个线程中执行任务的实例
     */
    public static TimerHandler getInstance() {
        return InstanceHolder.instance;
    }

    public void post(Runnable r) {
        timeExecutor.submit(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        timeExecutor.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void removeCallbacks(Runnable r) {
        timeExecutor.remove(r);
    }
}
