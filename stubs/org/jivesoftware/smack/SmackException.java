/* Stand-in for the vendor fork of the Smack XMPP client that ctrip.android.serverpush is written
 * against (fork-only members: XMPPTCPConnection.disconnectExt, Message.messageSendTime, sendStanza
 * of the app's own message objects), which no registry serves. A plain TCP transport: one stanza
 * per line, written with toString() and read back as Message. */
package org.jivesoftware.smack;

public class SmackException extends Exception {
    public SmackException(String message) {
        super(message);
    }

    public static class NotConnectedException extends SmackException {
        public NotConnectedException() {
            super("Client is not connected");
        }
    }
}
