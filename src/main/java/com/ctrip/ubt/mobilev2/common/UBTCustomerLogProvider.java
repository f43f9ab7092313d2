package com.ctrip.ubt.mobilev2.common;

import java.util.Map;

/** Lets the host app log the SDK's own diagnostics its way. */
public interface UBTCustomerLogProvider {
    void log(String key, Map<String, String> data);
}
