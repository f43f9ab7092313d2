/* Stand-in for the vendor fork of the Smack XMPP client that ctrip.android.serverpush is written
 * against (fork-only members: XMPPTCPConnection.disconnectExt, Message.messageSendTime, sendStanza
 * of the app's own message objects), which no registry serves. A plain TCP transport: one stanza
 * per line, written with toString() and read back as Message. */
package org.jivesoftware.smack.util;

public class Async {
    public static Thread go(Runnable runnable, String threadName) {
        Thread thread = new Thread(runnable, threadName);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
