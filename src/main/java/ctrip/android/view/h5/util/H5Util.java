package ctrip.android.view.h5.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The web container's rules and helpers under their older name, plus the app's version for pages.
 */
public class H5Util extends ctrip.android.view.h5v2.util.H5Util {
    /** the app's version name, "" when it cannot be read */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
