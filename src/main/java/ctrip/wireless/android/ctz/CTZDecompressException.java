package ctrip.wireless.android.ctz;

/** zstd compression or decompression failed. */
public class CTZDecompressException extends Exception {
    public CTZDecompressException(String message) {
        super(message);
    }
}
