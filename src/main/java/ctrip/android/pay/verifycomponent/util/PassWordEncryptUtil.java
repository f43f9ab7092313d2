/*
 * Turns passwords into hex digests and encrypts strings with an RSA public key. encryptPassword
 * returns "" for empty input. Otherwise, depending on an app flag in CtripPayInit, it returns
 * either the MD5 hex of the password or the MD5 hex of a prefixed string expanded by mixData.
 * encryptPasswordWithWarn and getZXMD5 also send a PayPasswordUtil warning on empty input.
 * encryptWithChunking splits a string into blocks sized to the key and joins the encrypted blocks
 * in order.
 */
package ctrip.android.pay.verifycomponent.util;

import android.text.TextUtils;

import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.foundation.util.RSAUtil;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class PassWordEncryptUtil {
    	public static String encryptPasswordWithWarn(String originalPassword) {
		// Empty input is only logged, not rejected; encryptPassword then returns "" for it.
		if (TextUtils.isEmpty(originalPassword))
		    PayPasswordUtil.INSTANCE.sendWarnLog(PayPwdLogError.PAY_ENCRYPT_PASSWORD_ERROR,"");

		return encryptPassword(originalPassword);
	}
	
	public static String getZXMD5(String originalPassword) {
		if (TextUtils.isEmpty(originalPassword)) {
		    PayPasswordUtil.INSTANCE.sendWarnLog(PayPwdLogError.PAY_ENCRYPT_PASSWORD_ERROR,"");
		    return "";
		}
		// The result is the 32-character digest hex followed by a fixed constant, so every
		// non-empty input gives the same suffix.
		return dataMD5(originalPassword)+"b453c0e8d721470a17abf8b4b5dc782c";
	}
	
    public static String encryptPassword(String originalPassword) {
        if (TextUtils.isEmpty(originalPassword)) return "";
        
        // Empty input is filtered first, so neither branch sees it. The flag only selects which
        // digest format the caller gets back.
        if(CtripPayInit.INSTANCE.isQunarApp()) {
            return dataMD5(originalPassword);
        } else {
            return getPasswordHashByMD5(originalPassword);
        }
    }

    public static String getPasswordHashByMD5(String rawPassword) {
        if (TextUtils.isEmpty(rawPassword))
            return "";

        rawPassword = "ctrip" + rawPassword;
        return dataHashByMD5(rawPassword);
    }

    private static String mixData(String data) {
        // Example: "abcde" yields "abcde" + "ace" + "bd" = "abcdeacebd". Every character lands in
        // exactly one half, so the output is always twice the input length.
        int length = data.length();
        StringBuilder middleNode = new StringBuilder();
        StringBuilder tailNode = new StringBuilder();

        for (int i = 0; i < length; i++) {
            if (i % 2 == 0)
                middleNode.append(data.substring(i, i + 1));
            else
                tailNode.append(data.substring(i, i + 1));
        }
        // original data, then the characters at even positions, then those at odd positions
        return data + middleNode.toString() + tailNode.toString();
    }

    private static String dataHashByMD5(String data) {
        return dataMD5(mixData(data));
    }

    public static String dataMD5(String pwString) {
        if (TextUtils.isEmpty(pwString))
            return "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // UTF-8 is a charset every Java platform must support, so both catches in practice
            // only turn a missing MD5 provider into "".
            md.update(pwString.getBytes("utf-8")); // Only UTF_8 encode
            byte b[] = md.digest();
            int i;

            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255, which prints "ff". Values
                // under 16 get a leading 0, so 10 becomes "0a", keeping two hex digits per byte
                // and 32 in all.
                if (i < 0) i += 256;
                if (i < 16) buf.append(0);
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String md5(String pwString) {
        String md5Hex = "";
        if (TextUtils.isEmpty(pwString))
            return md5Hex;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset rather than the explicit UTF-8 of
            // dataMD5, so the two methods agree only when that default is UTF-8 or the input is
            // ASCII.
            byte[] results = digest.digest(pwString.getBytes());
            for (byte result : results) {
                String resultString = Integer.toHexString(result & 0xFF);
                if (resultString.length() == 1)
                    resultString = "0" + resultString;

                md5Hex += resultString;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Hex;
    }

    public static byte[] encryptWithChunking(String src, String pubKey) throws Exception {
        // get the blocks of data
        byte[] data = src.getBytes();

        RSAPublicKey publicKey = (RSAPublicKey) loadPublicKey(pubKey);
        // get the byte size of the blocks
        int blockSize = publicKey.getModulus().bitLength() / 8 - 11;

        // setup the result array
        List<Byte> result = new ArrayList<Byte>();
        // PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit key gives 128 - 11 = 117 bytes per
        // block. 300 bytes of input then splits into 117, 117 and 66, with only the last block
        // short.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // Copy the source data
            int size = blockSize;
            if (size + offset > data.length) size = data.length - offset;
            byte[] buffer = new byte[size];
            // Each slice is copied into its own array and encrypted separately with the same key
            // string, and its ciphertext is appended in block order.
            System.arraycopy(data, offset, buffer, 0, size);
            // Encrypt
            byte[] dataOfEncryted = RSAUtil.encryptByPublicKey(buffer, pubKey);
            // Save the encrypted bytes
            for (byte b : dataOfEncryted) {
                result.add(b);
            }
        }

        // convert the encrypted data into byte array
        byte[] encryptdBytes = new byte[result.size()];
        for (int i = 0; i < encryptdBytes.length; i++) {
            encryptdBytes[i] = result.get(i);
        }

        return encryptdBytes;

    }

    private static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        // The key text is turned into bytes by RSAUtil.decryptBASE64 and parsed as an X.509 public
        // key. Malformed input throws, and the exception reaches callers of encryptWithChunking.
        byte[] buffer = RSAUtil.decryptBASE64(publicKeyStr);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return keyFactory.generatePublic(keySpec);
    }
}
