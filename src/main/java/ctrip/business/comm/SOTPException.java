package ctrip.business.comm;

/** A read on a SOTP socket failed: 10001 disconnected, 10002 bad length, 10003 broken stream. */
public class SOTPException extends Exception {
    public int code;

    public SOTPException(int code, String message) {
        super(message);
        this.code = code;
    }
}
