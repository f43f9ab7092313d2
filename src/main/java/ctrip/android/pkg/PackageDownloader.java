/*
 * Singleton that turns package models into installed packages on one background thread. Each batch
 * is sorted by queue priority and filtered by product name. Each zip is fetched with OkHttp to the
 * path PackageUtil chooses, queued to PackageInstallManager and installed at once. The model's
 * downloadCallback then gets null or the error.
 */
package ctrip.android.pkg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ctrip.android.pkg.util.PackageUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads package zips one by one, the more urgent first, and installs each. */
public class PackageDownloader {
    private static final PackageDownloader instance = new PackageDownloader();
    /**
     * Product names with a job queued or running; a false result from add is what drops a second
     * request for the same product.
     */
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();
    /**
     * One thread runs the jobs one after another, so across calls they run in submission order;
     * priority only orders the models within one call.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();

    public static PackageDownloader getInstance() {
        return instance;
    }

    /**
     * The priority argument is not used; any queued or running download of the product counts.
     */
    public boolean isInDownloadingForProduct(String productName, PackageModel.QueuePriority priority) {
        return productName != null && downloading.contains(productName);
    }

    public void startDownloadHybridPackagesV2(List<PackageModel> models) {
        if (models == null) return;
        List<PackageModel> sorted = new ArrayList<>(models);
        // Within this batch, the QueuePriority with the lower ordinal is queued first.
        java.util.Collections.sort(sorted, (a, b) -> a.queuePriority.ordinal() - b.queuePriority.ordinal());
        for (final PackageModel model : sorted) {
            if (model == null || !downloading.add(model.productName)) continue;
            worker.execute(() -> {
                Error error = null;
                try {
                    download(model);
                } catch (Exception e) {
                    error = new Error(-101, "download", String.valueOf(e.getMessage()));
                } finally {
                    // The name is freed before the install step, so a new request for the same
                    // product can be queued while this one installs.
                    downloading.remove(model.productName);
                }
                // Install is skipped after a download error; a false from the installer (product
                // ignored, or nothing queued for it) becomes error -102.
                if (error == null && !PackageInstallManager.installPackageForProduct(model.productName)) {
                    error = new Error(-102, "install", "install failed");
                }
                if (model.downloadCallback != null) model.downloadCallback.onPackageDownloadCallback(model, error);
            });
        }
    }

    private void download(PackageModel model) throws Exception {
        // pkgURL is used when set, pkgUrl otherwise.
        String url = model.pkgURL != null ? model.pkgURL : model.pkgUrl;
        if (url == null) throw new IllegalArgumentException("no package url");
        String path = PackageUtil.toBeSavedDownloadPathForPackageV2(model);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success status and a failed file write both throw here; the job turns either
            // into error -101 with the message as detail.
            if (!response.isSuccessful() || !PackageInstallManager.saveResponseBytes(response, path)) {
                throw new java.io.IOException("HTTP " + response.code());
            }
        }
        // Marked and queued only after the whole body is written; queueing replaces any zip
        // already waiting for the same product.
        model.isDownloadedFromServer = true;
        PackageInstallManager.queueForInstall(model, new File(path));
    }
}
