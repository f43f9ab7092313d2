/*
 * Gets the Application and an Activity by reflection on the hidden android.app.ActivityThread
 * class. Both methods print the stack trace of any reflection failure and then return null.
 */
package com.ctrip.infosec.firewall.v2.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@Deprecated
public class ContextUtils {

    /**
     * Calls the static currentApplication and returns that application's context. The result is
     * null when there is no application yet or the lookup fails.
     */
    public static Context getContext(){
        Context context = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method m = activityThread.getMethod("currentApplication");
            context = (Application) m.invoke(null, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return context == null ? null : context.getApplicationContext();
    }

    /**
     * Gets the current ActivityThread, then reads its mActivities map of client records. It
     * returns the first record whose activity field holds an Activity. Map order decides which one
     * that is, so it need not be the one in front.
     */
    public static Activity getActivity(){
        Activity activity = null;
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method initMethod = activityThread.getDeclaredMethod("currentActivityThread");
            initMethod.setAccessible(true);
            Object instance = initMethod.invoke(null);
            Field mActivitiesField = activityThread.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(instance);
            // If the field is not a Map, null is returned without looking further.
            if (!(mActivities instanceof Map)) {
                return null;
            }
            Map activities = (Map) mActivities;
            for (Object activityRecord : activities.entrySet()) {
                Object mValue = ((Map.Entry) activityRecord).getValue();
                Class mActivityClientRecord = mValue.getClass();
                Field activityField = mActivityClientRecord.getDeclaredField("activity");
                activityField.setAccessible(true);
                Object activityObject = activityField.get(mValue);
                if (activityObject instanceof Activity) {
                    activity = (Activity) activityObject;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }
}
