/*
 * Wraps SharedPreferences so that each domain string names a private preferences file, opened
 * through the context held by FoundationContextHolder on every call. Setters commit synchronously
 * and return whether the write succeeded. Typed getters return the caller's default when the key
 * holds another type, while the string getter turns any stored value into text. The other methods
 * inspect domains for tooling: they list the preference files on disk or dump a domain's entries
 * as text or as detail records.
 */
package ctrip.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;

/**
 * Key-value storage by domain. Each domain is the SharedPreferences file of that name, so values
 * written here read back through getSharedPreferences(domain) and survive restarts.
 */
public class CTKVStorage {
    private static final CTKVStorage INSTANCE = new CTKVStorage();

    public static CTKVStorage getInstance() {
        return INSTANCE;
    }

    /**
     * The held context must be set before any call; the platform caches each preferences file by
     * name, so opening it on every call does not read the file again.
     */
    private SharedPreferences sp(String domain) {
        return FoundationContextHolder.getContext().getSharedPreferences(domain, Context.MODE_PRIVATE);
    }

    public boolean setString(String domain, String key, String value) {
        return sp(domain).edit().putString(key, value).commit();
    }

    public String getString(String domain, String key, String defaultValue) {
        try {
            return sp(domain).getString(key, defaultValue);
        } catch (ClassCastException e) {
            Object v = sp(domain).getAll().get(key);
            return v == null ? defaultValue : String.valueOf(v);
        }
    }

    public boolean setBoolean(String domain, String key, boolean value) {
        return sp(domain).edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String domain, String key, boolean defaultValue) {
        try {
            return sp(domain).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean setInt(String domain, String key, int value) {
        return sp(domain).edit().putInt(key, value).commit();
    }

    public int getInt(String domain, String key, int defaultValue) {
        try {
            return sp(domain).getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean setLong(String domain, String key, long value) {
        return sp(domain).edit().putLong(key, value).commit();
    }

    public long getLong(String domain, String key, long defaultValue) {
        try {
            return sp(domain).getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean setFloat(String domain, String key, float value) {
        return sp(domain).edit().putFloat(key, value).commit();
    }

    public float getFloat(String domain, String key, float defaultValue) {
        try {
            return sp(domain).getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public boolean contains(String domain, String key) {
        return sp(domain).contains(key);
    }

    public boolean remove(String domain, String key) {
        return sp(domain).edit().remove(key).commit();
    }

    public boolean removeAllKeysByDomain(String domain) {
        return sp(domain).edit().clear().commit();
    }

    /** Every domain that has been written (the SharedPreferences files of the app). */
    public List<String> getAllMMKVDomain() {
        List<String> domains = new ArrayList<>();
        // Domains are found from the xml files in the app's shared_prefs directory; if the
        // directory is missing, listFiles gives null and the list comes back empty.
        java.io.File[] files = new java.io.File(FoundationContextHolder.getContext().getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (files != null) {
            for (java.io.File f : files) {
                if (f.getName().endsWith(".xml")) {
                    // Strips the 4-character ".xml" suffix, e.g. "CTAppStatus.xml" becomes
                    // "CTAppStatus".
                    domains.add(f.getName().substring(0, f.getName().length() - 4));
                }
            }
        }
        return domains;
    }

    public Map<String, ?> getSharedPreferencesAllKV(String domain) {
        return sp(domain).getAll();
    }

    /** The key-value store here is the SharedPreferences file, so a domain "is in it" once it holds a key. */
    public boolean isMMKVContainsDomain(String domain) {
        // A domain with no keys, whether cleared or never written, gives false.
        return !sp(domain).getAll().isEmpty();
    }

    public Map<String, String> getAllStringValueFromMMKV(String domain) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> e : sp(domain).getAll().entrySet()) {
            // Values of every stored type are turned into text; a null value stays null rather
            // than becoming "null".
            map.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return map;
    }

    public String getStringValueFromMMKV(String domain, String key, String defaultValue, boolean encrypted) {
        // Reads through getString, so a value stored as another type comes back as text.
        return getString(domain, key, defaultValue);
    }

    public List<MMKVFlipperDetail> getMMKVKvDetailByDomain(String domain) {
        List<MMKVFlipperDetail> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : sp(domain).getAll().entrySet()) {
            list.add(new MMKVFlipperDetail(domain, e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue())));
        }
        return list;
    }
}
