/*
 * Static holder for the app's Application, Context and current Activity, and tracker of foreground
 * and background state. setApplication registers one set of lifecycle callbacks. These update
 * currentActivity, count started activities, record background time and the last page id, and pass
 * each event to page-flow tracking, the page listener, the background listeners and logging.
 * getCurrentActivity combines the tracked activity with a reflective scan of the framework's
 * ActivityThread for an unpaused activity. Page ids come from registered providers, falling back
 * to the activity class name.
 */
package ctrip.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.AppStatusUtils;
import ctrip.foundation.util.CTLogUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

@ProguardKeep
public final class FoundationContextHolder {
    private static Application mainApplication;
    private static Activity currentActivity;
    public static Context context;
    /**
     * -1 means no touch has been recorded.
     */
    private static AtomicLong lastTouchTime = new AtomicLong(-1);
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; any value above 0 counts as
     * foreground.
     */
    private static int activityCount = 0;
    /**
     * Starts at class-load time, is set to -1 while any activity is started, and is set to the
     * current time when the last one stops.
     */
    private static long activityOnBackgroundTime = System.currentTimeMillis();
    static OnAppEnterBackgroundListener onAppEnterBackgroundListener;

    /**
     * A random value fixed once per process, at class initialisation.
     */
    public static final String APPLICATION_LAUNCH_ID = UUID.randomUUID().toString();

    public static void setApplication(Application application) {
        // 只在第一次设置时注册生命周期回调
        if (mainApplication == null){
            // Registering only on the first call keeps repeated calls from adding duplicate
            // callbacks. A later call replaces the stored Application, but the callbacks stay on
            // the first one.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        mainApplication = application;
    }

    public static Activity getCurrentActivity() {
        Activity tmp;
        if (enableFoldActivity()) {
            tmp = getCurrentActivityWithFold();
        } else {
            tmp = getTopActivity();
        }
        // The tracked activity is replaced only when a tracked activity already exists and the
        // scan finds one with a different local class name. Example: tracked MainActivity, scan
        // finds DetailActivity, so it switches; another MainActivity instance keeps the tracked
        // one. A null tracked activity stays null here.
        if (null != tmp && currentActivity != null && !TextUtils.isEmpty(tmp.getLocalClassName())) {
            if (!tmp.getLocalClassName().equals(currentActivity.getLocalClassName())) {
                currentActivity = tmp;
            }
        }

        // Runs on every call and logs only in the off-main-thread, missing-decor-view case.
        logActivityWithoutDecorView(currentActivity);

        return currentActivity;
    }

    private static boolean enableFoldActivity() {
        BaseInfoProvider baseInfoProvider = FoundationLibConfig.getBaseInfoProvider();
        if (baseInfoProvider == null) return false;
        return baseInfoProvider.enableFoldActivity();
    }

    private static Activity getCurrentActivityWithFold() {
        // Prefers an unpaused activity that has window focus, then falls back to any unpaused one.
        Activity currentActivity = getTopActivity(true);
        if (currentActivity == null) {
            currentActivity = getTopActivity(false);
        }
        return currentActivity;
    }

    // decorView为空的时候上报
    private static void logActivityWithoutDecorView(Activity activity) {
        // Sends a dev trace only off the main thread, for an activity whose window exists but has
        // no decor view yet. Exceptions are swallowed so logging never breaks getCurrentActivity.
        try {
            // activity为空的情况不上报，主线程不上报
            if (activity == null || ThreadUtils.isMainThread()) {
                return;
            }

            Window window = activity.getWindow();
            if (window == null || window.peekDecorView() != null) {
                return;
            }

            Map<String, String> errorTags = new HashMap<>();
            errorTags.put("from", "decorView");
            errorTags.put("activity", "" + activity);
            errorTags.put("stack", Log.getStackTraceString(new IllegalArgumentException("decorView is NULL!")));
            UBTLogUtil.logDevTrace("o_top_activity_null_v2", errorTags);
        } catch (Exception ignored) {

        }

    }

    static OnPageEventListener onPageEventListener;
    /**
     * A synchronized set kept apart from the single onAppEnterBackgroundListener slot; on
     * background, that slot is notified first and then every member here.
     */
    static Set<OnAppEnterBackgroundListener> onAppEnterBackgroundListenerList = Collections.synchronizedSet(new HashSet<>(2));

    public static void addOnAppEnterBackgroundListener(OnAppEnterBackgroundListener listener) {
        if (onAppEnterBackgroundListenerList != null && listener != null) {
            onAppEnterBackgroundListenerList.add(listener);
        }
    }

    public static void removeOnAppEnterBackgroundListener(OnAppEnterBackgroundListener listener) {
        if (onAppEnterBackgroundListenerList != null) {
            onAppEnterBackgroundListenerList.remove(listener);
        }
    }


    public static void registerOnAppEnterBackgroundListener(OnAppEnterBackgroundListener listener) {
        // A single slot: each call replaces the previous listener, and null clears it.
        onAppEnterBackgroundListener = listener;
    }


    public static void setOnPageEventListener(OnPageEventListener listener) {
        FoundationContextHolder.onPageEventListener = listener;
    }

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onCreated);

            if (onPageEventListener != null) {
                onPageEventListener.onEnterPage(activity);
            }
        }

        public void onActivityStarted(Activity activity) {
            // Only the 0→1 transition counts as entering the foreground. Example: A starts (0→1,
            // foreground event), A opens B: B starts (1→2), then A stops (2→1), so no background
            // event fires in between.
            if (activityCount <= 0) {
                if (onPageEventListener != null) {
                    onPageEventListener.onAppEnterForeground(activity);
                }

                Map<String, Object> environmentData = new HashMap<>();

                environmentData.put("launchFromForeground", "1");
                environmentData.put("c_isforeground", "1");
                UBTLogUtil.setEnvironmentWithParams(environmentData);

                CTLogUtil.logInfo("AppLifecycle", "onAppEnterForeground ts:" + System.currentTimeMillis());
            }
            activityCount++;

            // -1 marks that the app is in the foreground.
            activityOnBackgroundTime = -1;

            CTUserPageFlow.INSTANCE().pageFlowGotoBackground(activity, false);
        }




        public void onActivityResumed(Activity activity) {
            currentActivity = activity;

            // Resume clears the background time that onActivityPaused set, so between a pause and
            // the next resume the value holds the pause time.
            AppStatusUtils.setEnterBackgroundTimeNew(-1);

            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onResumed);
        }

        public void onActivityPaused(Activity activity) {
            AppStatusUtils.setEnterBackgroundTimeNew(System.currentTimeMillis());

            // The page id is captured on every pause and cleared when the app goes to the
            // background, so it names the page left during an in-app transition.
            lastActivityPageId = getPageIDForActivity(activity);
            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onPaused);
        }

        public void onActivityStopped(Activity activity) {
            activityCount--;
            // On the last stop, the order is: timestamp, page flow, clear the page id, page
            // listener, single background listener, listener set, log, flush the log SDK, then
            // mark the environment as background.
            if (activityCount <= 0) {
                activityOnBackgroundTime = System.currentTimeMillis();

                CTUserPageFlow.INSTANCE().pageFlowGotoBackground(activity, true);

                lastActivityPageId = null;
                if (onPageEventListener != null) {
                    onPageEventListener.onAppEnterBackground(activity);
                }
                if (FoundationContextHolder.onAppEnterBackgroundListener != null) {
                    FoundationContextHolder.onAppEnterBackgroundListener
                            .onAppEnterBackground();
                }

                if (onAppEnterBackgroundListenerList != null && !onAppEnterBackgroundListenerList.isEmpty()) {
                    for (OnAppEnterBackgroundListener onAppEnterBackgroundListener : onAppEnterBackgroundListenerList) {
                        if (onAppEnterBackgroundListener != null) {
                            onAppEnterBackgroundListener.onAppEnterBackground();
                        }
                    }
                }

                CTLogUtil.logInfo("AppLifecycle", "onAppEnterBackground ts:" + activityOnBackgroundTime);

                // 主动调sdk flush方法，把需要上传的log请求发出
                CTLogUtil.flush();

                Map<String, Object> environmentData = new HashMap<>();

                environmentData.put("c_isforeground", "0");
                UBTLogUtil.setEnvironmentWithParams(environmentData);


            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
            // Destroy does not clear currentActivity, so a destroyed activity can remain tracked
            // until another is created or resumed.
            CTUserPageFlow.INSTANCE().pageFlowEvent(activity, CTUserPageFlow.PageFlowEvent.onDestroyed);
            if (onPageEventListener != null) {
                onPageEventListener.onLeavePage(activity);
            }
        }
    };

    /**
     * 实现该接口，可以给页面设置特殊的pageID
     */
    public interface ActivityPageIDProvider {
        /**
         * An empty or null return defers to the next provider or to the class-name fallback.
         */
        String getPageIDForActivity(Activity activity);
    }

    /**
     * A plain HashSet: iteration order is unspecified, so with several providers the first
     * non-empty answer found wins.
     */
    private static Set<ActivityPageIDProvider> activityPageIDProviders = new HashSet<>();

    public static void setActivityPageIDProviders(ActivityPageIDProvider provider) {
        activityPageIDProviders.add(provider);
    }

    public static void removeActivityPageIDProviders(ActivityPageIDProvider provider) {
        activityPageIDProviders.remove(provider);
    }

    public static String getPageIDForActivity(Activity activity) {
        // Requires a non-null activity. The fallback is the canonical class name, which is null
        // for anonymous and local classes.
        for (ActivityPageIDProvider provider : activityPageIDProviders) {
            String pageID = provider.getPageIDForActivity(activity);
            if (!TextUtils.isEmpty(pageID)) {
                return pageID;
            }
        }

        return activity.getClass().getCanonicalName();
    }

    public static long getLastTouchTime() {
        return lastTouchTime.get();
    }

    public static void setLastTouchTime(long lastTouchTime) {
        FoundationContextHolder.lastTouchTime.set(lastTouchTime);
    }

    public static Activity getTopActivity() {
        return getTopActivity(false);
    }

    /**
     * 根据focus状态获取当前Activity
     */
    public static Activity getTopActivity(boolean focused) {
        // Reads the framework's private ActivityThread.mActivities map by reflection and returns
        // the activity of the first record whose paused flag is false. With focused set,
        // activities without window focus are skipped. Any reflection failure is logged and yields
        // null.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    if (focused && !hasWindowFocus(activity)) {
                        continue;
                    }
                    return activity;
                }
            }
        } catch (Throwable e) {
            LogUtil.e("FoundationContextHolder", "getCurrentActivity exception.", e);
        }

        return null;
    }

    private static boolean hasWindowFocus(Activity activity) {
        // hasWindowFocus is consulted only when a window and a decor view both exist; otherwise
        // the activity counts as unfocused.
        if (activity == null || activity.getWindow() == null) {
            return false;
        }

        if (activity.getWindow().peekDecorView() == null) {
            return false;
        }

        return activity.hasWindowFocus();
    }

    public static void correctCurrentActivity(Activity activity) {
        // Sets the tracked activity directly, bypassing the lifecycle callbacks.
        currentActivity = activity;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static long getAppOnBackgroundTime() {
        // -1 while any activity is started.
        return activityOnBackgroundTime;
    }

    public static Application getApplication() {
        return mainApplication;
    }

    public static Context getContext() {
        return context;
    }

    private static String lastActivityPageId;

    public static String getLastActivityPageId() {
        return lastActivityPageId;
    }

    public static boolean isAppOnForeground() {
        // Derived only from the started-activity count, so it reads false before the first
        // activity starts.
        return activityCount > 0;
    }

    public static void setContext(Context context) {
        FoundationContextHolder.context = context;
    }


    public interface OnPageEventListener {
        void onEnterPage(Activity activity);

        void onAppEnterForeground(Activity activity);

        void onAppEnterBackground(Activity activity);

        void onLeavePage(Activity activity);
    }

    public interface OnAppEnterBackgroundListener {

        void onAppEnterBackground();
    }

}
