package ctrip.business.sotp;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ctrip.business.ipstrategyv2.IPStrategyDispatcher;

/** The SOTP connections: one per target (default server or a task's pinned IP), made on demand. */
public class SOTPConnectionPool {
    private static final SOTPConnectionPool instance = new SOTPConnectionPool();
    private final Map<String, SOTPConnection> connections = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    /** told when a connection comes up or goes down */
    public interface OnConnectivityChange {
        void connectionConnected();

        void connectionDisConnected();
    }

    public static SOTPConnectionPool getInstance() {
        return instance;
    }

    public synchronized SOTPConnection getConnection(String specificIP) {
        final String key = TextUtils.isEmpty(specificIP) ? "default" : specificIP;
        SOTPConnection c = connections.get(key);
        // a link the server or the network closed stays BROKEN (its socket is closed): use a new one
        if (c != null && c.getConnectionStatus() == SOTPConnection.ConnectionStatus.BROKEN) {
            connections.remove(key);
            c.recycle();
            c = null;
        }
        if (c == null) {
            c = new SOTPConnection("sotp-" + nextId.incrementAndGet(), new OnConnectivityChange() {
                @Override
                public void connectionConnected() {
                }

                @Override
                public void connectionDisConnected() {
                    SOTPConnection gone = connections.remove(key);
                    if (gone != null) gone.recycle();
                }
            }, new SOTPSpareParts(), IPStrategyDispatcher.getDefaultServerIPStrategy(), specificIP);
            connections.put(key, c);
        }
        return c;
    }

    public synchronized void resetAll() {
        for (SOTPConnection c : connections.values()) {
            c.resetConnection();
            c.recycle();
        }
        connections.clear();
    }
}
