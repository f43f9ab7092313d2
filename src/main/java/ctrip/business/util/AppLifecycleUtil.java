/*
 * Relays whole-process foreground and background changes to registered listeners. init registers
 * one observer on ProcessLifecycleOwner, guarded by an atomic flag so repeat calls do nothing. The
 * observer maps ON_RESUME to onForeground and ON_PAUSE to onBackground and calls each listener in
 * turn. Listeners may be added before or after init, and the copy-on-write list lets them be added
 * or removed while a notification loop is running.
 */
package ctrip.business.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ctrip.foundation.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App前后台状态获取监听工具类
 */

public class AppLifecycleUtil {
    private static final String TAG = "AppLifecycleUtil";

    /**
     * Duplicates are allowed: a listener added twice is called twice, and one remove drops only
     * one copy.
     */
    private static List<LifecycleListener> mListeners = new CopyOnWriteArrayList<>();
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    public static void init() {
        if (!isInit.compareAndSet(false, true)) {
            return;
        }
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void onForeground() {
                LogUtil.d(TAG, "onForegroundFromResume!");
                for (LifecycleListener mListener : mListeners) {
                    mListener.onForeground();
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            void onBackground() {
                LogUtil.d(TAG, "onBackgroundFromPause!");
                for (LifecycleListener mListener : mListeners) {
                    mListener.onBackground();
                }
            }
        });
    }

    public static void addListener(LifecycleListener listener) {
        mListeners.add(listener);
    }

    public static void removeListener(LifecycleListener listener) {
        mListeners.remove(listener);
    }


    public interface LifecycleListener {
        void onForeground();
        void onBackground();
    }
}
