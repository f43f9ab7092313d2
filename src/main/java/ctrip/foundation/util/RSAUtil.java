/*
 * Public-key RSA helpers: signature checks with SHA256withRSA over bytes or a whole file, PKCS1
 * encryption with a public key, and a check that a key string parses. Keys and signatures arrive
 * as Base64 text and are decoded by decryptBASE64. Keys are read as X.509 encoded specs through
 * the RSA KeyFactory. The class is abstract and has only static members, so it is used without
 * instances.
 */
package ctrip.foundation.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public abstract class RSAUtil {
    public static final String KEY_ALGORITHM = "RSA";
    public static final String KEY_PROVIDER = "BC";
    public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String GENERAL_PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCg4eSRhN+7viLTHc/QVBlV2oEt\n" +
            "c6pY/YQR9W12qzZuW8W/GJoO7wQ9yFQf9Ge6kdMMGoS+4e60Ije17goai7clfAxa\n" +
            "kew0qhktnyHa6i6rft0QmfRW78JjfVFdjMeBNUJrC9Vmx1AQ3UxiEilmQd44Aaew\n" +
            "ucrsgvc5ifV173Jt7wIDAQAB";
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    private static final String ALGORITHM_MD5WITHRSA = "MD5withRSA";
    private static final String ALGORITHM_SHA256WITHRSA = "SHA256withRSA";

    /**
     * Returns false for a signature that does not match. A key that does not parse, or Base64 text
     * that does not decode, throws instead.
     */
    public static boolean RSAVerifyBySHA256(byte[] dada, String publicKey,
                                            String sign) throws Exception {
        byte[] keyBytes = decryptBASE64(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(ALGORITHM_SHA256WITHRSA);
        signature.initVerify(pubKey);
        signature.update(dada);
        return signature.verify((decryptBASE64(sign)));
    }

    public static boolean RSAVerifyBySHA256(File filePath, String publicKey,
                                            String sign) throws Exception {
        // getByteFromFile returns null for a null file, a file longer than Integer.MAX_VALUE bytes
        // or a short read. In each case that null is passed on to the byte array overload.
        return RSAVerifyBySHA256(getByteFromFile(filePath), publicKey, sign);
    }

    private static byte[] getByteFromFile(File file) throws Exception {
        if (file == null) {
            return null;
        }
        InputStream is = null;
        byte[] bytes = null;

        try {
            is = new FileInputStream(file);
            long length = file.length();
            if (length > Integer.MAX_VALUE) // File is too large
                return null;
            bytes = new byte[(int) length];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked, so the loop continues until the array is
            // full or read returns -1 at end of stream. For example, a 10-byte file read as 6 then
            // 4 ends with offset 10.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                is.close();
                return null; //Could not completely read file
            }
        } finally {
            // Close the input stream
            if (is != null)
                is.close();
        }
        return bytes;
    }


    public static byte[] decryptBASE64(String key) throws Exception {
        // Flag 0 is Base64.DEFAULT. Malformed input makes Base64.decode throw
        // IllegalArgumentException.
        return Base64.decode(key, 0);
    }

    public static byte[] encryptByPublicKey(byte[] data, String publicKeyStr) throws Exception {
        byte[] keyBytes = decryptBASE64(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        // 加密
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The whole array is encrypted in one doFinal call. PKCS1 padding limits data to the key
        // size in bytes minus 11, and longer input throws.
        return cipher.doFinal(data);
    }

    public static boolean isPublicKeyValid(String publicKeyStr) throws Exception {

        byte[] keyBytes = decryptBASE64(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

        // Only InvalidKeySpecException maps to false. Bad Base64 text or a missing RSA factory
        // still throws from the lines above.
        try {
            keyFactory.generatePublic(keySpec);
            return true;
        } catch (InvalidKeySpecException ex) {
            return false;
        }
    }

    public static String getGeneralPubKey() {
        return GENERAL_PUB_KEY;
    }
}
