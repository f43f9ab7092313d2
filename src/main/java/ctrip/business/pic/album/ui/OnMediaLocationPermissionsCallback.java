package ctrip.business.pic.album.ui;

/**
 * Told when the media-location permission step is over (granted, refused or not asked).
 */
interface OnMediaLocationPermissionsCallback {
    void onMediaLocationPermissionsResult();
}
