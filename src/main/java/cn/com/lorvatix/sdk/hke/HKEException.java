package cn.com.lorvatix.sdk.hke;

/**
 * Failure of an HKE call: a numeric error code plus its message.
 */
public class HKEException extends Exception {

    private final int errorCode;

    public HKEException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
