/*
 * Holds the result code and message of a response. The public fields and the getter/setter pairs
 * use the same storage.
 */
package ctrip.android.pay.foundation.http.model;

import java.io.Serializable;

import ctrip.android.pay.foundation.util.MoreObjects;

/**
 * Head of every pay HTTP response: code 100000 is success, message the server's text.
 */
public class ResponseHead implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so a missing code stays null. Comparing it to an int unboxes it and throws
     * NullPointerException when it is null.
     */
    public Integer code;
    public String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("code", code).add("message", message).toString();
    }
}
