package ctrip.android.pkg.util;

/** Patch format of a module's diff packages. */
public class HDiffUtils {
    public static String getPatchTypeByModuleName(String productName) {
        return PackageV3Config.useHermesDiff(productName) ? "hdiff" : "bsdiff";
    }
}
