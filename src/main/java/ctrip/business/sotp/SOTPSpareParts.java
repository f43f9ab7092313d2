/*
 * Owns a connection's single-thread scheduled send queue. install makes it when it is absent or
 * shut down; uninstall shuts it down and drops it, so the next install builds a fresh one.
 */
package ctrip.business.sotp;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The send queue a connection uses: one thread per connection, made on install. */
public class SOTPSpareParts {
    public ScheduledThreadPoolExecutor sendRequestQueue;

    public synchronized void install() {
        if (sendRequestQueue == null || sendRequestQueue.isShutdown()) {
            // One core thread, so queued sends run one at a time. Its threads are daemons and do
            // not hold the process open.
            sendRequestQueue = new ScheduledThreadPoolExecutor(1, r -> {
                Thread t = new Thread(r, "sotp-send");
                t.setDaemon(true);
                return t;
            });
            sendRequestQueue.setKeepAliveTime(30, TimeUnit.SECONDS);
        }
    }

    public synchronized void uninstall() {
        if (sendRequestQueue != null) {
            // shutdown still runs tasks already queued but accepts no new ones.
            sendRequestQueue.shutdown();
            sendRequestQueue = null;
        }
    }
}
