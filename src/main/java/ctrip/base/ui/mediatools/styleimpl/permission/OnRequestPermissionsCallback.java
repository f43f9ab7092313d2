/*
 * Signals that a permission request has finished; it passes no grant result.
 */
package ctrip.base.ui.mediatools.styleimpl.permission;

public interface OnRequestPermissionsCallback {
    void onRequestPermissionsResult();
}
