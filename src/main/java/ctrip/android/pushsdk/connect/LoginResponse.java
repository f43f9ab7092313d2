package ctrip.android.pushsdk.connect;

import org.json.JSONObject;

/**
 * svc 2: login accepted; "alive" is the heartbeat interval in seconds (0 when absent).
 */
public class LoginResponse extends BasePackage {
    public final String acid;
    public final int keepAliveIntelval;

    LoginResponse(JSONObject json) {
        super(2);
        acid = json.optString(ProtocolHandler.KEY_ACID);
        keepAliveIntelval = json.optInt(ProtocolHandler.KEY_KEEP_ALIVE, 0);
    }
}
