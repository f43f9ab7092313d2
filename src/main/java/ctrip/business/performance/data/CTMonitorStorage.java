/*
 * Static wrapper over the CTKVStorage singleton that scopes every set, get, contains check and
 * removal to the fixed domain "CTMonitorDomain".
 */
package ctrip.business.performance.data;

import ctrip.foundation.storage.CTKVStorage;

public class CTMonitorStorage {
    public static void set(String key, String value) {
        CTKVStorage.getInstance().setString("CTMonitorDomain", key, value);
    }

    public static String getString(String key) {
        // Uses an empty default, so a missing key and a stored empty value read the same; contains
        // tells them apart.
        return CTKVStorage.getInstance().getString("CTMonitorDomain", key, "");
    }

    public static boolean contains(String key) {
        return CTKVStorage.getInstance().contains("CTMonitorDomain", key);
    }

    public static void clear(String key) {
        CTKVStorage.getInstance().remove("CTMonitorDomain", key);
    }
}
