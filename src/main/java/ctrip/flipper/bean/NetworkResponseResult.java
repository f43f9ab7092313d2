/*
 * Holds what is sent back for an intercepted request; statusCode starts at 0, headers as an empty
 * HashMap and body as an empty string until set.
 */
package ctrip.flipper.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer a proxy tool gives for an intercepted request; body is Base64 (NO_WRAP).
 */
public class NetworkResponseResult {
    private int statusCode;
    private Map<String, String> headers = new HashMap<>();
    private String body = "";

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Returns the live map, so callers can add headers through it.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
