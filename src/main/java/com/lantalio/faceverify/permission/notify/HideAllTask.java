/*
 * Task run on the main thread that hides every banner whose view is still reachable, without
 * animation, by calling hideViewOnMain for each id.
 */
package com.lantalio.faceverify.permission.notify;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

class HideAllTask implements PermsNotifyManager.Task2 {
    final PermsNotifyManager manager;

    HideAllTask(PermsNotifyManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        // Works on a copy of the entries because the call below runs at once on the main thread
        // and removes entries from the views map while the loop is still going.
        for (Map.Entry<String, WeakReference<PermsNotifyView>> entry : new ArrayList<>(manager.views.entrySet())) {
            if (entry.getValue() != null && entry.getValue().get() != null) {
                manager.hideViewOnMain(false, entry.getKey());
            }
        }
    }
}
