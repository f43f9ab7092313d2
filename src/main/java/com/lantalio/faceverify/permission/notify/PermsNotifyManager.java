/*
 * Keeps one banner per permission id, each shown on top of an activity and removed either on a
 * timer, by tap, by upward swipe or when the app loses focus. A banner's view and its listener are
 * kept as weak references in two maps keyed by id. Every view change goes through runOnMainThread,
 * and timed dismissals are posted to one main-looper handler. showNotify runs createView,
 * applyConfig, registerListener and showView in that order. The view calls back through
 * NotifyAction, and the manager forwards those calls to the id's listener.
 */
package com.lantalio.faceverify.permission.notify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that shows permission notify banners with a top-down animation and
 * dismisses them, obtained through getInstance.
 */
public class PermsNotifyManager implements NotifyAction {

    interface Task2 {
        void execute();
    }

    /**
     * Auto-dismiss delay in milliseconds, shared by all banners; each applyConfig overwrites it,
     * so dismissLater uses the value from the banner configured last.
     */
    private int delay;
    private static PermsNotifyManager instance;
    /**
     * Weak references let a view be collected with its activity; a cleared reference makes the
     * lookups below do nothing for that id.
     */
    final Map<String, WeakReference<PermsNotifyView>> views = new HashMap<String, WeakReference<PermsNotifyView>>();
    private final Map<String, WeakReference<NotifyListener>> listeners
            = new HashMap<String, WeakReference<NotifyListener>>();
    /**
     * Runs posted tasks and timed dismissals on the main thread; dismissals are tagged with the
     * interned id so they can be removed per banner.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PermsNotifyManager() {
    }


    public void hideViewOnMain(final boolean animate, final String permsID) {
        runOnMainThread(new Task2() {
            @Override
            public void execute() {
                removeView(animate, permsID);
            }
        });
    }

    public void hideAll() {
        runOnMainThread(new HideAllTask(this));
    }

    public void dismissLater(String permsID) {
        // Handler matches tokens by identity, so interning gives equal ids the same token object
        // and createView can cancel this dismissal later.
        handler.postAtTime(new DismissTask(this, permsID), permsID.intern(),
                SystemClock.uptimeMillis() + this.delay);
    }

    public void dismissAll() {
        runOnMainThread(new HideAllTask(this));
    }

    @Override
    public void onTap(String permsID) {
        // A tap reports the banner as dismissed; onSwipe reports it as denied instead. Both then
        // hide it with animation.
        WeakReference<NotifyListener> subscriberRef = this.listeners.get(permsID);
        if (subscriberRef != null && subscriberRef.get() != null) {
            subscriberRef.get().onPermissionDismissed(permsID);
        }
        hideViewOnMain(true, permsID);
    }

    public void cancelPendingDismiss() {
        // A null token removes every callback and message on this handler. That covers the
        // dismissal timers of all banners and any tasks still queued by runOnMainThread.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSwipe(String permsID) {
        WeakReference<NotifyListener> subscriberRef = this.listeners.get(permsID);
        if (subscriberRef != null && subscriberRef.get() != null) {
            subscriberRef.get().onPermissionDenied(permsID);
        }
        hideViewOnMain(true, permsID);
    }

    public static PermsNotifyManager getInstance() {
        if (instance == null) {
            synchronized (PermsNotifyManager.class) {
                if (instance == null) {
                    instance = new PermsNotifyManager();
                }
            }
        }
        return instance;
    }

    public void showNotify(final Activity act, final NotifyConfig notifyConfig,
                           final String permsID, final NotifyListener notifyListener) {
        // Missing text, a null activity or an empty id makes this return without showing anything
        // or calling the listener.
        if (!TextUtils.isEmpty(notifyConfig.getTitle()) && !TextUtils.isEmpty(notifyConfig
                .getSubTitle()) && act != null && !TextUtils.isEmpty(permsID)) {
            runOnMainThread(new Task2() {
                @Override
                public void execute() {
                    // Order matters: texts and delay must be set before showView schedules the
                    // dismissal, and the listener must be registered before show calls onShown.
                    PermsNotifyManager manager = createView(PermsNotifyManager.this,
                            act, permsID);
                    manager = applyConfig(manager, notifyConfig, permsID);
                    manager = registerListener(manager, notifyListener, permsID);
                    showView(manager, permsID);
                }
            });
        }
    }

    private void runOnMainThread(final Task2 task) {
        // On the main thread the task runs at once, which HideAllTask and removeView rely on; from
        // any other thread it is queued on the handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            task.execute();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            });
        }
    }

    static PermsNotifyManager createView(PermsNotifyManager target, Activity act, String permsID) {
        // Any banner already showing for this id is detached without animation, and its pending
        // dismissal is dropped, so each id has at most one banner.
        target.removeView(false, permsID);
        target.handler.removeCallbacksAndMessages(permsID.intern());
        PermsNotifyView notifyView = new PermsNotifyView(act);
        notifyView.setNotifyAction(target);
        notifyView.setPermsID(permsID);
        WeakReference<PermsNotifyView> ref = new WeakReference<>(notifyView);
        target.views.put(permsID, ref);
        return target;
    }

    static PermsNotifyManager applyConfig(PermsNotifyManager target,
                                          NotifyConfig notifyConfig, String permsID) {
        WeakReference<PermsNotifyView> ref = target.views.get(permsID);
        if (ref != null && ref.get() != null) {
            PermsNotifyView notifyView = ref.get();
            notifyView.setMainTitleHtml(notifyConfig.getTitle(), false);
            notifyView.setSubTitleHtml(notifyConfig.getSubTitle(), false);
            // Only written when the view is still reachable, so a collected view leaves the
            // previous delay in place.
            target.delay = notifyConfig.getDuration();
        }
        return target;
    }

    static void showView(PermsNotifyManager target, String permsID) {
        WeakReference<PermsNotifyView> ref = target.views.get(permsID);
        if (ref != null && ref.get() != null) {
            PermsNotifyView view = ref.get();
            view.show();
            // The timer starts when the banner is shown; a touch on the banner cancels it and
            // dismissLater sets it again.
            target.handler.postAtTime(new DismissTask(target, permsID), permsID.intern(),
                    SystemClock.uptimeMillis() + target.delay);
        }
    }

    void removeView(boolean animate, String permsID) {
        WeakReference<PermsNotifyView> ref = views.get(permsID);
        if (ref != null && ref.get() != null) {
            PermsNotifyView notifyView = ref.get();
            // Detaching the action first means touches during the slide-out no longer reach the
            // manager.
            notifyView.clearNotifyAction();
            // Posting to the view queues the removal on the view's message queue rather than
            // detaching it in the middle of this call.
            notifyView.post(new NotifyRemoveTask(notifyView, animate));
            views.remove(permsID);
            listeners.remove(permsID);
        }
    }

    static PermsNotifyManager registerListener(PermsNotifyManager target,
                                               NotifyListener subscriber, String permsID) {
        // A weak reference means a listener with no other strong reference may be collected and
        // then gets no callbacks.
        target.listeners.put(permsID, new WeakReference<>(subscriber));
        return target;
    }

    /**
     * Called when the notify view of the given id has been shown.
     * @param permsID id of the shown notification
     */
    @Override
    public void onShown(String permsID) {
        // Invoked from the view's show, so the listener hears about the request only once the
        // banner has been added.
        WeakReference<NotifyListener> subscriberRef = this.listeners.get(permsID);
        if (subscriberRef != null && subscriberRef.get() != null) {
            subscriberRef.get().onPermissionRequest(permsID);
        }
    }
}
