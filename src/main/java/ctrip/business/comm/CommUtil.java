/*
 * Reads one SOTP frame in two steps: readLength gets the body length from the frame head, then
 * readData reads exactly that many bytes. Both loop because a single read may return fewer bytes
 * than requested.
 */
package ctrip.business.comm;

import java.io.IOException;
import java.io.InputStream;

/** Reads SOTP frames: an 8-digit ASCII length, then that many bytes. */
public class CommUtil {
    public static final int LENGTH_DIGITS = 8;

    public static int readLength(InputStream input) throws IOException, SOTPException {
        byte[] digits = new byte[LENGTH_DIGITS];
        int read = 0;
        // Loops until all 8 digits have arrived; if the stream ends first, it throws code 10001.
        while (read < LENGTH_DIGITS) {
            int n = input.read(digits, read, LENGTH_DIGITS - read);
            if (n < 0) throw new SOTPException(10001, "connection closed");
            read += n;
        }
        try {
            // Whitespace around the digits is trimmed, so "     123" parses as 123; any other
            // non-numeric text throws code 10002.
            return Integer.parseInt(new String(digits, "US-ASCII").trim());
        } catch (NumberFormatException e) {
            throw new SOTPException(10002, "bad frame length");
        }
    }

    public static byte[] readData(InputStream input, int length, int bufferLength) throws IOException, SOTPException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            // Each read asks for at most bufferLength bytes; 10000 bytes with a 4096 buffer takes
            // at least three reads, of up to 4096, 4096 and 1808 bytes.
            int n = input.read(data, read, Math.min(bufferLength, length - read));
            if (n < 0) throw new SOTPException(10003, "stream ended inside a frame");
            read += n;
        }
        return data;
    }
}
