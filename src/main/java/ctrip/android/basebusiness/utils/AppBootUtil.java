/*
 * Compares the installed version name and code with the value stored by the previous computation,
 * and caches the answer in a static so that later calls in the process agree. It stores the
 * current version at once for the next process start.
 */
package ctrip.android.basebusiness.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import ctrip.foundation.FoundationContextHolder;

/** Whether this is the first start of the installed version (the answer holds for the whole run). */
public class AppBootUtil {

    /**
     * Null means not yet computed; a missing context returns false without caching, so a later
     * call can still compute.
     */
    private static Boolean firstBootForThisPackage;

    public static synchronized boolean isFirstBootForThisPackage() {
        if (firstBootForThisPackage == null) {
            Context context = FoundationContextHolder.getContext();
            if (context == null) {
                return false;
            }
            String version = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = info.versionName + "_" + info.versionCode;
            } catch (Exception ignored) {
            }
            SharedPreferences sp = context.getSharedPreferences("AppBootUtil", Context.MODE_PRIVATE);
            // With no stored version, getString returns null, which never equals the version
            // string, so a fresh install counts as a first boot.
            firstBootForThisPackage = !version.equals(sp.getString("bootVersion", null));
            sp.edit().putString("bootVersion", version).apply();
        }
        return firstBootForThisPackage;
    }
}
