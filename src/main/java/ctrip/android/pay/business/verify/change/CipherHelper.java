/*
 * A singleton that holds the AndroidKeyStore and an AES key generator for a fingerprint-bound key.
 * generateKey stores a CBC/PKCS7 key that needs user authentication under a fixed alias, and
 * records a marker in KV storage. initCipher inits a cipher with that key to find out whether the
 * key has been permanently invalidated. FingerPrintChangeManger creates the cipher, asks for the
 * key and calls initCipher.
 */
package ctrip.android.pay.business.verify.change;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.foundation.http.PayHttpServerHelper;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.foundation.FoundationContextHolder;

import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CipherHelper {
    private static final String KEYSTORE_ALIAS = "keyStoreAlias";
    private static final String HAS_FINGER_KEY = "hasFingerKey";
    private static CipherHelper instance;
    private KeyStore keyStore;

    private KeyGenerator mKeyGenerator;

    public static CipherHelper getInstance() {
        if (instance == null) {
            synchronized (CipherHelper.class) {
                if (instance == null) {
                    instance = new CipherHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each failure is only logged, and the field it would have set stays null.
     */
    private CipherHelper() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            PayLogUtil.payLogDevTrace("o_pay_create_KeyStore_catch", e.getMessage());
            e.printStackTrace();
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (Exception e) {
            PayLogUtil.payLogDevTrace("o_pay_create_KeyGenerator_catch", e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Returns null when the transformation can't be obtained. The mode and padding match those
     * given to the key in generateKey, and a keystore key only works with what it was created for.
     */
    Cipher createCipher() {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtil.payLogDevTrace("o_pay_create_Cipher_catch", e.getMessage());
        }
        return cipher;
    }

    /**
     * 返回 true 表示指纹数据已变更，当前 key 已失效
     */
    public boolean initCipher(Cipher cipher) {
        // load(null) must run before entries can be read from the AndroidKeyStore. True comes only
        // from KeyPermanentlyInvalidatedException, which init throws once the authentication-bound
        // key has been invalidated, for example after fingerprints change. Any other failure, such
        // as a missing key, returns false.
        try {
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(KEYSTORE_ALIAS, null);
            if (cipher == null) {
                cipher = createCipher();
            }
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            PayLogUtil.payLogDevTrace("o_pay_finger_change", "false");
            return false;
        } catch (KeyPermanentlyInvalidatedException e) {
            PayLogUtil.payLogDevTrace("o_pay_finger_change", "true");
            return true;
        } catch (Exception e) {
            PayLogUtil.payLogDevTrace("o_pay_finger_change_catch", e.getMessage());
            return false;
        }
    }

    /**
     * true always regenerates the key. false creates one only when the device supports
     * fingerprint, a key GUID exists and no marker has been saved yet.
     */
    public void createKey(boolean boo) {
        PayLogUtil.payLogDevTrace("o_pay_create_new_finger_key", boo + "");
        if (boo) {
            generateKey();

        } else {
            if (FingerPassUtil.INSTANCE.isDeviceSupportFinger(FoundationContextHolder.getCurrentActivity()) &&
                    !TextUtils.isEmpty(PayHttpServerHelper.INSTANCE.getKeyGUID()) && isFingerKeyEmpty()) {
                generateKey();
            }
        }

    }

    private void generateKey() {
        try {
            if (FingerPassUtil.INSTANCE.isDeviceSupportFinger(FoundationContextHolder.getCurrentActivity())) {
                // Requiring user authentication binds the key to the enrolled fingerprints, and
                // that binding is what makes it invalidatable. Generating under the same alias
                // replaces any earlier key.
                KeyGenParameterSpec.Builder sb = new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

                mKeyGenerator.init(sb.build());
                mKeyGenerator.generateKey();
                // isFingerKeyEmpty reads this marker, so createKey(false) won't generate the key a
                // second time.
                saveFingerKey("KEY");
                PayLogUtil.payLogDevTrace("o_pay_create_generate_key");
            } else {
                PayLogUtil.payLogDevTrace("o_pay_create_generate_key_no_finger");
            }
        } catch (Exception e) {
            PayLogUtil.payLogDevTrace("o_pay_create_generate_key_catch", e.getMessage());
        }
    }

    public static void saveFingerKey(String key) {
        PayLogUtil.payLogDevTrace("o_pay_save_finger_key");
        PayKVStorageUtil.INSTANCE.setString(FingerPrintChangeManger.DOMAIN, HAS_FINGER_KEY, key);
    }

    public static boolean isFingerKeyEmpty() {
        // The default "" makes a missing entry count as empty.
        return TextUtils.isEmpty(PayKVStorageUtil.INSTANCE.getString(FingerPrintChangeManger.DOMAIN, HAS_FINGER_KEY, ""));
    }
}
