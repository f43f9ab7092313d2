/*
 * Two outcomes a permission flow reports back: success or cancellation.
 */
package com.lantalio.atom.meglive.facelib.util;

/**
 * Outcome of PermissionHelper.
 */
public interface OnPermissionListener {
    void onPermissionSuccess();

    void onPermissionCancel();
}
