/*
 * Package-private callback that is handed the map status when the bounds change.
 */
package ctrip.android.map.google;

import ctrip.android.map.google.model.CGoogleMapStatus;

interface OnGMapBoundsChangeListener {
    void onBoundsChange(CGoogleMapStatus cGoogleMapStatus);
}
