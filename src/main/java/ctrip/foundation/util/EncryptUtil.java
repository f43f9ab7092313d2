/*
 * Wraps EncodeUtil for strings: text is UTF-8 encoded, encrypted and Base64-encoded without line
 * breaks, and decrypt undoes those steps.
 */
package ctrip.foundation.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Text form of {@link EncodeUtil}: encrypt gives Base64 text, decrypt takes it back ("" on bad input). */
public class EncryptUtil {

    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        byte[] data = EncodeUtil.Encode(text.getBytes(StandardCharsets.UTF_8));
        // Encode gives null when the cipher fails, which maps to "".
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        if (StringUtil.emptyOrNull(text)) {
            return "";
        }
        try {
            byte[] data = EncodeUtil.Decode(Base64.decode(text, Base64.NO_WRAP));
            return data == null ? "" : new String(data, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
