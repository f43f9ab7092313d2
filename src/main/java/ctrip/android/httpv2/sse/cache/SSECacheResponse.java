package ctrip.android.httpv2.sse.cache;

import java.util.List;

import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.sse.CtripHTTPSSEEvent;

/** Cached SSE answer: the events of the stream, replayed in order. */
public class SSECacheResponse extends CTHTTPClient.CacheResponse {
    public List<CtripHTTPSSEEvent> sseEventList;
}
