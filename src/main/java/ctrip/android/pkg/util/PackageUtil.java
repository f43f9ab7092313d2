/*
 * Resolves the folders and URLs of installed packages, reads and writes their package records,
 * compares them with the built-in list and removes old copies. Most lookups go through
 * getNewWebappWorkDir and getHybridModuleNameByURL, so a page URL maps to a product and from there
 * to its folder, record and id. The built-in list is read again from assets on each call. The
 * business dependency set is guarded by the class lock.
 */
package ctrip.android.pkg.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ctrip.android.pkg.PackageModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;

/**
 * Where hybrid/RN packages live and what is installed: each product is unzipped into
 * files/webapp_work/&lt;product&gt; with its package info in _pkg_info.json; the previous version is
 * kept as &lt;product&gt;_bak; packages built into the APK are listed in assets/webapp/inapp_packages.json.
 */
public class PackageUtil {
    public static final String PKG_INFO_FILE = "_pkg_info.json";
    private static final String BU_DATA_FILE = "_bu_data.json";
    private static final String IN_APP_LIST = "webapp/inapp_packages.json";
    /**
     * Built when the class loads, so FoundationContextHolder must already hold a context when
     * PackageUtil is first used; downloaded zips land here as <product>_<pkgId>.zip.
     */
    public static File webAppDownloadDir = new File(ctx().getFilesDir(), "webapp_download");
    private static final Set<String> businessDeps = new HashSet<>();

    private static Context ctx() {
        return FoundationContextHolder.getContext();
    }

    public static File getNewWebappWorkDir() {
        // Created on every call, so callers can write into it without checking that it exists.
        File dir = new File(ctx().getFilesDir(), "webapp_work");
        dir.mkdirs();
        return dir;
    }

    /** "file:///.../webapp_work/" */
    public static String getHybridModleFolderPath() {
        // The absolute path starts with a slash, so the result begins with three slashes.
        return "file://" + getNewWebappWorkDir().getAbsolutePath() + File.separator;
    }

    public static String getHybridModleFolderPath(String url) {
        return getHybridModleFolderPath();
    }

    /** the entry URL folder of a product: "file:///.../webapp_work/&lt;product&gt;/" */
    public static String getHybridModuleURL(String productName) {
        return getHybridModleFolderPath() + (productName == null ? "" : productName + "/");
    }

    public static String getHybridModuleDirectoryPath(String productName) {
        return getWebappWorkDirByModule(productName).getAbsolutePath();
    }

    public static File getWebappWorkDirByModule(String productName) {
        // A null product maps to the work folder itself.
        return new File(getNewWebappWorkDir(), productName == null ? "" : productName);
    }

    /** the product a local page URL belongs to: the first folder under the work dir, else "" */
    public static String getHybridModuleNameByURL(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        String root = getNewWebappWorkDir().getAbsolutePath() + File.separator;
        // Pages outside the work folder, such as remote URLs, belong to no product.
        if (path == null || !path.startsWith(root)) return "";
        // Extra leading slashes are dropped before the first segment is taken.
        String rest = path.substring(root.length()).replaceFirst("^/+", "");
        int slash = rest.indexOf('/');
        // Worked: <files>/webapp_work/flight/index.html leaves "flight/index.html" and yields
        // "flight"; <files>/webapp_work/flight has no slash left and also yields "flight".
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** "webapp_work/&lt;product&gt;" of a page URL */
    public static String getWebappWorkDirNameByPageUrl(String url) {
        // A URL outside the work folder gives "webapp_work/" followed by an empty product.
        return getNewWebappWorkDir().getName() + File.separator + getHybridModuleNameByURL(url);
    }

    public static File getWebappWorkDirByPageUrl(String url) {
        return getWebappWorkDirByModule(getHybridModuleNameByURL(url));
    }

    public static String toBeRenamedBackPathForPackage(String productName) {
        // The backup sits beside the live folder, for example .../webapp_work/flight_bak.
        return getHybridModuleDirectoryPath(productName) + "_bak";
    }

    public static String toBeSavedFullTmpPathForPackage(String productName) {
        // Temporary full copies go under the cache folder, not the files folder.
        return new File(ctx().getCacheDir(), "webapp_tmp" + File.separator + productName).getAbsolutePath();
    }

    public static String toBeSavedDownloadPathForPackageV2(PackageModel model) {
        webAppDownloadDir.mkdirs();
        // Worked: product flight with id 12 gives webapp_download/flight_12.zip, the name
        // cleanOldVersionFullPackage matches.
        return new File(webAppDownloadDir, model.productName + "_" + model.getPkgId() + ".zip").getAbsolutePath();
    }

    public static String packagePathInApkAssetsDir(PackageModel model) {
        // Built-in archives are 7z files named after the product, the form Un7zUtil extracts from
        // assets.
        return "webapp" + File.separator + model.productName + ".7z";
    }

    public static boolean isExistWorkDirForProduct(String productName) {
        return !TextUtils.isEmpty(productName) && getWebappWorkDirByModule(productName).isDirectory();
    }

    public static boolean isExistWorkBakDirForProduct(String productName) {
        return !TextUtils.isEmpty(productName) && new File(toBeRenamedBackPathForPackage(productName)).isDirectory();
    }

    /** records the package in its install folder */
    public static void writePackageInfo(PackageModel model, String installPath) {
        if (model == null || installPath == null) return;
        File dir = new File(installPath);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, PKG_INFO_FILE))) {
            out.write(JSON.toJSONString(model).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A failed write is only printed, so a caller learns of it only when
            // getPackageInfoFormPath later finds no record.
            e.printStackTrace();
        }
    }

    public static PackageModel getPackageInfoFormPath(String installPath) {
        if (installPath == null) return null;
        File info = new File(installPath, PKG_INFO_FILE);
        // A folder with no record, or with one that does not parse, yields null rather than an
        // error.
        if (!info.exists()) return null;
        try {
            return JSON.parseObject(readText(info), PackageModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static PackageModel getInUsePackageIfo(String productName) {
        return getPackageInfoFormPath(getHybridModuleDirectoryPath(productName));
    }

    public static PackageModel getInBakPackageIfo(String productName) {
        return getPackageInfoFormPath(toBeRenamedBackPathForPackage(productName));
    }

    /** id of the installed package, "" when none */
    public static String inUsePkgIdForProduct(String productName) {
        PackageModel model = getInUsePackageIfo(productName);
        // A missing record and a record with a null id both give "".
        return model == null || model.getPkgId() == null ? "" : model.getPkgId();
    }

    public static String getBuildIdByInstallPath(String installPath) {
        PackageModel model = getPackageInfoFormPath(installPath);
        return model == null ? "" : model.getBuildId();
    }

    /** the newer of the installed and the built-in package */
    public static PackageModel getNewestPackageModelForProduct(String productName) {
        PackageModel inUse = getInUsePackageIfo(productName);
        // The built-in list is parsed again from assets on each call.
        PackageModel inApp = inAppPackageInfoDict().get(productName);
        if (inUse == null) return inApp;
        if (inApp == null) return inUse;
        // Ties and non-numeric ids, which count as 0, keep the installed package; worked:
        // installed 12 and built-in 15 return the built-in one.
        return inApp.getPkgIdAsInter() > inUse.getPkgIdAsInter() ? inApp : inUse;
    }

    /** packages built into the APK, by product */
    public static HashMap<String, PackageModel> inAppPackageInfoDict() {
        HashMap<String, PackageModel> result = new HashMap<>();
        // A later entry for the same product replaces an earlier one.
        for (PackageModel m : getInAppPackagesVersionConfigV2()) result.put(m.productName, m);
        return result;
    }

    public static ArrayList<PackageModel> getInAppPackagesVersionConfigV2() {
        ArrayList<PackageModel> list = new ArrayList<>();
        try (InputStream in = ctx().getAssets().open(IN_APP_LIST)) {
            // The whole asset is read into one buffer and decoded as UTF-8.
            byte[] data = new byte[in.available()];
            int n = in.read(data);
            list.addAll(JSON.parseArray(new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8), PackageModel.class));
        } catch (Exception e) {
            // no built-in packages
        }
        // A missing asset or a list that does not parse leaves the result empty instead of
        // failing.
        return list;
    }

    /** id of the built-in package of the product, "0" when none */
    public static String inAppFullPkgIdForProduct(String productName) {
        PackageModel m = inAppPackageInfoDict().get(productName);
        // "0" rather than "" keeps the result parseable as a number.
        return m == null || TextUtils.isEmpty(m.getPkgId()) ? "0" : m.getPkgId();
    }

    public static String inApkFullPkgIdForProduct(String productName) {
        return inAppFullPkgIdForProduct(productName);
    }

    /** environment the built-in package list was made for */
    public static String getInAppPackageEnv() {
        // Always "PRD"; showPackageDownloadEnvErrorIfNeed logs this value.
        return "PRD";
    }

    /** downloaded full packages not yet deleted */
    public static ArrayList<PackageModel> getDownloadedFullPackageModels() {
        ArrayList<PackageModel> list = new ArrayList<>();
        File[] dirs = getNewWebappWorkDir().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                PackageModel m = getPackageInfoFormPath(dir.getAbsolutePath());
                // Only folders whose record is marked as downloaded count; backups are skipped
                // even when their record says downloaded.
                if (m != null && m.isDownloadedFromServer && !dir.getName().endsWith("_bak")) list.add(m);
            }
        }
        return list;
    }

    public static ArrayList<PackageModel> getDynamicSoFullPackageModels() {
        ArrayList<PackageModel> list = new ArrayList<>();
        for (PackageModel m : getDownloadedFullPackageModels()) {
            // The type match ignores case, so "dynamicso" counts as well.
            if ("DynamicSo".equalsIgnoreCase(m.packageType)) list.add(m);
        }
        return list;
    }

    /** deletes the backup and downloaded zips of older versions of the product */
    public static void cleanOldVersionFullPackage(String productName) {
        if (TextUtils.isEmpty(productName)) return;
        // The backup folder is removed whatever version it holds.
        FileUtil.deleteFolderAndFile(new File(toBeRenamedBackPathForPackage(productName)));
        String current = inUsePkgIdForProduct(productName);
        File[] zips = webAppDownloadDir.listFiles();
        if (zips == null) return;
        for (File zip : zips) {
            // Worked: for hotel with id 12 installed, hotel_11.zip is deleted, hotel_12.zip is
            // kept, and hotel_list_5.zip is left because another underscore follows the prefix;
            // with nothing installed, every hotel_<id>.zip is deleted.
            if (zip.getName().startsWith(productName + "_") && zip.getName().indexOf('_', productName.length() + 1) < 0
                    && !zip.getName().equals(productName + "_" + current + ".zip")) {
                zip.delete();
            }
        }
    }

    /** business data a package ships in _bu_data.json, null when none */
    public static JSONObject getBUDataFromPkg(String productName) {
        File f = new File(getHybridModuleDirectoryPath(productName), BU_DATA_FILE);
        if (!f.exists()) return null;
        try {
            // Any read or JSON error gives null, the same as a missing file.
            return new JSONObject(readText(f));
        } catch (Exception e) {
            return null;
        }
    }

    private static String readText(File f) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** keeps the RN common packages business packages depend on ("a,b,c") */
    public static synchronized void updateBuDeps(String deps) {
        if (deps == null) return;
        // The set is replaced, not merged, and a null argument keeps the old set; worked: " a,
        // b,,c" gives a, b and c.
        businessDeps.clear();
        for (String d : deps.split(",")) {
            if (!TextUtils.isEmpty(d.trim())) businessDeps.add(d.trim());
        }
    }

    public static synchronized Set<String> g_businessDepsSet() {
        // A copy is returned, so callers never share the set that the lock protects.
        return new HashSet<>(businessDeps);
    }
}
