/*
 * Keeps string values per domain, either in memory maps or in one SharedPreferences file per
 * domain, each with an expiry time. set writes, get reads memory first and then the file and drops
 * entries whose expiry has passed, and remove clears both places. The async readers run on one
 * background thread and answer on the main thread. getAllKeysAsync finds domains through a
 * separate index file, where set records each domain it persists to. Every public read and write
 * holds the instance lock.
 */
package ctrip.android.basebusiness.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ctrip.foundation.FoundationContextHolder;

/**
 * Key/value storage shared by native, H5 and CRN pages. Values live in a domain, may expire after
 * a number of seconds (-1: never) and may be kept in memory only. Each domain is one preferences
 * file; every entry is stored as {"v": value, "e": expiry time in ms or -1}.
 */
public class CTStorage {

    /**
     * Receives the value, or the caller's default when there is none or it expired.
     */
    public interface ResultCallback {
        void onResult(String value);
    }

    public interface ResultAllKeysCallback {
        /** domain -> (key -> value) */
        void onResult(Map<String, Map<String, String>> all);
    }

    /**
     * Domain d is stored in the preferences file "CTStorage_" + d, so domain "hotel" lives in
     * "CTStorage_hotel".
     */
    private static final String SP_PREFIX = "CTStorage_";
    /**
     * Index file whose keys are the names of the domains set has persisted to; its values are
     * always true and only the key set is read.
     */
    private static final String DOMAINS = "CTStorage__domains";
    private static final CTStorage instance = new CTStorage();

    /**
     * Memory-only values, domain -> (key -> value); they are lost with the process and never
     * written to a file.
     */
    private final Map<String, Map<String, String>> memory = new HashMap<>();
    /**
     * Expiry per memory-only value, domain -> (key -> absolute time in ms), or -1 when it never
     * expires.
     */
    private final Map<String, Map<String, Long>> memoryExpiry = new HashMap<>();
    /**
     * One thread, so async reads run one after another in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CTStorage getInstance() {
        return instance;
    }

    /**
     * Persists the value to the domain's file, not to memory only.
     */
    public boolean set(String domain, String key, String value, long expiresSeconds) {
        return set(domain, key, value, expiresSeconds, false, false);
    }

    public synchronized boolean set(String domain, String key, String value, long expiresSeconds, boolean isSecret, boolean memoryOnly) {
        // Nothing is stored for a null domain, key or value, and false tells the caller so.
        if (domain == null || key == null || value == null) {
            return false;
        }
        if (memoryOnly) {
            Map<String, String> map = memory.get(domain);
            if (map == null) {
                map = new HashMap<>();
                memory.put(domain, map);
            }
            map.put(key, value);
            Map<String, Long> expiries = memoryExpiry.get(domain);
            if (expiries == null) {
                expiries = new HashMap<>();
                memoryExpiry.put(domain, expiries);
            }
            // With expiresSeconds 60 set at time T ms this stores T + 60000; 0 or any negative
            // value stores -1, which get treats as never expiring.
            expiries.put(key, expiresSeconds > 0 ? System.currentTimeMillis() + expiresSeconds * 1000 : -1L);
            return true;
        }
        SharedPreferences sp = preferences(domain);
        // No application context yet, so nothing can be persisted.
        if (sp == null) {
            return false;
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put("v", value);
            // Same expiry rule as for memory values; the whole entry is stored as one JSON string,
            // e.g. {"v":"x","e":-1}.
            entry.put("e", expiresSeconds > 0 ? System.currentTimeMillis() + expiresSeconds * 1000 : -1L);
        } catch (JSONException e) {
            return false;
        }
        // get looks in memory first, so a memory-only copy of this key would otherwise hide the
        // value just persisted.
        Map<String, String> memoryMap = memory.get(domain);
        if (memoryMap != null) {
            memoryMap.remove(key);
        }
        // apply writes the file in the background, while the in-memory preferences object already
        // holds the new value for the next get.
        sp.edit().putString(key, entry.toString()).apply();
        // Records the domain so getAllKeysAsync can enumerate it, because SharedPreferences offers
        // no listing of its files.
        preferencesFile(DOMAINS).edit().putBoolean(domain, true).apply();
        return true;
    }

    public String get(String domain, String key, String defaultValue) {
        return get(domain, key, defaultValue, false);
    }

    /** The stored value, or defaultValue when there is none or it expired. */
    public synchronized String get(String domain, String key, String defaultValue, boolean isSecret) {
        if (domain == null || key == null) {
            return defaultValue;
        }
        // Memory wins: a key present in the memory map is answered from it without reading the
        // file.
        Map<String, String> map = memory.get(domain);
        if (map != null && map.containsKey(key)) {
            Map<String, Long> expiries = memoryExpiry.get(domain);
            // A missing or non-positive expiry means the value never expires.
            Long memoryExpiryTime = expiries == null ? null : expiries.get(key);
            if (memoryExpiryTime != null && memoryExpiryTime > 0 && memoryExpiryTime < System.currentTimeMillis()) {
                // An expired memory value is dropped on this read, so the next get falls through
                // to the file.
                map.remove(key);
                return defaultValue;
            }
            return map.get(key);
        }
        SharedPreferences sp = preferences(domain);
        // A missing key, or no context, gives the default.
        String raw = sp == null ? null : sp.getString(key, null);
        if (raw == null) {
            return defaultValue;
        }
        try {
            JSONObject entry = new JSONObject(raw);
            // An entry without "e" counts as never expiring.
            long expiry = entry.optLong("e", -1L);
            if (expiry > 0 && expiry < System.currentTimeMillis()) {
                // Expired entries are deleted only when read; until then they stay in the file.
                sp.edit().remove(key).apply();
                return defaultValue;
            }
            // An entry without "v" also gives the default.
            return entry.optString("v", defaultValue);
        } catch (JSONException e) {
            // A stored string that is not a JSON object reads as the default.
            return defaultValue;
        }
    }

    /**
     * Clears the key from both the memory map and the domain's file, so neither source answers it
     * afterwards.
     */
    public synchronized void remove(String domain, String key) {
        if (domain == null || key == null) {
            return;
        }
        Map<String, String> map = memory.get(domain);
        if (map != null) {
            map.remove(key);
        }
        SharedPreferences sp = preferences(domain);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    /** Reads off the main thread and answers on it. */
    public void getAsync(final String key, final String domain, final String defaultValue, final boolean isSecret, final ResultCallback callback) {
        // The parameter order is key, domain, the reverse of get; the read runs on the executor
        // and takes the instance lock like any other get.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String value = get(domain, key, defaultValue, isSecret);
                // The result is posted to the main looper, so the callback runs on the UI thread;
                // a null callback drops the result.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(value);
                        }
                    }
                });
            }
        });
    }

    /** Every live value of the domain, or of every domain when domain is empty. */
    public void getAllKeysAsync(final String domain, final ResultAllKeysCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, Map<String, String>> all = new HashMap<>();
                SharedPreferences domains = preferencesFile(DOMAINS);
                // Keys of the index file are domain names; with no context the loop sees no
                // domains.
                for (String name : domains == null ? new java.util.HashSet<String>() : domains.getAll().keySet()) {
                    // A null or empty domain selects every domain; otherwise only the domain whose
                    // name matches.
                    if (domain == null || domain.isEmpty() || domain.equals(name)) {
                        // values reads through get, so expired persisted entries are deleted along
                        // the way.
                        all.put(name, values(name));
                    }
                }
                // Holds the instance lock while walking the memory maps, so set and get cannot
                // change them mid-iteration.
                synchronized (CTStorage.this) {
                    for (Map.Entry<String, Map<String, String>> entry : memory.entrySet()) {
                        if (domain == null || domain.isEmpty() || domain.equals(entry.getKey())) {
                            // A memory-only value overrides a persisted one with the same key, and
                            // a domain held only in memory still gets its own map.
                            Map<String, String> map = all.get(entry.getKey());
                            if (map == null) {
                                map = new HashMap<>();
                                all.put(entry.getKey(), map);
                            }
                            Map<String, Long> expiries = memoryExpiry.get(entry.getKey());
                            for (Map.Entry<String, String> item : entry.getValue().entrySet()) {
                                Long expiry = expiries == null ? null : expiries.get(item.getKey());
                                // Expired memory values are left out here but, unlike in get, not
                                // removed.
                                if (expiry == null || expiry <= 0 || expiry >= System.currentTimeMillis()) {
                                    map.put(item.getKey(), item.getValue());
                                }
                            }
                        }
                    }
                }
                // The combined map is complete before it is posted, and it is handed to the
                // callback on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(all);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every key of the domain's file whose value get still returns; a key also present in the
     * memory map yields the memory value.
     */
    private Map<String, String> values(String domain) {
        Map<String, String> map = new HashMap<>();
        SharedPreferences sp = preferences(domain);
        if (sp != null) {
            for (String key : sp.getAll().keySet()) {
                String value = get(domain, key, null);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    private SharedPreferences preferences(String domain) {
        return preferencesFile(SP_PREFIX + domain);
    }

    /**
     * Null when no application context is set yet; callers treat that as nothing stored or
     * storable.
     */
    private SharedPreferences preferencesFile(String name) {
        Context context = FoundationContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
