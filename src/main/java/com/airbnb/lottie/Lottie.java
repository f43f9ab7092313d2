/*
 * Holds process-wide Lottie setup and a static error-log hook. initialize copies the fields of a
 * LottieConfig into L, and the notify methods deliver messages to the single static logListener.
 * The main-thread variants drop a message equal to the one just before it (tracked in lastMessage)
 * and post delivery to the main looper. notifyErrorLogListener calls the listener directly on the
 * caller's thread with no filtering.
 */
package com.airbnb.lottie;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Entry point for initializing Lottie.
 */
public class Lottie {

    /**
     * When false, the main-thread notify methods deliver repeated messages too.
     */
    public static boolean isFilterLog = true;
    //上次一输出的消息记录，用于过滤打印
    public static String lastMessage = "";
    /**
     * Shared by every notify method. It is read again inside posted runnables, so it may change
     * between post and delivery.
     */
    public static LogListener logListener;

    private Lottie() {
    }

    /**
     * 不使用主线程报告错误
     *
     * @param message
     */
    public static void notifyErrorLogListener(int type, String message) {
        // No listener means the message is dropped. Nothing is queued for a listener set later.
        if (logListener != null) {
            logListener.onLogInfo(type, message, 0, "", null);
        }
    }

    /**
     * 主线程报告错误日志
     *
     * @param message 消息内容
     */
    public static void notifyErrorLogListenerMainThread(final String message) {
        //需要过滤相邻的相同消息
        if (isFilterLog && !TextUtils.isEmpty(lastMessage) && lastMessage.equals(message)) {
            // Example: posting "A", "A", "B", "A" delivers "A", "B", "A", because only the
            // immediately preceding message is compared. The first call never matches because
            // lastMessage starts empty.
            return;
        }
        // This is updated even when no listener is set, so a duplicate sent after a listener
        // appears is still filtered.
        lastMessage = message;
        if (logListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The listener is re-read at run time so that one cleared after posting is
                    // skipped rather than called.
                    LogListener listener = logListener;
                    if (listener != null) {
                        listener.onLogInfo(0, message, 0, "", null);
                    }
                }
            });

        }
    }

    /**
     * 主线程报告错误日志
     *
     * @param message     消息内容
     * @param errMsg      错误的信息类型
     * @param stackTraces 错误的堆栈信息
     */
    public static void notifyErrorLogListenerMainThread(final String message, final String errMsg, final StackTraceElement[] stackTraces) {
        //需要过滤相邻的相同消息
        if (isFilterLog && !TextUtils.isEmpty(lastMessage) && lastMessage.equals(message)) {
            return;
        }
        lastMessage = message;
        if (logListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LogListener listener = logListener;
                    if (listener != null) {
                        // Unlike the one-argument variant, this passes errMsg and stackTraces
                        // through, and both may be null.
                        listener.onLogInfo(0, message, 0, errMsg, stackTraces);
                    }
                }
            });
        }
    }


    /**
     * Initialize with custom configs.
     */
    public static void initialize(LottieConfig config) {
        // Each of the seven config fields goes to its own setter on L.
        L.setFetcher(config.networkFetcher);
        L.setCacheProvider(config.cacheProvider);
        L.setTraceEnabled(config.enableSystraceMarkers);
        L.setNetworkCacheEnabled(config.enableNetworkCache);
        L.setDisablePathInterpolatorCache(config.disablePathInterpolatorCache);
        L.setDefaultAsyncUpdates(config.defaultAsyncUpdates);
        L.setReducedMotionOption(config.reducedMotionOption);
    }

    /**
     * 获取错误日志的信息
     */
    public static LogListener getLogListener() {
        return logListener;
    }

    /**
     * 设置 记录日志的错误
     */
    public static void setLogListener(LogListener logListener) {
        Lottie.logListener = logListener;
    }

    /**
     * 描述：错误日志监听器
     */
    public interface LogListener {
        /**
         * 报告记录错误信息
         *
         * @param logType   日志的类型
         * @param message   提示的消息
         * @param errorCode 错误的ID
         * @param errStr    错误的日志信息
         */
        void onLogInfo(int logType, String message, int errorCode, String errStr, StackTraceElement[] stackTraces);
    }
}
