package ctrip.common.sotp;

/** A business request was stopped (e.g. its thread was cancelled); code 1 is cancellation. */
public class CtripException extends RuntimeException {
    public final int code;

    public CtripException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
