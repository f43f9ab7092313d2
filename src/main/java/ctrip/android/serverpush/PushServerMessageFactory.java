package ctrip.android.serverpush;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the stanzas of the server push channel: the bizCode goes in the subject, the data in the
 * body. The login stanza carries the client id and resource of the current config.
 */
class PushServerMessageFactory {
    static final String LOGIN_BIZ_CODE = "login";

    static ServerPushMessage createPushLoginMessage() {
        PushServerConfig config = PushServerClient.getInstance().getPushServerConfig();
        ServerPushMessage login = new ServerPushMessage() {
            @Override
            public String toString() {
                return toStanza(this).toString();
            }
        };
        login.bizCode = LOGIN_BIZ_CODE;
        try {
            login.messageData = new JSONObject().put("acid", config.clientId)
                    .put("appId", config.appId).put("resource", config.getResource()).toString();
        } catch (JSONException e) {
            login.messageData = "";
        }
        return login;
    }

    static Message toStanza(ServerPushMessage message) {
        Message stanza = new Message();
        stanza.setType(Message.Type.chat);
        stanza.setSubject(message.bizCode);
        stanza.setBody(message.messageData);
        return stanza;
    }
}
