package ctrip.foundation.ping;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures how long a host takes to answer: name resolution plus a TCP connection to port 80.
 * Runs on the calling thread; the listener hears the delay in ms, or -1 when the host was not
 * reached.
 */
public class HostPinger {
    private static final int TIMEOUT_MS = 3000;

    public interface HostPingFinishedListener {
        void onHostPingFinished(String host, float resolveDelay);
    }

    private final HostPingFinishedListener listener;

    public HostPinger(HostPingFinishedListener listener) {
        this.listener = listener;
    }

    public void pingHost(String host) {
        float delay;
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            InetAddress address = InetAddress.getByName(host);
            socket.connect(new InetSocketAddress(address, 80), TIMEOUT_MS);
            delay = (System.nanoTime() - start) / 1_000_000f;
        } catch (Exception e) {
            delay = -1;
        }
        if (listener != null) {
            listener.onHostPingFinished(host, delay);
        }
    }
}
