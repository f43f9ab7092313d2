package ctrip.android.serverpush;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * The XMPP channel that PushServerService owns: connects to the config's host and port and logs
 * in, sends business messages through PushServerSender (which retries and reconnects), takes a
 * bodiless message as the server's receipt of the stanza with that id, and hands every other
 * incoming message to MessageReceive. PushServerSender keeps the first connection it is given, so
 * all instances share one XMPPTCPConnection.
 */
public class PushServerConnection {
    public interface MessageReceive {
        void notify(ServerPushMessage message);
    }

    private static XMPPTCPConnection xmppConnection;
    private final PushServerSender sender;
    private volatile MessageReceive messageReceive;

    public PushServerConnection(PushServerConfig config) {
        synchronized (PushServerConnection.class) {
            if (xmppConnection == null) {
                xmppConnection = new XMPPTCPConnection(config.getHost(), config.getPort());
                xmppConnection.addAsyncStanzaListener(new StanzaListener() {
                    @Override
                    public void processStanza(Message message) {
                        onStanza(message);
                    }
                });
            }
        }
        sender = PushServerSender.getInstance(xmppConnection);
    }

    public void setMessageReceive(MessageReceive messageReceive) {
        this.messageReceive = messageReceive;
    }

    private void onStanza(Message message) {
        PushServerSender current = PushServerSender.getInstance(xmppConnection);
        if (message.getBody() == null) {
            current.sendMessageSuccess(message);
            return;
        }
        PushServerConnection owner = ((PushServerClientXMPP) PushServerClient.getInstance()).getPushServerConnection();
        MessageReceive receive = owner != null ? owner.messageReceive : null;
        if (receive != null) {
            ServerPushMessage pushMessage = new ServerPushMessage();
            pushMessage.bizCode = message.getSubject() == null ? "" : message.getSubject();
            pushMessage.messageData = message.getBody();
            receive.notify(pushMessage);
        }
    }

    /**
     * Connects, logs in and resends what is still unacknowledged; a failure queues the login with
     * the sender, whose reconnect loop then runs while reconnecting is enabled.
     */
    public synchronized void connect() {
        sender.isDone = false;
        try {
            xmppConnection.connect();
            xmppConnection.sendStanza(PushServerMessageFactory.createPushLoginMessage());
            sender.trySend();
        } catch (Exception e) {
            log("o_pushserver_connect_fail", e);
            sender.sendMessage(PushServerMessageFactory.toStanza(PushServerMessageFactory.createPushLoginMessage()));
        }
    }

    public void reconnect() {
        xmppConnection.disconnectExt();
        connect();
    }

    public void verify() {
        if (!isConnected()) {
            connect();
        }
    }

    public boolean isConnected() {
        return xmppConnection.isConnected();
    }

    public void send(ServerPushMessage message) {
        sender.sendMessage(PushServerMessageFactory.toStanza(message));
    }

    public void enableReconnect() {
        sender.isDone = false;
    }

    public void disableReconnect() {
        sender.isDone = true;
    }

    public void disconnect() {
        xmppConnection.disconnect();
    }

    private void log(String title, Exception e) {
        ServerPushLogger logger = PushServerClient.getInstance().getServerPushLogger();
        if (logger != null) {
            Map<String, String> info = new HashMap<>();
            info.put("e", String.valueOf(e));
            logger.logTrace(title, info);
        }
    }
}
