package ctrip.base.ui.imageeditor.filter;

import android.content.Context;

/**
 * Stand-in for the camera filter engine's licence check (the commercial filter SDK, not served
 * by any registry). The licence check stays in force: without the SDK and its licence it always
 * refuses, so the camera runs without filters, as the camera code handles.
 */
public class STLicenseUtils {

    /**
     * Always false: no filter licence is available.
     */
    public static boolean checkLicense(Context context) {
        return false;
    }

    /**
     * Whether the album's camera tile opens the app's own camera rather than the system one.
     * The own camera works without filters, so it stays in use.
     */
    public static boolean getIsUseFilterCameraFromMCD() {
        return true;
    }
}
