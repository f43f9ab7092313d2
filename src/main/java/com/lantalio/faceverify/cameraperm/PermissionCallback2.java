/*
 * Two outcomes a permission request reports back: granted or denied.
 */
package com.lantalio.faceverify.cameraperm;

/**
 * Outcome of PermissionRequester.
 */
public interface PermissionCallback2 {
    void onPermissionGranted();

    void onPermissionDenied();
}
