/*
 * Package-private callback that is handed the map status once a status change finishes.
 */
package ctrip.android.map.google;

import ctrip.android.map.google.model.CGoogleMapStatus;

interface OnGMapStatusChangeFinishListener {
    void onGMapStatusChangeFinish(CGoogleMapStatus cGoogleMapStatus);
}
