package ctrip.business.imageloader.avif;

/** An AVIF image could not be decoded. */
public class CtripFrescoAvifDecodeException extends RuntimeException {
    public CtripFrescoAvifDecodeException(String message) {
        super(message);
    }

    public CtripFrescoAvifDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
