/*
 * Buffers SDK errors in a bounded list and, on each sendErrors call, turns every buffered error
 * into one "ubt_sdk_error" trace through UBTMobileAgent.
 */
package com.ctrip.ubt.mobilev2.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ctrip.ubt.mobile.UBTMobileAgent;

/** Collects the SDK's own errors and sends them as "ubt_sdk_error" traces now and then. */
public class ErrorHandler {
    private static final ErrorHandler instance = new ErrorHandler();
    private final List<Error> errors = new ArrayList<>();

    public static ErrorHandler getInstance() {
        return instance;
    }

    public synchronized void logError(Error error) {
        if (error == null) return;
        // The buffer holds at most 100 errors. When it is full, the oldest is dropped; for
        // example, the 101st error evicts the first one.
        if (errors.size() >= 100) errors.remove(0);
        errors.add(error);
    }

    public void sendErrors() {
        List<Error> copy;
        // The lock is held only to copy and clear the list, so the traces are sent without holding
        // it. Errors logged meanwhile go to the next call.
        synchronized (this) {
            copy = new ArrayList<>(errors);
            errors.clear();
        }
        for (Error e : copy) {
            // Only these five fields are sent; the throwable and the timestamp are not included.
            Map<String, Object> data = new HashMap<>();
            data.put("module", e.getModule());
            data.put("message", e.getMessage());
            data.put("code", e.getCode());
            data.put("ip", e.getIp());
            data.put("detail", e.getCustomerMessage());
            UBTMobileAgent.getInstance().trace("ubt_sdk_error", data);
        }
    }
}
