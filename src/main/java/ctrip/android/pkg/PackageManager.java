/*
 * Keeps hybrid packages current through PackageListRequest. Each answer's models are cached by
 * product name and compared with the installed package id, and newer ones go to PackageDownloader,
 * whose install result comes back through a downloadCallback. A single-product request reports
 * once through finish, which races the answer against an optional timeout. Several products are
 * fetched by chaining single requests one after another. Usage counts and settings live in
 * CTKVStorage.
 */
package ctrip.android.pkg;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Keeps hybrid/RN packages current: asks the package service for the newest packages, downloads and
 * installs the ones newer than what is installed, and remembers the last answer per product.
 */
public class PackageManager {
    /** products whose business bundle a preload has asked for */
    public static final Map<String, String> preloadBusinessLoadMap = new ConcurrentHashMap<>();
    /**
     * Last model the package service returned for each product; each later answer overwrites it.
     */
    private static final Map<String, PackageModel> cachedResponse = new ConcurrentHashMap<>();
    private static final String SETTINGS = "PackageSettings";

    /** at start-up: fetch the list of newest packages and download the forced ones */
    public static void requestAndDownloadNewestPackagesIfNeed() {
        // The switch counts as on when it was never stored.
        if (!getDownloadPackageSwitch()) return;
        PackageListRequest.internalSendNewestRequestWithPackages(PackageModel.QueuePriority.Normal, null, null, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> models, Error error) {
                if (models == null) return;
                List<PackageModel> toDownload = new ArrayList<>();
                for (PackageModel m : models) {
                    cachedResponse.put(m.productName, m);
                    // At start-up only forced packages newer than the installed one are
                    // downloaded; the rest are just cached.
                    if (m.isForce && isNewer(m)) toDownload.add(m);
                }
                if (!toDownload.isEmpty()) PackageDownloader.getInstance().startDownloadHybridPackagesV2(toDownload);
            }
        });
    }

    private static boolean isNewer(PackageModel m) {
        // Numeric comparison, with a missing or non-numeric installed id read as 0: server id 12
        // against installed "11" is newer; against installed null it is compared with 0.
        return m.getPkgIdAsInter() > toInt(PackageUtil.inUsePkgIdForProduct(m.productName));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasCachedResponsePackageModelFroProductName(String productName) {
        return productName != null && cachedResponse.containsKey(productName);
    }

    public static PackageModel packageModelFromServerResponse(String productName) {
        return productName == null ? null : cachedResponse.get(productName);
    }

    public static void removeCachedResponseForProduct(String productName) {
        if (productName != null) cachedResponse.remove(productName);
    }

    /**
     * minPkgId is not used by either overload; both ask with no timeout.
     */
    public static void downloadNewestPackageForProduct(String productName, boolean isForeground, int minPkgId, PackageDownloadListener listener) {
        downloadNewestPackageWithTimeoutForProduct(productName, isForeground, 0, listener);
    }

    public static void downloadNewestPackageForProduct(String productName, boolean isForeground, String minPkgId, PackageDownloadListener listener) {
        downloadNewestPackageWithTimeoutForProduct(productName, isForeground, 0, listener);
    }

    /** asks for the newest package of the product and installs it when newer; timeout 0 = none */
    public static void downloadNewestPackageWithTimeoutForProduct(final String productName, boolean isForeground, long timeoutMillis, final PackageDownloadListener listener) {
        // Foreground requests get VeryHigh queue priority and others Normal; no package type is
        // passed.
        downloadNewest(productName, isForeground ? PackageModel.QueuePriority.VeryHigh : PackageModel.QueuePriority.Normal, null, timeoutMillis, listener);
    }

    public static void downloadNewestPackageForDynamicSo(String productName, long timeoutMillis, PackageModel.QueuePriority priority, PackageDownloadListener listener) {
        downloadNewest(productName, priority, PackageModel.Type.DynamicSo, timeoutMillis, listener);
    }

    private static void downloadNewest(final String productName, PackageModel.QueuePriority priority, PackageModel.Type type, long timeoutMillis, final PackageDownloadListener listener) {
        // One-element array shared by the timeout task and the answer callback, so only the first
        // of them reports.
        final boolean[] done = {false};
        // The timer is only set when there is a listener to tell.
        if (timeoutMillis > 0 && listener != null) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    // If this fires first, the listener gets a null model and error -105; the
                    // request and any download carry on, and finish drops their later result.
                    finish(done, listener, null, new Error(-105, "timeout"));
                }
            }, timeoutMillis);
        }
        PackageListRequest.internalSendNewestRequestWithPackages(priority, type, productName, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> models, Error error) {
                PackageModel target = null;
                if (models != null) {
                    for (PackageModel m : models) {
                        cachedResponse.put(m.productName, m);
                        // Every returned model is cached, but only one with the asked name becomes
                        // the target; if several match, the last one wins.
                        if (TextUtils.equals(m.productName, productName)) target = m;
                    }
                }
                // With no matching model, or one not newer than the installed package, it reports
                // at once: an up-to-date product gives its model with the request's error, usually
                // null.
                if (target == null || !isNewer(target)) {
                    finish(done, listener, target, error);
                    return;
                }
                final PackageModel model = target;
                // Overwrites any downloadCallback on the model and routes the result through
                // finish, so the timeout and the result stay exclusive.
                model.downloadCallback = new PackageDownloadListener() {
                    @Override
                    public void onPackageDownloadCallback(PackageModel packageModel, Error e) {
                        finish(done, listener, model, e);
                    }
                };
                List<PackageModel> one = new ArrayList<>();
                one.add(model);
                PackageDownloader.getInstance().startDownloadHybridPackagesV2(one);
            }
        });
    }

    private static void finish(boolean[] done, PackageDownloadListener listener, PackageModel model, Error error) {
        // Locking the shared array keeps the timeout thread and the callback thread from both
        // getting past the check.
        synchronized (done) {
            if (done[0]) return;
            done[0] = true;
        }
        // The listener always runs on the UI thread.
        if (listener != null) ThreadUtils.runOnUiThread(() -> listener.onPackageDownloadCallback(model, error));
    }

    /** downloads each product in turn, then reports all results */
    public static void downloadNewestPackageForProducts(final List<String> productNames, final boolean isForeground, final PackageDownloadListener listener) {
        final List<PackageModel> models = new ArrayList<>();
        final List<Error> errors = new ArrayList<>();
        // The names are copied, so changes the caller makes during the chain don't affect it; null
        // becomes empty, and the listener then gets empty lists at once.
        downloadNext(productNames == null ? new ArrayList<String>() : new ArrayList<>(productNames), 0, isForeground, models, errors, listener);
    }

    private static void downloadNext(final List<String> names, final int index, final boolean isForeground, final List<PackageModel> models, final List<Error> errors, final PackageDownloadListener listener) {
        if (index >= names.size()) {
            // Runs on the UI thread after the last single result, or on the caller's thread when
            // the list is empty.
            if (listener != null) listener.onPackagesDownloadCallback(models, errors);
            return;
        }
        // Each product waits for the previous one's result, so products are fetched one at a time,
        // with no timeout.
        downloadNewestPackageWithTimeoutForProduct(names.get(index), isForeground, 0, new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
                // An up-to-date product adds its model with no error, and a failed request may add
                // only an error, so the two lists don't line up by index.
                if (packageModel != null) models.add(packageModel);
                if (error != null) errors.add(error);
                downloadNext(names, index + 1, isForeground, models, errors, listener);
            }
        });
    }

    public static void preDownloadPackageForProduct(String productName) {
        // A null listener means no timer is set and the result is dropped.
        downloadNewestPackageWithTimeoutForProduct(productName, false, 0, null);
    }

    /** counts how often a product is opened, to rank packages for preloading */
    public static void reportPackageUsage(String productName) {
        reportPackageUsage(productName, true);
    }

    public static void reportPackageUsage(String productName, boolean report) {
        if (!report || TextUtils.isEmpty(productName)) return;
        int count = CTKVStorage.getInstance().getInt("PackageUsage", productName, 0);
        // Each call adds one: a product opened three times has count 3.
        CTKVStorage.getInstance().setInt("PackageUsage", productName, count + 1);
    }

    /** (forced product list, force flag) the debug tools may set */
    public static Pair<String, Boolean> getForceUpdateSettings() {
        String products = CTKVStorage.getInstance().getString(SETTINGS, "forceUpdateProducts", "");
        // The flag is true exactly when the stored product list is non-empty.
        return new Pair<>(products, !TextUtils.isEmpty(products));
    }

    public static boolean getDownloadPackageSwitch() {
        return CTKVStorage.getInstance().getBoolean(SETTINGS, "downloadPackageSwitch", true);
    }

    public static boolean isMinPkgDisable() {
        return CTKVStorage.getInstance().getBoolean(SETTINGS, "minPkgDisable", false);
    }

    /** a URL opened with disablePkgDownload=1 uses what is installed */
    public static boolean disablePackageDownloadAndInstall(String url) {
        // Plain substring match anywhere in the URL, not just in its query.
        return url != null && url.contains("disablePkgDownload=1");
    }

    /** build id of the package a CRN/H5 URL belongs to */
    public static String getPkgBuildId(String url) {
        // URL to product name, product name to work folder path, and the build id is read from
        // that folder.
        return PackageUtil.getBuildIdByInstallPath(PackageUtil.getHybridModuleDirectoryPath(PackageUtil.getHybridModuleNameByURL(url)));
    }
}
