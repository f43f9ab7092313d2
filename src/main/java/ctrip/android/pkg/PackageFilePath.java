package ctrip.android.pkg;

import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.pkg.util.PackageUtil;

/** Names a hybrid page by its package (sandbox) and its path inside it. */
public class PackageFilePath {

    /** the package (first folder under the work dir) that a page URL loads from, "" if none */
    public static String getSandboxNameByPageURL(String url) {
        return PackageUtil.getHybridModuleNameByURL(url);
    }

    /** the page's path relative to its package's work folder, else the URL's path */
    public static String getRelativeFilePath(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String root = PackageUtil.getHybridModleFolderPath();
        String path = url;
        if (path.startsWith("file://")) path = Uri.parse(path).getPath();
        if (path != null && path.startsWith(root.replace("file://", ""))) {
            return path.substring(root.replace("file://", "").length());
        }
        String p = Uri.parse(url).getPath();
        return p == null ? "" : p;
    }
}
