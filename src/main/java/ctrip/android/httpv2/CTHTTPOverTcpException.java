package ctrip.android.httpv2;

/** An HTTP request carried over the SOTP (TCP) channel failed with the given HTTP status. */
public class CTHTTPOverTcpException extends CTHTTPException {
    private final int httpStatusCode;

    public CTHTTPOverTcpException(int errorCode, int httpStatusCode, String message, Throwable cause) {
        super(errorCode, message, cause);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
