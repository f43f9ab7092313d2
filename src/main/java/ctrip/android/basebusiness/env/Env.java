/*
 * Picks the server environment once and caches it in a static field: a type saved in the
 * CtripEnvSetting preferences wins, otherwise the manifest's CTRIP_ENV, otherwise PRD.
 * saveNetworkEnv replaces both the cached and the saved type, and the is* checks compare against
 * the cached type. A separate rec-env string is stored beside it but is read fresh on each call.
 */
package ctrip.android.basebusiness.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * The server environment the app talks to (FAT, UAT, BAOLEI or production). The choice is kept in
 * the app's preferences (the debug environment screen writes it); until one is saved it comes from
 * the manifest meta-data CTRIP_ENV, and production when that is absent.
 */
public class Env {

    /**
     * Each type has a name, which is also the string saved to preferences, and a numeric code;
     * NONE marks a name that matched nothing.
     */
    public enum eNetworkEnvType {
        NONE("NONE", -1),
        FAT("FAT", 1),
        UAT("UAT", 2),
        BAOLEI("BAOLEI", 3),
        PRD("PRD", 0);

        private final String name;
        private final int code;

        eNetworkEnvType(String name, int code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }

        /**
         * Case-insensitive, so "uat" gives UAT; an empty, null or unknown name gives NONE.
         */
        public static eNetworkEnvType fromName(String name) {
            for (eNetworkEnvType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    private static final String SP_NAME = "CtripEnvSetting";
    private static final String KEY_NETWORK_ENV = "NetworkEnvType";
    private static final String KEY_REC_ENV = "RecEnvType";

    /**
     * Null until the first read; after that it answers for the rest of the process unless
     * saveNetworkEnv changes it.
     */
    private static eNetworkEnvType networkEnvType;

    public static synchronized eNetworkEnvType getNetworkEnvType() {
        if (networkEnvType == null) {
            SharedPreferences sp = preferences();
            eNetworkEnvType saved = sp == null ? eNetworkEnvType.NONE
                    : eNetworkEnvType.fromName(sp.getString(KEY_NETWORK_ENV, ""));
            // If no context exists on the first call, no saved type is found and manifestEnv also
            // falls back to PRD, and that PRD stays cached.
            networkEnvType = saved != eNetworkEnvType.NONE ? saved : manifestEnv();
        }
        return networkEnvType;
    }

    public static synchronized void saveNetworkEnv(eNetworkEnvType type) {
        if (type == null) {
            return;
        }
        // Updating the cache first makes the new type take effect at once, even when no context
        // exists to persist it.
        networkEnvType = type;
        SharedPreferences sp = preferences();
        if (sp != null) {
            // Stored by name so getNetworkEnvType can read it back through fromName.
            sp.edit().putString(KEY_NETWORK_ENV, type.getName()).apply();
        }
    }

    public static void saveRecEnvType(String recEnvType) {
        SharedPreferences sp = preferences();
        if (sp != null) {
            sp.edit().putString(KEY_REC_ENV, recEnvType).apply();
        }
    }

    /**
     * Read from preferences on each call, not cached; empty when there is no context or nothing
     * was saved.
     */
    public static String getRecEnvType() {
        SharedPreferences sp = preferences();
        return sp == null ? "" : sp.getString(KEY_REC_ENV, "");
    }

    public static boolean isProductEnv() {
        return getNetworkEnvType() == eNetworkEnvType.PRD;
    }

    public static boolean isProEnv() {
        return isProductEnv();
    }

    /**
     * True for every type other than PRD.
     */
    public static boolean isTestEnv() {
        return !isProductEnv();
    }

    public static boolean isFAT() {
        return getNetworkEnvType() == eNetworkEnvType.FAT;
    }

    public static boolean isUAT() {
        return getNetworkEnvType() == eNetworkEnvType.UAT;
    }

    public static boolean isBaolei() {
        return getNetworkEnvType() == eNetworkEnvType.BAOLEI;
    }

    private static SharedPreferences preferences() {
        Context context = FoundationContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static eNetworkEnvType manifestEnv() {
        Context context = FoundationContextHolder.getContext();
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    // A CTRIP_ENV value that names no type is ignored, like a missing one.
                    eNetworkEnvType type = eNetworkEnvType.fromName(info.metaData.getString("CTRIP_ENV", ""));
                    if (type != eNetworkEnvType.NONE) {
                        return type;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // Production is the result when there is no context, no meta-data or no usable CTRIP_ENV.
        return eNetworkEnvType.PRD;
    }
}
