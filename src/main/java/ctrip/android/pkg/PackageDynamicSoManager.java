package ctrip.android.pkg;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.pkg.util.PackageUtil;

/** Where a downloaded native-SDK package is, and which ones are being installed. */
public class PackageDynamicSoManager {
    private static final Set<String> installing = ConcurrentHashMap.newKeySet();

    public static class DynamicPackageInfo {
        public String filePath;
        public String pkgId;
    }

    /** the installed package of the product (its folder and id), null when none */
    public static DynamicPackageInfo getPkginfoFromDownload(String productName) {
        PackageModel model = PackageUtil.getInUsePackageIfo(productName);
        if (model == null) return null;
        installing.add(productName);
        DynamicPackageInfo info = new DynamicPackageInfo();
        info.filePath = PackageUtil.getHybridModuleDirectoryPath(productName);
        info.pkgId = model.getPkgId();
        return new File(info.filePath).isDirectory() ? info : null;
    }

    public static boolean sInstalling() {
        return !installing.isEmpty();
    }

    public static void finishInstall(String productName) {
        installing.remove(productName);
    }
}
