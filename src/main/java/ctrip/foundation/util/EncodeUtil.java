package ctrip.foundation.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data the app keeps on the device (AES, key made from the package name). Decode(Encode(x))
 * gives x back; Decode of data that was not encoded here gives null.
 */
public class EncodeUtil {
    private static byte[] key;
    private static boolean enabled = true;

    /** Sets up the key from the app's package name; with enable false, data passes unchanged. */
    public static void setInfo(boolean enable, Context context) {
        enabled = enable;
        key = keyFor(context == null ? "" : context.getPackageName());
    }

    public static byte[] Encode(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] Decode(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) {
        if (data == null || !enabled) {
            return data;
        }
        try {
            if (key == null) {
                key = keyFor("");
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] keyFor(String seed) {
        try {
            return MessageDigest.getInstance("MD5").digest(("ctrip_foundation_" + seed).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
