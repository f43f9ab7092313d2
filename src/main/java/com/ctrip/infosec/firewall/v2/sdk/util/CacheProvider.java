/*
 * Caches strings with an expiry in a private SharedPreferences file, storing each as "<expiry
 * millis>@<value>". set writes the expiry time, and get returns the value only while that time is
 * still in the future. Expired entries stay in the file until del or a new set overwrites them.
 */
package com.ctrip.infosec.firewall.v2.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;

import java.util.Locale;

public class CacheProvider {
    private final Context mContext;
    private static final String CACHE_SP_FILENAME = "PRIVACY_FIREWALL_CACHE";
    private final SharedPreferences mSp;
    /**
     * Thirty days in seconds: 60*60*24*30 = 2592000.
     */
    private static final int DEFAULT_TIME = 60 * 60 * 24 * 30;
    private static CacheProvider server;
    /**
     * The single instance is created lazily with double-checked locking, so FwBaseContext must
     * already hold a context on the first call.
     */
    public static CacheProvider instance() {
        if (server == null) {
            synchronized (CacheProvider.class) {
                if (server == null) {
                    server = new CacheProvider(FwBaseContext.getContext());
                }
            }
        }
        return server;
    }

    private CacheProvider(Context context) {
        mContext = context;
        mSp = mContext.getSharedPreferences(CACHE_SP_FILENAME, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        String item = mSp.getString(key, null);
        if (item == null) return null;
        return parseValue(item);
    }

    public void set(String key, String value) {
        set(key, value, DEFAULT_TIME);
    }

    public boolean set(String key, String value, int seconds) {
        // Null or empty keys and values are refused with false, so an empty string can never be
        // cached.
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return false;
        }

        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(key, formatValue(value, seconds));
        editor.apply();
        return true;
    }

    public void del(String key) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(key);
        editor.apply();
    }

    private String formatValue(String value, int seconds) {
        // For example, now = 1000 ms and seconds = 60 gives "61000@value". The 1000L keeps the
        // multiplication in long arithmetic.
        return String.format(Locale.CHINA,"%d@%s",
                System.currentTimeMillis() + seconds * 1000L,
                value);
    }

    private String parseValue(String item) {
        // timestamp is stored in millisecond
        String[] parts = item.split("@",2);

        // The split uses a limit of 2, so an '@' inside the value survives: "61000@a@b" yields
        // "a@b" while it has not expired.
        if (Long.parseLong(parts[0]) > System.currentTimeMillis()) {
            return parts[1];
        }
        return null;
    }
}
