package ctrip.business.handle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Writes the fixed-width fields of the SOTP frame: numbers as zero-padded ASCII, then bytes. */
public class SerializeWriter {
    private final ByteArrayOutputStream out;

    public SerializeWriter(int initialSize) {
        out = new ByteArrayOutputStream(Math.max(16, initialSize));
    }

    /** value as a decimal of exactly width digits, left-padded with '0' */
    public SerializeWriter writeInt(int value, int width) {
        String s = String.valueOf(value);
        if (s.length() > width) throw new IllegalArgumentException(value + " does not fit " + width + " digits");
        for (int i = s.length(); i < width; i++) out.write('0');
        out.write(s.getBytes(Charset.forName("US-ASCII")), 0, s.length());
        return this;
    }

    /** the first length bytes of data, padded with zero bytes */
    public SerializeWriter writeByteArr(byte[] data, int length) {
        for (int i = 0; i < length; i++) out.write(data != null && i < data.length ? data[i] : 0);
        return this;
    }

    public SerializeWriter writeBytes(byte[] data) {
        if (data != null) out.write(data, 0, data.length);
        return this;
    }

    public byte[] toByteArr() {
        return out.toByteArray();
    }
}
