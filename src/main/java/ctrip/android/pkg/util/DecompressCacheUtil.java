package ctrip.android.pkg.util;

/** How a module's bundle is decompressed before use. */
public class DecompressCacheUtil {
    public static String getModuleDecompressType(String productName) {
        return PackageV3Config.getZipTypeByModuleName(productName);
    }
}
