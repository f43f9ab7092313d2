package ctrip.android.httpv2;

import java.util.Map;

import ctrip.foundation.ProguardKeep;

/**
 * Successful answer of an HTTP (SOA) request: the status, headers, raw bytes and the deserialized
 * response bean, with where the answer came from (network, cache, a request already on the road).
 */
@ProguardKeep
public class CTHTTPResponse<M> {
    public int statusCode;
    public Map<String, String> headers;
    public byte[] originData;
    public M responseBean;
    public boolean fromCache;
    public boolean isCacheFromDisk;
    public boolean fromOnRoad;
    /** when the cached answer was saved, ms since the epoch */
    public long saveCacheTimestamp;
    /** how long the cached answer had been kept when it was read, ms */
    public long cachedTime;
}
