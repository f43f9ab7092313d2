/* Stand-in for the vendor fork of the Smack XMPP client that ctrip.android.serverpush is written
 * against (fork-only members: XMPPTCPConnection.disconnectExt, Message.messageSendTime, sendStanza
 * of the app's own message objects), which no registry serves. A plain TCP transport: one stanza
 * per line, written with toString() and read back as Message. */
package org.jivesoftware.smack.packet;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Message {
    public enum Type { normal, chat, headline, error }

    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern SUBJECT = Pattern.compile("<subject>(.*?)</subject>");
    private static final Pattern BODY = Pattern.compile("<body>(.*?)</body>");

    /** Fork field: when the message was first handed to the connection, in ms; 0 until then. */
    public long messageSendTime;
    private String stanzaId = UUID.randomUUID().toString();
    private Type type;
    private String subject;
    private String body;

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public String getLocalId() {
        return stanzaId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** The stanza as one line of XML. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<message id=\"").append(escape(stanzaId)).append('"');
        if (type != null) {
            sb.append(" type=\"").append(type).append('"');
        }
        sb.append('>');
        if (subject != null) {
            sb.append("<subject>").append(escape(subject)).append("</subject>");
        }
        if (body != null) {
            sb.append("<body>").append(escape(body)).append("</body>");
        }
        return sb.append("</message>").toString();
    }

    /** Reads a line written by toString; null for anything that is not a message stanza. */
    public static Message parse(String line) {
        if (line == null || !line.startsWith("<message")) {
            return null;
        }
        Message message = new Message();
        message.stanzaId = null;
        Matcher attrs = ATTR.matcher(line.substring(0, line.indexOf('>') + 1));
        while (attrs.find()) {
            if ("id".equals(attrs.group(1))) {
                message.stanzaId = unescape(attrs.group(2));
            } else if ("type".equals(attrs.group(1))) {
                message.type = Type.valueOf(attrs.group(2));
            }
        }
        Matcher subject = SUBJECT.matcher(line);
        if (subject.find()) {
            message.subject = unescape(subject.group(1));
        }
        Matcher body = BODY.matcher(line);
        if (body.find()) {
            message.body = unescape(body.group(1));
        }
        return message;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;");
    }

    private static String unescape(String s) {
        return s.replace("&#10;", "\n").replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<")
                .replace("&amp;", "&");
    }
}
