/*
 * Reads and writes strings and booleans in one private SharedPreferences file, through either a
 * caller's context or the context held by FoundationContextHolder. Every write uses commit, so it
 * blocks until the file is written.
 */
package ctrip.foundation.sp;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

/** The app's default SharedPreferences file. */
public class SharedPreferenceUtil {
    public static final String SP_NAME = "ctrip_foundation_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the held context, so that context must be set before any method without a context
     * argument is called.
     */
    private static SharedPreferences sp() {
        return sp(FoundationContextHolder.getContext());
    }

    public static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    /** The stored text, or defaultValue when none. */
    public static String get(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }
}
