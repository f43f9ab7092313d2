package ctrip.android.crunner.log.logcat;

import android.os.Build;

/**
 * The device's API level, for the logcat helpers' version checks.
 */
public class VersionHelper {

    public static int getVersionSdkIntCompat() {
        return Build.VERSION.SDK_INT;
    }
}
