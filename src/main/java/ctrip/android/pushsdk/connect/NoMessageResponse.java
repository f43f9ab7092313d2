package ctrip.android.pushsdk.connect;

import org.json.JSONObject;

/**
 * svc 3: the server has no message for this client; carries the cache expiries it announces.
 */
public class NoMessageResponse extends BasePackage {
    public final long cacheBodyExpire;
    public final long cacheIdExpire;

    NoMessageResponse(JSONObject json) {
        super(3);
        cacheBodyExpire = json.optLong(ProtocolHandler.KEY_CACHE_BODY_EXPIRE);
        cacheIdExpire = json.optLong(ProtocolHandler.KEY_CACHE_ID_EXPIRE);
    }
}
