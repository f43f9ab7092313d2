/*
 * Static accessors that send every read and write of the file-storage settings to the shared
 * key-value store under one fixed domain, so these keys stay apart from same-named keys in other
 * domains.
 */
package ctrip.foundation.filestorage.util;

import ctrip.foundation.storage.CTKVStorage;

/** The file-storage settings, kept in their own key-value domain. */
public class FileStorageMMKVUtil {
    /**
     * Domain passed on every call; it is also the SharedPreferences file name, so changing it
     * leaves values written earlier unreadable here.
     */
    private static final String DOMAIN = "CTFileStorage";

    public static void setInt(String key, int value) {
        CTKVStorage.getInstance().setInt(DOMAIN, key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return CTKVStorage.getInstance().getInt(DOMAIN, key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        CTKVStorage.getInstance().setBoolean(DOMAIN, key, value);
    }

    /**
     * A missing key, or one stored as another type, reads as false.
     */
    public static boolean getBoolean(String key) {
        return CTKVStorage.getInstance().getBoolean(DOMAIN, key, false);
    }
}
