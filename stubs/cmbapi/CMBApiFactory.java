/*
 * Stand-in for the China Merchants Bank app SDK (cmbapi): makes the API handle for an activity
 * and app id.
 */
package cmbapi;

import android.app.Activity;

public class CMBApiFactory {
    public static CMBApi createCMBAPI(Activity activity, String appId) {
        return new CMBApi() {
        };
    }
}
