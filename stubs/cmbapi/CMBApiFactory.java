/*
 * Stand-in for the China Merchants Bank app SDK (cmbapi): makes the API handle for an activity
 * and app id.
 */
package cmbapi;

import android.app.Activity;
import android.content.pm.PackageManager;

public class CMBApiFactory {
    /** Package of the bank app. */
    private static final String BANK_PACKAGE = "cmb.pb";

    public static CMBApi createCMBAPI(final Activity activity, String appId) {
        return new CMBApi() {
            @Override
            public boolean isCMBAppInstalled() {
                try {
                    activity.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(String requestData) {
                return false;
            }
        };
    }
}
