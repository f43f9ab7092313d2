/*
 * Keeps a count of open pages for each product, keyed by the product that a page URL maps to. Each
 * open adds one and each close removes one, and a product counts as in use until its count drops
 * to zero.
 */
package ctrip.android.pkg.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Counts open pages per package, so a package in use is not replaced under them. */
public class PackageCacheUtil {
    private static final Map<String, Integer> inUse = new ConcurrentHashMap<>();

    public static synchronized void increaseProductUsedCount(String url) {
        String product = PackageUtil.getHybridModuleNameByURL(url);
        // URLs outside the work folder map to "" and are not counted.
        if (product.isEmpty()) return;
        // Synchronized, so the read and the write of a count are never interleaved; two opens and
        // one close leave 1, still in use.
        Integer n = inUse.get(product);
        inUse.put(product, n == null ? 1 : n + 1);
    }

    public static synchronized void decreaseProductUsedCount(String url) {
        String product = PackageUtil.getHybridModuleNameByURL(url);
        Integer n = inUse.get(product);
        if (n == null) return;
        if (n <= 1) inUse.remove(product);
        else inUse.put(product, n - 1);
    }

    public static boolean isProductInUse(String url) {
        return inUse.containsKey(PackageUtil.getHybridModuleNameByURL(url));
    }
}
