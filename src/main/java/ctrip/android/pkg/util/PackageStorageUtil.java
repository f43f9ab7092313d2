package ctrip.android.pkg.util;

import ctrip.foundation.storage.CTKVStorage;

/** Remembers when the package list was last fetched. */
public class PackageStorageUtil {
    public static void updateCachedResponse() {
        CTKVStorage.getInstance().setString("PackageSettings", "lastPackageListTime", String.valueOf(System.currentTimeMillis()));
    }
}
