package ctrip.android.pushsdk.connect;

/**
 * A frame whose body is not the expected JSON.
 */
public class ProtocolException extends Exception {
    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
