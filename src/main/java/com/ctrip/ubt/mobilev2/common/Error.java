/*
 * Records one internal SDK error: where it happened, a message, an optional cause and an address,
 * plus an optional code and detail text. ErrorHandler later turns it into a trace.
 */
package com.ctrip.ubt.mobilev2.common;

/** An error of the SDK itself (upload, storage), reported to the collector as a trace. */
public class Error {
    private final String module;
    private final String message;
    private final Throwable throwable;
    private final String ip;
    /**
     * Code and customerMessage default to empty strings, so they are never null unless set to
     * null.
     */
    private String code = "";
    private String customerMessage = "";
    /**
     * The time is taken when the object is created, not when it is reported.
     */
    private final long ts = System.currentTimeMillis();

    public Error(String module, String message, Throwable throwable, String ip) {
        this.module = module;
        this.message = message;
        this.throwable = throwable;
        this.ip = ip;
    }

    public void setCode(String code) { this.code = code; }

    public void setCustomerMessage(String customerMessage) { this.customerMessage = customerMessage; }

    public String getModule() { return module; }

    public String getMessage() { return message; }

    public Throwable getThrowable() { return throwable; }

    public String getIp() { return ip; }

    public String getCode() { return code; }

    public String getCustomerMessage() { return customerMessage; }

    public long getTs() { return ts; }
}
