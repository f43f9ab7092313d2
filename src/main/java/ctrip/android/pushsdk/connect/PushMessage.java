package ctrip.android.pushsdk.connect;

import org.json.JSONObject;

/**
 * svc 6: one pushed message addressed to acid; ext is kept as the raw JSON text.
 */
public class PushMessage extends BasePackage {
    public final String acid;
    public final String mid;
    public final long expired;
    public final String title;
    public final String body;
    public final String extension;

    PushMessage(JSONObject json) {
        super(6);
        acid = json.optString(ProtocolHandler.KEY_ACID);
        mid = json.optString(ProtocolHandler.KEY_MESSAGEID);
        expired = json.optLong(ProtocolHandler.KEY_EXPIRED_TIME);
        title = json.optString(ProtocolHandler.KEY_TITLE);
        body = json.optString(ProtocolHandler.KEY_BODY);
        extension = json.optString(ProtocolHandler.KEY_EXTENSION);
    }
}
