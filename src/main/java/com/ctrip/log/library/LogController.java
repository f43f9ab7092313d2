/*
 * Keeps one process-wide table of log sub-module names with on/off flags. The table is loaded from
 * a shared-preferences string set and saved back to it, and only enabled names are saved.
 */
package com.ctrip.log.library;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LogController {
    private static final LogController instance = new LogController();
    /**
     * Keyed by sub-module name; a key with no entry reads as disabled in isEnable.
     */
    private static final HashMap<String, Boolean> map = new HashMap<>();
    private static final String CACHE_FILE = "log_cache_file";
    private static boolean isInited = false;

    private LogController(){
    }

    public void init(Context context) {
        if(!isInited){
            isInited = true;
        }
        // The preference file name doubles as the key; on first run the read yields an empty set
        // and the map is left as it is.
        Set<String> keys = PreferenceHelper.readStringSet(context, CACHE_FILE, CACHE_FILE);

        for (String key : keys) {
            // Loaded names come back enabled because storage writes only the enabled ones.
            map.put(key, true);
        }
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public void add(String key, Boolean isCheck) {
        map.put(key, isCheck);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public boolean isEnable(String subModule){
        Boolean result = map.get(subModule);
        return result == null ? false : result.booleanValue();
    }

    public void storage(Context context) {
        // Nothing is saved until init has run at least once, so a call before loading cannot
        // overwrite the stored set.
        if(isInited){
            HashSet<String> set = new HashSet<>();
            for (String s : map.keySet()) {
                if(map.get(s)){
                    set.add(s);
                }
            }
            PreferenceHelper.write(context, CACHE_FILE, CACHE_FILE, set);
        }
    }

    public static LogController get() {
        return instance;
    }
}
