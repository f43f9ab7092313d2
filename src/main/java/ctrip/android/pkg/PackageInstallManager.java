/*
 * Installs downloaded zips: they wait in a map keyed by product until installPackageForProduct
 * unpacks them through PackageDebugUtil into the product's work folder. The async and URL variants
 * all end in that one synchronized method. Two ignore sets block installs for a product, and
 * registered callbacks hear the start and end of each install. A successful install drops the
 * queued zip and saves the installed model to the download history.
 */
package ctrip.android.pkg;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.pkg.util.PackageDebugUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import okhttp3.Response;

/**
 * Installs downloaded packages into their work folder (the old one becomes the backup), unless
 * the product is in use and asked not to be replaced now.
 */
public class PackageInstallManager {
    /**
     * Product name mapped to {PackageModel, zip File}; a later entry for the same product replaces
     * the earlier one.
     */
    private static final Map<String, Object[]> downloaded = new ConcurrentHashMap<>();
    private static final Set<String> ignoreInstall = ConcurrentHashMap.newKeySet();
    /**
     * Both sets block installPackageForProduct in the same way; only this one has a remove method.
     */
    private static final Set<String> ignoreInstallWorkDirectly = ConcurrentHashMap.newKeySet();
    /**
     * Copy-on-write, so callbacks can be added while an install is iterating the list.
     */
    private static final List<OnPackageInstallCallback> installCallbacks = new CopyOnWriteArrayList<>();

    public interface OnPackageInstallCallback {
        void installNewPackagesStart(String productName, String installTargetPath, String from);

        void installNewPackagedDone(String productName, String installTargetPath, String from);
    }

    public interface InstallPackageCallback {
        void onInstallDone(boolean installed, String reason);
    }

    static void queueForInstall(PackageModel model, File zip) {
        downloaded.put(model.productName, new Object[]{model, zip});
    }

    /** installs the downloaded package of the product; true when one was installed */
    public static synchronized boolean installPackageForProduct(String productName) {
        // An empty name, a blocked product or nothing queued returns false before any callback is
        // called; the method is synchronized, so two threads never unpack at the same time.
        if (TextUtils.isEmpty(productName) || ignoreInstall.contains(productName)
                || ignoreInstallWorkDirectly.contains(productName)) return false;
        Object[] item = downloaded.get(productName);
        if (item == null) return false;
        PackageModel model = (PackageModel) item[0];
        File zip = (File) item[1];
        String target = PackageUtil.getHybridModuleDirectoryPath(productName);
        // Start is announced before unpacking but done only on success, so a listener may see a
        // start with no matching done.
        for (OnPackageInstallCallback cb : installCallbacks) cb.installNewPackagesStart(productName, target, "download");
        PackageError result = PackageDebugUtil.installFullPackageWithPath(zip.getAbsolutePath(), model, false);
        if (result == PackageError.None) {
            // On failure the entry stays queued, so a later call tries the same zip again.
            downloaded.remove(productName);
            // The history reads the in-use model after the install, so it records what is now
            // installed.
            updateDownloadHistory(productName);
            for (OnPackageInstallCallback cb : installCallbacks) cb.installNewPackagedDone(productName, target, "download");
            return true;
        }
        return false;
    }

    public static void installPackageForProductAsync(final String productName, final InstallPackageCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                boolean ok = installPackageForProduct(productName);
                // The callback runs on the background thread, unlike installPackagesForURLV2,
                // which posts its callback to the UI thread.
                if (callback != null) callback.onInstallDone(ok, ok ? "" : "nothing to install");
            }
        });
    }

    /** installs what the page's package has waiting; true when the page's package is installed */
    public static boolean installPackagesForURL(Context context, String url) {
        String product = PackageUtil.getHybridModuleNameByURL(url);
        if (TextUtils.isEmpty(product)) return false;
        installPackageForProduct(product);
        // The answer is whether the work folder exists, not whether this call installed anything:
        // a product installed earlier gives true even with nothing queued.
        return PackageUtil.isExistWorkDirForProduct(product);
    }

    public static void installPackagesForURLV2(final Context context, final String url, final InstallPackageCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = installPackagesForURL(context, url);
                // ok is final so the lambda can post it to the UI thread.
                if (callback != null) ThreadUtils.runOnUiThread(() -> callback.onInstallDone(ok, ok ? "" : "package not installed"));
            }
        });
    }

    public static void addPackageInstallCallbackList(OnPackageInstallCallback callback) {
        if (callback != null) installCallbacks.add(callback);
    }

    public static void addIgnoreInstallForProduct(String productName) {
        if (productName != null) ignoreInstall.add(productName);
    }

    public static void addIgnoreInstallWorkDirectlyForProduct(String productName) {
        if (productName != null) ignoreInstallWorkDirectly.add(productName);
    }

    public static void removeIgnoreInstallWorkDirectlyForProduct(String productName) {
        if (productName != null) ignoreInstallWorkDirectly.remove(productName);
    }

    /** records the installed package in the download history */
    public static void updateDownloadHistory(String productName) {
        PackageModel model = PackageUtil.getInUsePackageIfo(productName);
        if (model != null) PackageDBUtil.saveDownloadedHybridPackageModel(model);
    }

    /** writes the answer body to the file; false on any failure */
    public static boolean saveResponseBytes(Response response, String filePath) {
        if (response == null || response.body() == null || filePath == null) return false;
        File file = new File(filePath);
        // Creates the missing parent folders so the output stream can open the file.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            // Copies in 16 KiB chunks until read returns -1 at the end of the body.
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            // Removes the partly written file, so no half zip stays at the path.
            file.delete();
            return false;
        }
    }
}
