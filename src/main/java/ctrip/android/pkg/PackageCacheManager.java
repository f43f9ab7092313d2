package ctrip.android.pkg;

import java.io.File;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.FileUtil;

/** Keeps the hybrid work folder consistent across app upgrades. */
public class PackageCacheManager {

    /** on the first start of a new APK, installed packages older than the built-in ones go */
    public static void upgradeHybridWorkspaceForAppStart(boolean firstBootForThisPackage) {
        if (!firstBootForThisPackage) return;
        for (PackageModel inApp : PackageUtil.getInAppPackagesVersionConfigV2()) {
            PackageModel inUse = PackageUtil.getInUsePackageIfo(inApp.productName);
            if (inUse != null && inUse.getPkgIdAsInter() < inApp.getPkgIdAsInter()) {
                FileUtil.deleteFolderAndFile(new File(PackageUtil.getHybridModuleDirectoryPath(inApp.productName)));
            }
        }
    }
}
