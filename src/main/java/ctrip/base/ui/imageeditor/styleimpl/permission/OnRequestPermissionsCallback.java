package ctrip.base.ui.imageeditor.styleimpl.permission;

/**
 * Result of the image editor's permission request.
 */
public interface OnRequestPermissionsCallback {
    void onPermissionsResult(boolean granted);
}
