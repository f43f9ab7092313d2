/*
 * Holds an answer's status code, reason message and protocol exactly as passed in, without
 * checking them. HttpResponse reads the code and message through it.
 */
package ctrip.business.filedownloader.http;

/** Status of an answer: code, message and protocol. */
public final class StatusLine {
    private final int code;
    private final String message;
    private final String protocol;

    public StatusLine(int code, String message, String protocol) {
        this.code = code;
        this.message = message;
        this.protocol = protocol;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getProtocol() {
        return protocol;
    }
}
