/* Stand-in for the vendor fork of the Smack XMPP client that ctrip.android.serverpush is written
 * against (fork-only members: XMPPTCPConnection.disconnectExt, Message.messageSendTime, sendStanza
 * of the app's own message objects), which no registry serves. A plain TCP transport: one stanza
 * per line, written with toString() and read back as Message. */
package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XMPPTCPConnection {
    private final String host;
    private final int port;
    private final List<StanzaListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Socket socket;
    private Writer writer;

    public XMPPTCPConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void addAsyncStanzaListener(StanzaListener listener) {
        listeners.add(listener);
    }

    public synchronized XMPPTCPConnection connect() throws SmackException, IOException, InterruptedException {
        if (isConnected()) {
            return this;
        }
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 10000);
        writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        socket = s;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        Message message = Message.parse(line);
                        if (message != null) {
                            for (StanzaListener listener : listeners) {
                                listener.processStanza(message);
                            }
                        }
                    }
                } catch (IOException ignored) {
                }
                close(s);
            }
        }, "xmpp-reader");
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public synchronized void sendStanza(Object stanza) throws SmackException.NotConnectedException, InterruptedException {
        if (!isConnected()) {
            throw new SmackException.NotConnectedException();
        }
        try {
            writer.write(stanza + "\n");
            writer.flush();
        } catch (IOException e) {
            close(socket);
            throw new SmackException.NotConnectedException();
        }
    }

    public void disconnect() {
        close(socket);
    }

    /** Fork member: drops the socket before a reconnect, keeping the listeners. */
    public void disconnectExt() {
        close(socket);
    }

    private void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
