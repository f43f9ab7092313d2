/*
 * Provides static wrappers over Android SharedPreferences. Each call opens the named preference
 * file in private mode, then either reads one value with a fallback or edits and applies one
 * change. Writes go through apply, so the in-memory values change at once and the method returns
 * before the disk write finishes.
 */
package com.ctrip.log.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

class PreferenceHelper {

    public static void write(Context context, String preferenceName, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void write(Context context, String preferenceName, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void write(Context context, String preferenceName, String key, Set<String> value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }
    /**
     * Sets every listed key to the same boolean in a single edit; a null or empty array still
     * applies an edit that changes nothing.
     */
    public static void writeArray(Context context, String preferenceName, String[] key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (key != null && key.length > 0) {
            for (String k : key) {
                editor.putBoolean(k, defaultValue);
            }
        }
        editor.apply();
    }

    public static void write(Context context, String preferenceName, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * An absent key reads as 0.
     */
    public static int readInt(Context context, String preferenceName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        int result = preferences.getInt(key, 0);
        return result;
    }

    public static int readInt(Context context, String preferenceName, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        int result = preferences.getInt(key, defaultValue);
        return result;
    }

    /**
     * An absent key reads as false.
     */
    public static boolean readBoolean(Context context, String preferenceName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        boolean result = preferences.getBoolean(key, false);
        return result;
    }

    public static boolean readBoolean(Context context, String preferenceName, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        boolean result = preferences.getBoolean(key, defaultValue);
        return result;
    }
    /**
     * Returns true if defaultValue is true or any listed key is stored as true, and once true the
     * flag stays true for the rest of the loop. For example, with keys {a, b}, a absent, b stored
     * true and defaultValue false, the flag is false after a and true after b. Null or empty keys
     * return defaultValue unchanged.
     */
    public static boolean readBoolean(Context context, String preferenceName, String[] keys, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (defaultValue || preferences.getBoolean(key, false)) {
                    defaultValue = true;
                } else {
                    defaultValue = false;
                }
            }
        }
        return defaultValue;
    }

    /**
     * An absent key reads as null.
     */
    public static String readString(Context context, String preferenceName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String result = preferences.getString(key, null);
        return result;
    }

    public static String readString(Context context, String preferenceName, String key, String defaultResult) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String result = preferences.getString(key, defaultResult);
        return result;
    }

    /**
     * Falls back to a new empty set, so callers such as LogController.init can iterate the result
     * without a null check.
     */
    public static Set<String> readStringSet(Context context, String preferenceName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return preferences.getStringSet(key, new HashSet<String>());
    }

    /**
     * Deletes one key and leaves the other keys in the file.
     */
    public static void remove(Context context, String preferenceName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Clears every key in the named file.
     */
    public static void clean(Context context, String preferenceName) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }
}
