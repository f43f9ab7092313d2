/*
 * Implements NotifyListener with three empty callbacks, for notices shown without any
 * permission-event handling.
 */
package com.lantalio.faceverify.permission.notify;

/**
 * 空权限监听器实现
 */
class NoOpPermissionListener implements NotifyListener {
    @Override
    public void onPermissionRequest(String permission) { }
    @Override
    public void onPermissionDenied(String permission) { }
    @Override
    public void onPermissionDismissed(String permission) { }
}
