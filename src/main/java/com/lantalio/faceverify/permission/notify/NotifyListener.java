package com.lantalio.faceverify.permission.notify;

/**
 * What the manager reports to the code that showed a banner.
 */
public interface NotifyListener {
    void onPermissionRequest(String permission);

    void onPermissionDenied(String permission);

    void onPermissionDismissed(String permission);
}
