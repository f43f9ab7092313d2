package ctrip.android.httpv2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Exception of the HTTP client carrying an error code: negative codes are client side (-100 no
 * network, -105 serialize, -106 deserialize, -109 timeout, -121 background, -122 disabled, -123 not
 * initialized), 0 a non-2xx HTTP status, -9002 an SOA ACK failure.
 */
public class CTHTTPException extends RuntimeException {
    public int errorCode;
    private byte[] responseRawBodyData;

    public CTHTTPException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public byte[] getResponseRawBodyData() {
        return responseRawBodyData;
    }

    public void setResponseRawBodyData(byte[] responseRawBodyData) {
        this.responseRawBodyData = responseRawBodyData;
    }

    /** maps a transport failure to the client error code reported to callers and metrics */
    public static int parseHTTPExceptionToCode(Throwable e) {
        if (e == null) {
            return -120;
        }
        if (e instanceof CTHTTPException) {
            return ((CTHTTPException) e).errorCode;
        }
        if (e instanceof UnknownHostException) {
            return -101;
        }
        if (e instanceof ConnectException) {
            return -102;
        }
        if (e instanceof SSLException) {
            return -103;
        }
        if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            return -109;
        }
        if (e instanceof IOException) {
            return -104;
        }
        if (e.getCause() != null && e.getCause() != e) {
            return parseHTTPExceptionToCode(e.getCause());
        }
        return -1;
    }
}
