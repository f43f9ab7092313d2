package ctrip.android.httpv2.sse;

import java.io.Serializable;

/** One received server-sent event, kept for cache and on-road replay. */
public class CtripHTTPSSEEvent implements Serializable {
    public String id;
    public String type;
    public String data;

    public CtripHTTPSSEEvent(String id, String type, String data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }
}
