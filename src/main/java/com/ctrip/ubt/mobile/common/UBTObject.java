/*
 * Gathers trace data under one code and sends it once through UBTMobileAgent.
 */
package com.ctrip.ubt.mobile.common;

import java.util.HashMap;
import java.util.Map;

import com.ctrip.ubt.mobile.UBTMobileAgent;

/** A trace whose data is gathered first and sent once, with send(). */
public class UBTObject {
    private final String code;
    private final Map<String, Object> data = new HashMap<>();
    private boolean sent;

    public UBTObject(String code) {
        this.code = code;
    }

    public synchronized void attach(Map<String, String> values) {
        if (values != null) data.putAll(values);
    }

    public synchronized void send() {
        // Later send calls do nothing, and attach after send changes nothing already sent.
        if (sent) return;
        sent = true;
        // data goes through the Map overload of trace, so its values are sent as string tags.
        UBTMobileAgent.getInstance().trace(code, data);
    }
}
