/*
 * Base holder for a connection's socket, address, usage timestamps, request count and timeout
 * flag. isConnected reports false when no socket is set. Here resetConnection does nothing, and
 * updateLastUseTime ignores its host argument and just stamps the current time.
 */
package ctrip.business.comm;

import java.net.Socket;

public abstract class AbstractConnection {
    protected Socket socket = null;
    protected String ip = "";
    protected int port = 0;

    /**
     * Both times stay -1 until they are set, which for lastUseTime happens only through
     * updateLastUseTime.
     */
    protected long lastUseTime = -1;
    protected long lastReceiveResponseTime = -1;
    protected long requestCount = 0;

    protected boolean hasTimeoutTask = false;

    public boolean isConnected() {
        if (socket != null) {
            return socket.isConnected();
        }
        return false;
    }

    public void resetConnection() {

    }

    public String getIP() {
        return this.ip;
    }

    public int getPort() {
        return this.port;
    }

    public long getLastUseTime() {
        return this.lastUseTime;
    }

    public long getLastReceiveResponseTime() {
        return this.lastReceiveResponseTime;
    }

    public long getRequestCount() {
        return this.requestCount;
    }

    public void setHasTimeoutTask(boolean value) {
        this.hasTimeoutTask = value;
    }

    public void updateLastUseTime(String host) {
        this.lastUseTime = System.currentTimeMillis();
    }

}
