/*
 * Reads and writes UBT settings as strings in a private SharedPreferences file, and can refresh
 * them from a remote URL. startLoadConfig posts "{}" on UBTThreadPool, reads the answer's
 * top-level keys and merges them through commit. The static getSettings and updateSettings use the
 * same file without needing an instance.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the UBT SDK, kept in SharedPreferences "ubt_config". */
public class ConfigService {
    private static final String SP = "ubt_config";
    private final Context context;
    private final String configUrl;

    public ConfigService(Context context, String configUrl) {
        this.context = context;
        this.configUrl = configUrl;
    }

    /** fetches the remote settings JSON (an object of key/value strings) from the config URL */
    public void startLoadConfig() {
        // Without a context or a non-empty URL nothing is fetched.
        if (context == null || configUrl == null || configUrl.isEmpty()) return;
        com.ctrip.ubt.mobile.util.UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // sendPost returns null on failure or on a non-2xx answer, which leaves the stored
                // settings unchanged.
                String json = com.ctrip.ubt.mobile.util.HttpDownUtil.sendPost(configUrl, "{}", true, null);
                if (json == null) return;
                try {
                    org.json.JSONObject jo = new org.json.JSONObject(json);
                    java.util.Map<String, String> map = new java.util.HashMap<>();
                    for (java.util.Iterator<String> it = jo.keys(); it.hasNext(); ) {
                        String k = it.next();
                        // optString turns numbers and booleans into their text and nested objects
                        // into JSON text.
                        map.put(k, jo.optString(k));
                    }
                    // Keys are added or replaced; settings missing from the answer are kept.
                    commit(map);
                } catch (org.json.JSONException ignored) {
                }
            }
        });
    }

    public void apply(String key, String value) {
        updateSettings(context, key, value);
    }

    public void commit(java.util.Map<String, String> settings) {
        if (context == null || settings == null) return;
        SharedPreferences.Editor editor = sp(context).edit();
        for (java.util.Map.Entry<String, String> e : settings.entrySet()) editor.putString(e.getKey(), e.getValue());
        // apply writes asynchronously, so the new values can be read at once but reach disk later.
        editor.apply();
    }

    public java.util.Map<String, ?> getAllConfig() {
        return context == null ? new java.util.HashMap<String, Object>() : sp(context).getAll();
    }

    public String getConfigUrl() {
        return configUrl;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    public static String getSettings(Context context, String key, String defaultValue) {
        // A missing context or key returns the default instead of failing.
        if (context == null || key == null) return defaultValue;
        return sp(context).getString(key, defaultValue);
    }

    public static void updateSettings(Context context, String key, String value) {
        if (context == null || key == null) return;
        sp(context).edit().putString(key, value).apply();
    }
}
