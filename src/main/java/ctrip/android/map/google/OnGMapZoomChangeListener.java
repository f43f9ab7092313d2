/*
 * Package-private callback that is handed the new zoom level as a float.
 */
package ctrip.android.map.google;

interface OnGMapZoomChangeListener {
    void gMapZoomChange(float zoom);
}
