/*
 * Runnable posted on the manager's handler that removes one id's banner, with the slide-out
 * animation, once its display delay has passed.
 */
package com.lantalio.faceverify.permission.notify;

class DismissTask implements Runnable {

    final PermsNotifyManager manager;
    final String permsId;

    DismissTask(PermsNotifyManager manager, String permsId) {
        this.manager = manager;
        this.permsId = permsId;
    }

    @Override
    public void run() {
        manager.removeView(true, permsId);
    }
}
