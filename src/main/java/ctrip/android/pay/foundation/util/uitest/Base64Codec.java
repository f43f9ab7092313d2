/*
 * Converts between bytes and Base64 text: encoding produces one line with no breaks, and decoding
 * uses Android's default flags, which also accept wrapped input.
 */
package ctrip.android.pay.foundation.util.uitest;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Codec {

    protected static final Charset UTF8 = Charset.forName("UTF-8");

    public String encode(final byte[] bytes) {
        byte[] encoding = Base64.encode(bytes, Base64.NO_WRAP);
        return new String(encoding, UTF8);
    }

    public byte[] decode(final String text) {
        byte[] encoding = text.getBytes(UTF8);
        byte[] decoding = Base64.decode(encoding, Base64.DEFAULT);
        return decoding;
    }
}
