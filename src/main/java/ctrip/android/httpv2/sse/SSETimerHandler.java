/*
 * Runs SSE timed work on a single shared executor: post queues a task right away, and postDelayed
 * schedules it after a delay in milliseconds.
 */
package ctrip.android.httpv2.sse;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * sse 定时任务调度，单线程执行
 */
public class SSETimerHandler {

    ScheduledThreadPoolExecutor timeExecutor;

    private SSETimerHandler() {

        // Thread names include this instance's toString, so the timer thread can be identified in
        // thread dumps.
        timeExecutor = new ScheduledThreadPoolExecutor(0, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "SSETimerHandler:" + SSETimerHandler.this);
            }
        });
        timeExecutor.setMaximumPoolSize(1);
        timeExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
    }

    /**
     * 私有的单例模式，java静态内部类实现单例模式
     */
    private static class InstanceHolder {
        /**
         * Created on the first getInstance call through class initialisation, which the JVM runs
         * once and thread-safely.
         */
        public static final SSETimerHandler instance = new SSETimerHandler();
    }

    public static SSETimerHandler getInstance() {
        return InstanceHolder.instance;
    }

    public void post(Runnable r) {
        timeExecutor.submit(r);
    }

    public void postDelayed(Runnable r, long delayTime) {
        timeExecutor.schedule(r, delayTime, TimeUnit.MILLISECONDS);
    }

    public void removeCallbacks(Runnable r) {
        timeExecutor.remove(r);
    }

}
