package com.lantalio.faceverify.permission.notify;

/**
 * What the banner view reports to its manager.
 */
public interface NotifyAction {
    void onTap(String permsID);

    void onSwipe(String permsID);

    void onShown(String permsID);
}
