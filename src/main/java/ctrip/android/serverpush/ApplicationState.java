/*
 * Tracks whether the app is in the foreground from activity resume and pause events and tells
 * listeners about each change. A resume switches to foreground at once. A pause only posts a
 * delayed check on the main-looper handler, so moving between activities never reports background.
 * init must be called with the Application before get returns non-null.
 */
package ctrip.android.serverpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationState implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ctrip.android.serverpush.ApplicationState";

    private static ApplicationState instance;

    /**
     * foreground is the state that was reported; paused records whether the last event was a
     * pause.
     */
    private boolean foreground = false, paused = true;

    private Handler handler;

    /**
     * The copy-on-write list lets listeners add or remove themselves while a notification loop is
     * running.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private Runnable check;

    /**
     * Milliseconds to wait after a pause before the app is declared to be in the background.
     */
    public static final long CHECK_DELAY = 800;

    public static interface Listener {
        public void onBecameForeground();
        public void onBecameBackground();
    }

    private ApplicationState(Context pContext) {
        handler = new Handler(pContext.getMainLooper());
    }

    /**
     * Only the first call creates the singleton and registers it for lifecycle callbacks. Later
     * calls return the same instance and ignore their argument.
     */
    public static ApplicationState init(final Application pApplication) {
        if (instance == null) {
            instance = new ApplicationState(pApplication);
            pApplication.registerActivityLifecycleCallbacks(instance);
        }
        return instance;

    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the pending check here is what stops a switch between activities from being
        // reported as background.
        if (check != null && handler != null)
            handler.removeCallbacks(check);

        // Listeners are told about foreground only on the change from background, not on every
        // resume.
        if (wasBackground) {
            for (Listener l : listeners) {
                try {
                    // An exception from one listener is swallowed so that the remaining listeners
                    // are still notified.
                    l.onBecameForeground();
                } catch (Exception exc) {

                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (handler != null) {
            if (check != null)
                handler.removeCallbacks(check);

            // 延迟确认：若期间没有Activity恢复，则认为进入后台
            handler.postDelayed(check = new Runnable() {
                @Override
                public void run() {
                    // Both flags are checked again when the check runs, and background is reported
                    // only once for each foreground period.
                    if (foreground && paused) {
                        foreground = false;
                        for (Listener l : listeners) {
                            try {
                                l.onBecameBackground();
                            } catch (Exception exc) {

                            }
                        }
                    }
                }
            }, CHECK_DELAY);
        }
    }

    public static ApplicationState get() {
        if(instance==null){
            return null;
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
