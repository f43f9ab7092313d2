/*
 * Package-private callback that is handed the new map center as a CtripMapLatLng.
 */
package ctrip.android.map.google;

import ctrip.android.map.CtripMapLatLng;

interface OnGMapCenterChangeListener {
    void onGMapCenterChange(CtripMapLatLng ctripMapLatLng);
}
