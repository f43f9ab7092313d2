package ctrip.android.view.h5.url;

import ctrip.android.pkg.util.PackageUtil;

/**
 * Where the installed hybrid packages' pages lie (file URLs under the webapp work folder).
 */
public class H5URL {
    /** "file:///.../webapp_work/" */
    public static String getHybridModleFolderPath() {
        return PackageUtil.getHybridModleFolderPath();
    }

    public static String getHybridModleFolderPathByUrl(String url) {
        return PackageUtil.getHybridModleFolderPath(url);
    }

    /** a product's entry folder, or the work folder for null */
    public static String getHybridModuleURL(String productName) {
        return PackageUtil.getHybridModuleURL(productName);
    }

    /** the work folder as a plain path, ending with "/" */
    public static String getHybridWebappAbsolutePath() {
        return PackageUtil.getNewWebappWorkDir().getAbsolutePath() + "/";
    }
}
